package synorel.com.tenant.Adapter.ClickInterface;

import android.view.View;

/**
 * 房东列表单击事件回调接口
 * 用于通知,账单等内容项按钮的单击事件
 */

public interface IHouseAdapterEvent {

    //房东列表单击事件回调接口
    public void onClick(View view, View parentView, final int position, final int id);

}
