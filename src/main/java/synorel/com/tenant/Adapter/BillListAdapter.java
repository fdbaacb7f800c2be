/*
 * Shows a list of Bill records, one row per bill, with a status icon, a title built from the rent
 * start date, the formatted total and the send time. Status 3 is drawn in gray and any other
 * status in orange. Taps on the row's container are forwarded to the IBillAdapterEvent callback
 * together with the row view, the parent, the position and the container's view id.
 */
package synorel.com.tenant.Adapter;

import DB.DB_Helper;

import Model.Bill;

import Tools.StringHelp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.Adapter.ClickInterface.IBillAdapterEvent;
import synorel.com.tenant.R;

import java.util.List;

public class BillListAdapter extends BaseAdapter {

    // 上下文
    private Context contxet;
    // 账单列表
    private List<Bill> list;
    private LayoutInflater mInflater;
    private IBillAdapterEvent callback;

    public BillListAdapter(Context contxet, List<Bill> list,
                               IBillAdapterEvent callback) {
        this.contxet = contxet;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list passed to the constructor; getItem and
        // getItemId do not expose the bills, so a click handler works from the position it
        // receives.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the context on every call rather than once in the
        // constructor.
        mInflater = (LayoutInflater) contxet
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BillListHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_billlist, null);
            holder = new BillListHolder();
            holder.ll_bill = (LinearLayout) convertView
                    .findViewById(R.id.ll_bill);

            holder.iv_bill_status = (ImageView) convertView
                    .findViewById(R.id.iv_bill_status);

            holder.tv_Bill_Name = (TextView) convertView
                    .findViewById(R.id.tv_Bill_Name);

            holder.tv_total = (TextView) convertView
                    .findViewById(R.id.tv_total);

            holder.tv_createTime = (TextView) convertView
                    .findViewById(R.id.tv_createTime);


            convertView.setTag(holder);
        } else {
            holder = (BillListHolder) convertView.getTag();
        }

        Bill bill = list.get(position);
        // Example: a bill with status 3 gets the gray icon here and the gray amount color below;
        // status 1 gets orange for both.
        holder.iv_bill_status.setImageResource(bill.status == 3 ? R.mipmap.bill_gray : R.mipmap.bill_orange);
        // The title is the rent start formatted as year, month and day, followed by "的账单".
        holder.tv_Bill_Name.setText(DB_Helper.getStringDate(bill.rent_start, "yyyy年MM月dd日") + "的账单");
        holder.tv_total.setText("账单金额:" + StringHelp.DoubleFormat(bill.total, "0.00"));
        holder.tv_createTime.setText("发送日期:" + DB_Helper.getStringDate(bill.createTime, "yyyy年MM月dd日 HH:mm:ss"));
        if (bill.status == 3) {
            holder.tv_total.setTextColor(Color.parseColor("#AFAFAF"));
        } else {
            holder.tv_total.setTextColor(Color.parseColor("#FFA500"));
        }

        // These values are copied into finals so the anonymous listener can capture them; the
        // listener is replaced on every bind, so a recycled row reports its current position and
        // view.
        final View view = convertView;
        final ViewGroup parent2 = parent;
        final int p = position;
        final int ll_bill = holder.ll_bill.getId();
        holder.ll_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 引发点击事件
                callback.onClick(view, parent2, p, ll_bill);
            }
        });

        return convertView;
    }

    /**
     * Holds the child views of one inflated row; it is stored as that row's tag.
     */
    public static class BillListHolder {
        LinearLayout ll_bill;//整行的ll
        ImageView iv_bill_status;//账单状态图片
        TextView tv_Bill_Name;//账单名
        TextView tv_total;//账单金额
        TextView tv_createTime;//账单时间
    }
}
