/*
 * Reports a tap in a bill list row to a listener, passing the item position and the tapped view's
 * id.
 */
package synorel.com.tenant.Adapter.ClickInterface;

import android.view.View;

/**
 * 账单列表单击事件回调接口
 */

public interface IBillAdapterEvent {

    public void onClick(View view, View parent, final int position, final int id);

}
