/*
 * RewardListAdapter calls this when a row is tapped, passing the row, the list, the position and
 * the tapped layout's id.
 */
package synorel.com.tenant.Adapter.ClickInterface;

import android.view.View;

/**
 * 悬赏招租列表单击事件回调接口
 */

public interface IRewardAdapterEvent {

    public void onClick(View view, final View parentView, final int position, final int id);

}
