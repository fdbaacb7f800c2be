/*
 * Lists the reward rental offers for one landlord and opens the detail screen for a tapped row.
 * Init must run before BindData, because BindData uses the tools, the services and LandLordId that
 * Init sets up. BindData shows a progress dialog and asks HouseService for the rewards, with this
 * activity as the callback. The success callback reads RESULT and REWARD, keeps the rows in lst,
 * stores the row count through the LandLord DAO and binds a RewardListAdapter. RewardListAdapter
 * reports row taps back through IRewardAdapterEvent.onClick, which then opens Reward_Detail with
 * that row's RentId.
 */
package synorel.com.tenant;

import Common.LoadUrlImageCache;
import Common.Tools_2;

import DB.LandLord;

import Server.WebService.CallBack.GetRewardCallBack;
import Server.WebService.HouseService;
import Server.WebService.UserService;

import Tools.JsonHelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import synorel.com.tenant.Adapter.ClickInterface.IRewardAdapterEvent;
import synorel.com.tenant.Adapter.RewardListAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * 悬赏招租列表.
 */
public class Reward_List extends Activity implements IRewardAdapterEvent, GetRewardCallBack
{
    private ListView lv_reward;
    /**
     * Rows from the last successful response. The same list object is given to the adapter, so a
     * row position maps straight to an index here.
     */
    private List<JSONObject> lst;
    private RewardListAdapter madapter;
    /**
     * Created only when a request is actually sent, and dismissed by both callbacks.
     */
    private ProgressDialog loadDialog;
    private OnclickListenner onclickListenner;
    private LinearLayout actionbar_back;
    private UserService userService;
    private HouseService houseService;
    /**
     * Read from the LandLordId intent extra and passed unchanged both to GetReward and to
     * UpdateLandLord.
     */
    private String LandLordId;
    private  LandLord dal_landlord;
    private TextView tv_none_data;
    private Tools_2 tools;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward__list);
        Init();
        BindData();
    }
    /*
    初始化控件
     */
    private void Init()
    {
        lv_reward =(ListView) findViewById(R.id.lv_reward);
        actionbar_back=(LinearLayout)findViewById(R.id.actionbar_back);
        tv_none_data = (TextView)findViewById(R.id.tv_none_data);
        tools = new Tools_2();
        houseService = new HouseService();
        userService =  new UserService();
        LandLordId =this.getIntent().getStringExtra("LandLordId");
        dal_landlord = new LandLord(this);
        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
    }


    /*
    悬赏招租列表返回值.
     */
    @Override
    public void onGetRewardSuccess(String data) {
        loadDialog.dismiss();
        // Only an exact "SUCCESS" in RESULT leads to parsing REWARD; any other value goes to the
        // error branch.
        String result = JsonHelp.Json(data, "RESULT");
        String reward = JsonHelp.Json(data, "REWARD");
        if (result.equals("SUCCESS"))
        {
            lst = JsonHelp.JsonArray(reward);
            if (lst.size()>0)
            {
                // Records how many rewards this landlord has, e.g. three rows give
                // UpdateLandLord(id, 3); a zero count never reaches this call.
                dal_landlord.UpdateLandLord(LandLordId,lst.size());
                lv_reward.setVisibility(View.VISIBLE);
                // This activity is passed as both the context and the event handler, so row taps
                // arrive at onClick below.
                madapter = new RewardListAdapter(this, lst, this);
                lv_reward.setAdapter(madapter);
            }
            else
            {
                // An empty reward array leaves the list hidden and shows the empty-data text
                // instead.
                tv_none_data.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // A non-SUCCESS result shows the empty-data text and a toast asking the user to
            // restart the app.
            tv_none_data.setVisibility(View.VISIBLE);
            Tools_2.Toast_S(this,"处理时发生异常,请重启租客利器再试.");
        }
    }

    @Override
    public void onGetRewardFailure(String message) {
        // Network failure: the dialog is closed and the empty-data text is shown, so the screen is
        // not left blank.
        loadDialog.dismiss();
        tv_none_data.setVisibility(View.VISIBLE);
        Tools_2.Toast_S(this,"访问服务器失败,请检查您的网络设置.");
    }

    /*
    绑定数据.
     */
    private void BindData()
    {
        // Without a network no dialog is created and no request is sent, so neither callback runs.
        if (!tools.NetWork())
        {
            Tools_2.Toast_S(this,"当前无网络连接.");
        }
        else
        {
            // Logs a view-list operation through UserService before the fetch starts.
            userService.AddOperation("悬赏招租","查看悬赏招租列表");
            loadDialog= ProgressDialog.show(this,"加载中","正在加载,请稍后.");
            houseService.GetReward(LandLordId,this);
        }
    }


    /*
    IRewardAdapterEvent事件处理.
     */
    @Override
    public void onClick(View item, View widget, int position, int which)
    {
        try
        {
            Intent to_detail = new Intent(this, Reward_Detail.class);
            // Only position is used; widget and which are ignored. A row without RentId throws a
            // JSONException, which is caught, so the tap does nothing.
            to_detail.putExtra("RentId",lst.get(position).getString("RentId"));
            startActivity(to_detail);
        }
        catch(Exception e)
        {

        }
    }

    /*
    事件处理
     */
    private class OnclickListenner implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.actionbar_back:
                    finish();//返回上一页.
                    break;
            }

        }
    }
    /**
     * BaseAdapter that renders reward rows and forwards taps to a RewardItemClickHelp. getItem
     * returns null and getItemId returns 0 for every position, so row data is available only
     * through the list.
     */
    private class RewardClickAdapter extends BaseAdapter
    {
        private List<JSONObject> list;
        private Context contxet;
        private LayoutInflater mInflater;
        private RewardItemClickHelp callback;
        public RewardClickAdapter(Context contxet, List<JSONObject> items, RewardItemClickHelp callback)
        {
            this.contxet=contxet;
            this.list=items;
            this.callback=callback;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return  null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            mInflater = (LayoutInflater) contxet.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewHolder holder;
            // A new row is inflated once and its ViewHolder is cached in the view tag. A recycled
            // row reads the holder back, so findViewById runs only once per view.
            if(convertView==null)
            {
                convertView=mInflater.inflate(R.layout.activity_user_register,null);
                holder=new ViewHolder();
                holder.ll_reward_list  = (LinearLayout)convertView.findViewById(R.id.ll_reward_list);
                holder.iv_reward_img = (ImageView)convertView.findViewById(R.id.iv_reward_img);
                holder.tv_reward_title = (TextView)convertView.findViewById(R.id.tv_reward_title);
                holder.tv_reward_location = (TextView)convertView.findViewById(R.id.tv_reward_location);
                holder.tv_reward_layout = (TextView)convertView.findViewById(R.id.tv_reward_layout);
                holder.tv_reward_money = (TextView)convertView.findViewById(R.id.tv_reward_money);

                convertView.setTag(holder);
            }
            else {
                holder=(ViewHolder)convertView.getTag();
            }

            // If a key is missing, the exception stops the rest of this row's binding; fields set
            // before the failure keep their text.
            try
            {
                JSONObject json =list.get(position);
                holder.tv_reward_title.setText(json.getString("Title"));
                holder.tv_reward_location.setText(json.getString("Range")+"  "+json.getString("LocationName"));
                // Built from Layout1 (read as an int), Layout2 and Layout3; for example 2, "1" and
                // "1" give "2室1厅1卫".
                holder.tv_reward_layout.setText(json.getInt("Layout1") + "室" + json.getString("Layout2") + "厅" + json.getString("Layout3") + "卫");
                holder.tv_reward_money.setText("月租:" + json.getString("RentMoney") + "/月" + "   悬赏金:" + json.getString("RewardMoney"));
                LoadUrlImageCache loadUrlImageCache = new LoadUrlImageCache(json.getString("ImgSrc"));
                // A final copy of the holder lets the anonymous image callback set the bitmap on
                // this row's ImageView.
                final ViewHolder itemHolder=holder;
                loadUrlImageCache.loadImage(new LoadUrlImageCache.ImageCallBack() {
                    @Override
                    public void getBitmap(Bitmap bitmap) {
                        itemHolder.iv_reward_img.setImageBitmap(bitmap);
                    }
                });

            }
            catch (Exception e)
            {

            }
            final View rowView = convertView;
            // The id of the row's layout is passed as the which argument. rowView and parent go
            // out as the item and widget arguments.
            final int ll_reward_list=holder.ll_reward_list.getId();
            // The listener is attached again on every bind, so a recycled view reports the
            // position it currently shows.
            holder.ll_reward_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(rowView, parent, position,ll_reward_list);
                }
            });
            return convertView;

        }

    }
    /**
     * Holds the child views of one row so that binding does not look them up again.
     */
    public static class ViewHolder
    {
         LinearLayout ll_reward_list;
         ImageView iv_reward_img;
         TextView tv_reward_title;
         TextView tv_reward_location;
         TextView tv_reward_layout;
         TextView tv_reward_money;
    }

}
