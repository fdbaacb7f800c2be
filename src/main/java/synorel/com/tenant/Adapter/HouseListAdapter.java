/*
 * Binds LandLord records to rows of listview_landlord, one row per entry, showing the house and
 * room name, notice, bill and reward counts and an unread chat badge. getView inflates a row once,
 * caches its child views in a ViewHolder stored as the row tag, and refills and rewires the row on
 * every bind. Taps on the title, notice, bill and reward areas all go to one IHouseAdapterEvent
 * callback, which tells them apart by the view id passed. RefreshItem swaps in a new list and asks
 * the list view to redraw.
 */
package synorel.com.tenant.Adapter;

import Model.LandLord;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.Adapter.ClickInterface.IHouseAdapterEvent;
import synorel.com.tenant.R;

import java.util.List;

public class HouseListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Backing data; getCount and getView read it directly, so it must not be null when the adapter
     * is attached.
     */
    private List<LandLord> list; //实体类
    private Context contxet;
    /**
     * Receives every tap from every row; the id argument identifies which area was pressed.
     */
    private IHouseAdapterEvent callback; //回调接口

    public HouseListAdapter(Context contxet, List<LandLord> list, IHouseAdapterEvent callback) {
        this.contxet = contxet;
        this.list = list;
        this.callback = callback;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View view, final ViewGroup parent) {
        mInflater = (LayoutInflater) contxet.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;
        // A null view means no row is available for reuse, so a new one is inflated and its child
        // views are looked up once and kept in the holder tag.
        if (view == null) {

            view = mInflater.inflate(R.layout.listview_landlord, null);
            holder = new ViewHolder();
            holder.ll_house_title = (LinearLayout) view.findViewById(R.id.ll_house_title);
            holder.ll_house_notice = (LinearLayout) view.findViewById(R.id.ll_house_notice);
            holder.ll_house_bill = (LinearLayout) view.findViewById(R.id.ll_house_bill);
            holder.ll_house_reward  = (LinearLayout) view.findViewById(R.id.ll_house_reward);

            holder.tv_HouseName = (TextView) view.findViewById(R.id.tv_HouseName);
            holder.tv_Notice = (TextView) view.findViewById(R.id.tv_Notice);
            holder.tv_Bill = (TextView) view.findViewById(R.id.tv_Bill);
            holder.tv_Reward = (TextView) view.findViewById(R.id.tv_Reward);

            holder.tv_Notice_Count = (TextView) view.findViewById(R.id.tv_Notice_Count);
            holder.tv_Bill_Count = (TextView) view.findViewById(R.id.tv_Bill_Count);
            holder.tv_Reward_Count = (TextView) view.findViewById(R.id.tv_Reward_Count);

            holder.tv_UnreadChat_Count = (TextView) view.findViewById(R.id.tv_UnreadChat_Count);

            view.setTag(holder);

        } else {
            // Recycled rows reuse the cached holder, so every field below must be reset for this
            // position or it would show the previous item's values.
            holder = (ViewHolder) view.getTag();
        }

        LandLord landLord = list.get(position);

        // 填充数据
        holder.tv_HouseName.setText(landLord.house_name + landLord.room_name );
        holder.tv_Notice.setText("通知");
        holder.tv_Bill.setText("账单");
        holder.tv_Reward.setText("悬赏招租");

        // For notices and bills these totals are replaced below by either the unread or the read
        // count; only the reward text keeps the value set here.
        holder.tv_Notice_Count.setText(String.valueOf(landLord.notice_read_count + landLord.notice_unread_count));
        holder.tv_Bill_Count.setText(String.valueOf(landLord.bill_read_count + landLord.bill_unread_count));
        holder.tv_Reward_Count.setText(String.valueOf(landLord.reward_count));


        // 未读消息数量
        if(landLord.message_unread_count> 0) {
            holder.tv_UnreadChat_Count.setVisibility(View.VISIBLE);
            holder.tv_UnreadChat_Count.setText(String.valueOf(landLord.message_unread_count));
        }else {
            holder.tv_UnreadChat_Count.setVisibility(View.GONE);
        }

        // 根据是否已读显示不同的背景颜色
        if(landLord.notice_unread_count>0) {
            holder.tv_Notice_Count.setBackground(contxet.getResources().getDrawable(R.drawable.border_round_red) );
            holder.tv_Notice_Count.setText("" + landLord.notice_unread_count);
            holder.tv_Notice_Count.setTextColor(Color.RED);
        }
        else {
            holder.tv_Notice_Count.setBackground(contxet.getResources().getDrawable(R.drawable.border_round) );
            holder.tv_Notice_Count.setText("" + landLord.notice_read_count);
            holder.tv_Notice_Count.setTextColor(Color.parseColor("#A9A9A9"));
        }

        if(landLord.bill_unread_count>0) {
            holder.tv_Bill_Count.setBackground(contxet.getResources().getDrawable(R.drawable.border_round_red) );
            holder.tv_Bill_Count.setText("" + landLord.bill_unread_count);
            holder.tv_Bill_Count.setTextColor(Color.RED);
        }
        else {
            holder.tv_Bill_Count.setBackground(contxet.getResources().getDrawable(R.drawable.border_round) );
            holder.tv_Bill_Count.setText("" + landLord.bill_read_count);
            holder.tv_Bill_Count.setTextColor(Color.parseColor("#A9A9A9"));
        }

        // 数量为0时隐藏数量
        if(landLord.notice_unread_count > 0) holder.tv_Notice_Count.setVisibility(View.VISIBLE);
        else holder.tv_Notice_Count.setVisibility(View.GONE);

        if(landLord.bill_unread_count > 0) holder.tv_Bill_Count.setVisibility(View.VISIBLE);
        else holder.tv_Bill_Count.setVisibility(View.GONE);

        if(landLord.reward_count> 0) holder.tv_Reward_Count.setVisibility(View.VISIBLE);
        else holder.tv_Reward_Count.setVisibility(View.GONE);

        // 填充监听事件
        final  View vLayout = view;
        final int itemPosition = position;
        final int ll_notice = holder.ll_house_notice.getId();
        final int ll_bill = holder.ll_house_bill.getId();
        final int ll_reward = holder.ll_house_reward.getId();
        final int  ll_house_title = holder.ll_house_title.getId();

        holder.ll_house_notice.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole row and the parent list view; the receiver tells notice, bill,
                // reward and title taps apart by the last argument.
                callback.onClick(vLayout, parent, itemPosition, ll_notice);
            }
        } );

        holder.ll_house_bill.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(vLayout, parent, itemPosition, ll_bill);
            }
        });

        holder.ll_house_reward.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(vLayout, parent, itemPosition, ll_reward);
            }
        });

        holder.ll_house_title.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(vLayout, parent, itemPosition, ll_house_title);
            }
        });
        return view;
    }

    // 刷新方法
    public void RefreshItem(List<LandLord>  lst ) {

        // A null or empty list is ignored and the old rows remain, so this cannot clear the list;
        // otherwise the given list object itself becomes the backing data.
        if(lst!=null && lst.size()>0) {
            this.list = lst ;
            notifyDataSetChanged();
        }

    }

    // 定义界面控件
    public static class ViewHolder {

        /**
         * The holder is kept as the row tag so child lookups run once per inflated row; the four
         * layouts are the tap targets, and the text views hold the labels and counts.
         */
        LinearLayout ll_house_title; // 标题

        LinearLayout ll_house_notice; // 通知
        LinearLayout ll_house_bill; // 账单
        LinearLayout ll_house_reward; // 悬赏招租

        TextView tv_HouseName; // 租房屋名字
        TextView tv_Notice; // 通知提示
        TextView tv_Bill; // 账单
        TextView tv_Reward ;// 悬赏招租

        TextView tv_Notice_Count; // 通知数量
        TextView tv_Bill_Count ;// 账单数量
        TextView tv_Reward_Count ;// 悬赏招租数量


        /**
         * Shown only when message_unread_count is above zero; otherwise it is removed from the
         * layout with GONE.
         */
        TextView tv_UnreadChat_Count ;// 未读消息数量

    }


}
