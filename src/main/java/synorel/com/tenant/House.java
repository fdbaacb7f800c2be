/*
 * Shows the tenant's landlords, read from the local landlord table, as a pull-to-refresh list, or
 * shows an add-house panel when the table is empty. BindData builds the list once in onCreate. Two
 * broadcasts registered in Init, and unregistered in onDestroy, reload the table and swap the
 * adapter's rows in place. A pull-down checks the network on the UI thread and then starts three
 * LandLordService requests; the refresh indicator is closed either on the no-network path or when
 * the DownRefresh broadcast arrives. Taps on a row's panels come back through
 * IHouseAdapterEvent.onClick, which opens the notice, bill, reward or chat screen for that
 * landlord.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.Tools_2;

import Model.LandLord;

import RefreshListView.DownRefresh;

import Server.WebService.LandLordService;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.Adapter.ClickInterface.IHouseAdapterEvent;
import synorel.com.tenant.Adapter.HouseListAdapter;
import synorel.com.tenant.accountBook.AddLandLord;

import java.util.List;

public class House extends Activity implements IHouseAdapterEvent {
    private DB.LandLord dal_landlord;
    private ImageView iv_add_landlord;
    private DownRefresh lv_landlord;
    private LinearLayout ll_addHouse;

    private Tools_2 tools;
    /**
     * Rows as last loaded; onClick indexes it by adapter position, so it must be replaced together
     * with each adapter refresh or a tap would open the wrong landlord.
     */
    private List<LandLord> land_lord_lst;
    /**
     * Stays null until BindData finds at least one landlord.
     */
    private HouseListAdapter madapter;
    private LandLordService landLordService;
    private OnclickListenner onclickListenner;

    /**
     * Runs on the main thread, because registerReceiver is given no handler, so it never overlaps
     * onCreate or the click handlers.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("tenant.GetLandLord")) {
                Log.e("TENANT", "landlord broadcast");
                List<LandLord> new_land_lord_lst = dal_landlord.GetLandLord();
                // An existing adapter is refreshed in place; with no adapter, for example when the
                // table was empty at start, BindData builds one or keeps the empty panel.
                if (new_land_lord_lst != null && madapter != null) {
                    madapter.RefreshItem(new_land_lord_lst);
                    // Assigned after RefreshItem so the list onClick reads matches the rows the
                    // adapter now shows.
                    land_lord_lst = new_land_lord_lst;
                } else {
                    BindData();
                }
            } else if (action.equals("tenant.DownRefreshLandLord")) {
                List<LandLord> new_land_lord_lst = dal_landlord.GetLandLord();
                if (new_land_lord_lst != null) {
                    madapter.RefreshItem(new_land_lord_lst);
                    land_lord_lst = new_land_lord_lst;
                } else {
                    BindData();
                }
                // Ends the pull-to-refresh started in onRefresh, whichever path above ran.
                lv_landlord.onRefreshComplete();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house);
        // Init must come first: BindData uses dal_landlord and the views that Init looks up.
        Init();
        BindData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in Init so the receiver does not outlive this
        // activity.
        unregisterReceiver(myReceiver);
    }

    private void Init() {
        dal_landlord = new DB.LandLord(this);
        landLordService = new LandLordService();

        IntentFilter filter = new IntentFilter();
        filter.addAction("tenant.GetLandLord");
        filter.addAction("tenant.DownRefreshLandLord");
        // A broadcast cannot reach the receiver before the views below are assigned, since
        // delivery waits on the main thread until onCreate returns.
        registerReceiver(myReceiver, filter);

        // Registers this activity with ActivityControl under the key "House"; Index calls
        // ActivityControl.RemoveAll before finishing for an update.
        ActivityControl.Add("House", this);
        ll_addHouse = (LinearLayout) findViewById(R.id.ll_addHouse);
        lv_landlord = (DownRefresh) findViewById(R.id.lv_landlord);
        iv_add_landlord = (ImageView) findViewById(R.id.iv_add_landlord);

        onclickListenner = new OnclickListenner();
        tools = new Tools_2();

        // Both the add icon and the empty-list panel use one listener, and both open AddLandLord.
        iv_add_landlord.setOnClickListener(onclickListenner);
        ll_addHouse.setOnClickListener(onclickListenner);

        lv_landlord.setonRefreshListener(new DownRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // doInBackground does no work, so the task only defers the network check and the
                // service calls to onPostExecute, which runs on the UI thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (!tools.NetWork()) {
                            Tools_2.Toast_S(House.this, "当前无网络连接.");
                            // No request is made on this path, so the indicator is closed right
                            // away.
                            lv_landlord.onRefreshComplete();
                        } else {
                            // The three requests start in this order; the indicator stays open
                            // until onRefreshComplete, which this class calls in the DownRefresh
                            // branch of the receiver.
                            landLordService.GetNoticeListByTenantId();
                            landLordService.GetBillByTenantIdAndBillId();
                            landLordService.GetBindLandLord(false, true);
                        }
                    }

                }.execute(null, null, null);
            }
        });

    }

    /**
     * Reloads every landlord from the database and picks the screen state: with 2 rows the list is
     * shown with a new adapter; with 0 rows the list is hidden, the add panel shown, and madapter
     * keeps its previous value.
     */
    private void BindData() {
        land_lord_lst = dal_landlord.GetLandLord();
        if (land_lord_lst.size() > 0) {
            ll_addHouse.setVisibility(View.GONE);
            lv_landlord.setVisibility(View.VISIBLE);

            // The activity is passed as both Context and IHouseAdapterEvent, so panel taps in the
            // rows arrive in onClick below.
            madapter = new HouseListAdapter(this, land_lord_lst, this);
            lv_landlord.setAdapter(madapter);
        } else {
            lv_landlord.setVisibility(View.GONE);
            ll_addHouse.setVisibility(View.VISIBLE);
        }

    }

    /**
     * position indexes land_lord_lst and which is the R.id of the tapped panel; for example a bill
     * tap in row 1 opens BillList with that row's customer_id, while reward uses landlord_id under
     * "LandLordId". Unknown ids do nothing.
     */
    @Override
    public void onClick(View item, View widget, int position, int which) {
        LandLord landLord = land_lord_lst.get(position);

        switch (which) {
            case R.id.ll_house_notice:
                Intent to_notice = new Intent(House.this, NoticeList.class);
                to_notice.putExtra("CustomerId", landLord.customer_id);
                startActivity(to_notice);
                break;

            case R.id.ll_house_bill:
                Intent to_bill = new Intent(House.this, BillList.class);
                to_bill.putExtra("CustomerId", landLord.customer_id);
                startActivity(to_bill);
                break;

            case R.id.ll_house_reward:
                Intent to_reward = new Intent(House.this, Reward_List.class);
                to_reward.putExtra("LandLordId", landLord.landlord_id);
                startActivity(to_reward);
                break;

            case R.id.ll_house_title:
                Intent to_chat = new Intent(House.this, Chat.class);
                to_chat.putExtra("CustomerId", landLord.customer_id);
                startActivity(to_chat);
                break;

            default:
                break;
        }
    }

    /**
     * BaseAdapter over a landlord list that builds rows from activity_user_info and forwards taps
     * on the notice, bill and reward panels to a LandLordItemClickHelp callback with the row
     * position and the panel's id.
     */
    private class LandLordClickAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private Context contxet;
        private List<LandLord> list;
        private LandLordItemClickHelp callback;

        public LandLordClickAdapter(Context contxet, List<LandLord> list, LandLordItemClickHelp callback) {
            this.contxet = contxet;
            this.list = list;
            this.callback = callback;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // The inflater is fetched again on every getView call.
            mInflater = (LayoutInflater) contxet.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ViewHolder holder;
            // Row views are recycled: a new row gets its children looked up once and kept in a
            // ViewHolder tag, and a reused row takes them back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_user_info, null);
                holder = new ViewHolder();
                holder.ll_house_notice = (LinearLayout) convertView.findViewById(R.id.ll_house_notice);
                holder.ll_house_bill = (LinearLayout) convertView.findViewById(R.id.ll_house_bill);
                holder.ll_house_reward = (LinearLayout) convertView.findViewById(R.id.ll_house_reward);

                holder.tv_HouseName = (TextView) convertView.findViewById(R.id.tv_HouseName);
                holder.tv_Notice = (TextView) convertView.findViewById(R.id.tv_Notice);
                holder.tv_Bill = (TextView) convertView.findViewById(R.id.tv_Bill);
                holder.tv_Reward = (TextView) convertView.findViewById(R.id.tv_Reward);

                holder.tv_Notice_Count = (TextView) convertView.findViewById(R.id.tv_Notice_Count);
                holder.tv_Bill_Count = (TextView) convertView.findViewById(R.id.tv_Bill_Count);
                holder.tv_Reward_Count = (TextView) convertView.findViewById(R.id.tv_Reward_Count);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final LandLord landLord = list.get(position);
            holder.tv_HouseName.setText(landLord.house_name + landLord.room_name);
            holder.tv_Notice.setText("通知");
            holder.tv_Bill.setText("账单");
            holder.tv_Reward.setText("悬赏招租");

            // Operands of + are added as ints before the "" turns the sum into text, so read 3 and
            // unread 2 give "5"; the branches below then overwrite this text.
            holder.tv_Notice_Count.setText(landLord.notice_read_count + landLord.notice_unread_count + "");
            holder.tv_Bill_Count.setText(landLord.bill_read_count + landLord.bill_unread_count + "");
            holder.tv_Reward_Count.setText(landLord.reward_count + "");

            // Unread items win: read 3, unread 2 shows "2" in red on a round border; read 3,
            // unread 0 shows "3" in grey on the top and bottom border.
            if (landLord.notice_unread_count > 0) {
                holder.tv_Notice_Count.setBackground(getResources().getDrawable(R.drawable.border_round));
                holder.tv_Notice_Count.setText(landLord.notice_unread_count + "");
                holder.tv_Notice_Count.setTextColor(Color.RED);
            } else {
                holder.tv_Notice_Count.setBackground(getResources().getDrawable(R.drawable.border_bottom_top));
                holder.tv_Notice_Count.setText(landLord.notice_read_count + "");
                holder.tv_Notice_Count.setTextColor(Color.parseColor("#A9A9A9"));
            }

            if (landLord.bill_unread_count > 0) {
                holder.tv_Bill_Count.setBackground(getResources().getDrawable(R.drawable.border_round));
                holder.tv_Bill_Count.setText(landLord.bill_unread_count + "");
                holder.tv_Bill_Count.setTextColor(Color.RED);
            } else {
                holder.tv_Bill_Count.setBackground(getResources().getDrawable(R.drawable.border_bottom_top));
                holder.tv_Bill_Count.setText(landLord.bill_read_count + "");
                holder.tv_Bill_Count.setTextColor(Color.parseColor("#A9A9A9"));
            }

            // Visibility follows the total, so a count of 0 read and 0 unread hides the badge that
            // the branch above just styled.
            if (landLord.notice_read_count + landLord.notice_unread_count <= 0) {
                holder.tv_Notice_Count.setVisibility(View.GONE);
            } else {
                holder.tv_Notice_Count.setVisibility(View.VISIBLE);
            }

            if (landLord.bill_read_count + landLord.bill_unread_count <= 0) {
                holder.tv_Bill_Count.setVisibility(View.GONE);
            } else {
                holder.tv_Bill_Count.setVisibility(View.VISIBLE);
            }

            if (landLord.reward_count <= 0) {
                holder.tv_Reward_Count.setVisibility(View.GONE);
            } else {
                holder.tv_Reward_Count.setVisibility(View.VISIBLE);
            }

            // Listeners are reattached on every getView, so a recycled row reports its current
            // position, not the one it was created for.
            final View itemView = convertView;
            final int pos = position;
            // The which value sent to the callback is the panel's layout id, matching the R.id
            // cases in House.onClick.
            final int ll_notice = holder.ll_house_notice.getId();
            final int ll_bill = holder.ll_house_bill.getId();
            final int ll_reward = holder.ll_house_reward.getId();

            holder.ll_house_notice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(itemView, parent, pos, ll_notice);
                }
            });

            holder.ll_house_bill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(itemView, parent, pos, ll_bill);
                }
            });

            holder.ll_house_reward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(itemView, parent, pos, ll_reward);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        LinearLayout ll_house_notice;
        LinearLayout ll_house_bill;
        LinearLayout ll_house_reward;

        TextView tv_Notice;
        TextView tv_Bill;
        TextView tv_Reward;
        TextView tv_HouseName;

        TextView tv_Notice_Count;
        TextView tv_Bill_Count;
        TextView tv_Reward_Count;
    }

    /**
     * Shared by the add icon and the empty-list panel; both cases start AddLandLord, and other
     * views are ignored.
     */
    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_add_landlord:
                    Intent to_addlandlord2 = new Intent(House.this, AddLandLord.class);
                    startActivity(to_addlandlord2);
                    break;

                case R.id.ll_addHouse:
                    Intent to_addlandlord1 = new Intent(House.this, AddLandLord.class);
                    startActivity(to_addlandlord1);
                    break;

                default:
                    break;
            }
        }
    }

}
