/*
 * Long-press counterpart with two forms: view, position and AccoutTypeHolder, or only view and
 * position.
 */
package synorel.com.tenant.Adapter.ClickInterface;

import android.view.View;

import synorel.com.tenant.Holder.AccoutTypeHolder;

/**
 * 长按事件回调接口
 */

public interface MyItemLongClickListener {
    public void onItemLongClick(View view, final int position, AccoutTypeHolder h);

    public void onItemLongClick(View view, int postion);
}
