/*
 * Two forms of item tap callback: one passes the view, position and AccoutTypeHolder, the other
 * only an id and position.
 */
package synorel.com.tenant.Adapter.ClickInterface;

import android.view.View;

import synorel.com.tenant.Holder.AccoutTypeHolder;

/**
 * 单击事件回调接口
 */
public interface MyItemClickListener {

    public void  onItemClick(View view, final int position, AccoutTypeHolder h);

    public void onItemClick(final int id, final int position);
}
