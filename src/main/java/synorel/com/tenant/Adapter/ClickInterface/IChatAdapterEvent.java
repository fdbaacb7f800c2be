/*
 * Reports taps and long presses on chat list items to a listener; onLongClick takes id before
 * position, the reverse of onClick.
 */
package synorel.com.tenant.Adapter.ClickInterface;

import android.view.View;

public interface IChatAdapterEvent {

        //单击时事件
        public void onClick(View view, View parent, final int position, final int id, final int resid);


        //长按时事件
        public void onLongClick(View view, View parent, final int id, final int position, final int resid);


}
