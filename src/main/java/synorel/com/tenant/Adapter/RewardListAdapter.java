/*
 * Shows reward-rental listings, each a JSONObject, as rows of listview_reward with title,
 * location, room layout, rent and reward money, and a picture fetched from a url. Rows are
 * inflated once and their views cached in a ViewHolder tag. Each bind refills the text, starts an
 * image load and rewires the row's click to the IRewardAdapterEvent callback.
 */
package synorel.com.tenant.Adapter;

import Tools.ImageHelp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.Adapter.ClickInterface.IRewardAdapterEvent;
import synorel.com.tenant.R;

import java.util.List;

import org.json.JSONObject;

public class RewardListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Each entry must carry the keys read in getView; if one is missing, filling that row stops.
     */
    private List<JSONObject> list;
    private Context contxet;
    private IRewardAdapterEvent callback;

    public RewardListAdapter(Context contxet, List<JSONObject> list, IRewardAdapterEvent callback) {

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
        mInflater = (LayoutInflater)contxet.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;
        if(view==null){

            view = mInflater.inflate(R.layout.listview_reward, null);
            holder = new ViewHolder();

            holder.ll_reward_list = (LinearLayout) view.findViewById(R.id.ll_reward_list);

            holder.iv_reward_img = (ImageView) view.findViewById(R.id.iv_reward_img);
            holder.tv_reward_title = (TextView) view.findViewById(R.id.tv_reward_title);
            holder.tv_reward_location= (TextView) view.findViewById(R.id.tv_reward_location);
            holder.tv_reward_layout= (TextView) view.findViewById(R.id.tv_reward_layout);
            holder.tv_reward_money= (TextView) view.findViewById(R.id.tv_reward_money);

            view.setTag(holder);

        }else{
            holder = (ViewHolder)view.getTag();
        }

        try{
            // Any missing key or wrong type throws into the catch below, so fields not yet set
            // keep the text from the item this recycled row showed before.
            JSONObject json = list.get(position);

            holder.tv_reward_title.setText(json.getString("Title"));
            holder.tv_reward_location.setText(json.getString("Range") + "  " + json.getString("LocationName"));
            // Layout1 is read as an int and the other two as strings; values 2, 1 and 1 give
            // 2室1厅1卫.
            holder.tv_reward_layout.setText(json.getInt("Layout1") + "室" + json.getString("Layout2") + "厅" + json.getString("Layout3") + "卫");
            holder.tv_reward_money.setText("月租:" + json.getString("RentMoney") + "/月   悬赏金:" + json.getString("RewardMoney"));

            // The image arrives through a callback; the view is tagged with the url it waits for,
            // so a row recycled before it returns keeps the image of the item it now shows.
            final String imgSrc = json.getString("ImgSrc");
            holder.iv_reward_img.setTag(imgSrc);
            new ImageHelp().SaveHttpImage(imgSrc, "Tenant/House", new ImageHelp.UrlImageCallBack() {
                @Override
                public void getBitmap(Bitmap bmp) {
                    if (imgSrc.equals(holder.iv_reward_img.getTag())) {
                        holder.iv_reward_img.setImageBitmap(bmp);
                    }
                }
            });

        }catch(Exception ex){
            // The failure is only logged; the row is still returned and its click listener is
            // still attached below.
            Log.e("TENANT", "reward list error:" + ex.getMessage());
        }


        final View vLayout = view;
        final int itemPosition = position;
        final int ll_reward_list = holder.ll_reward_list.getId();

        // This is set outside the try, so the row stays tappable even when its data could not be
        // read.
        holder.ll_reward_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row view, the parent list, the position and the layout's id let one callback
                // serve the whole list.
                callback.onClick(vLayout, parent, itemPosition, ll_reward_list);
            }
        });

        return view;
    }

    // 定义界面控件
    public static class ViewHolder {

        LinearLayout ll_reward_list;

        ImageView iv_reward_img;
        TextView tv_reward_title;
        TextView tv_reward_location;
        TextView tv_reward_layout;
        TextView tv_reward_money;

    }

}
