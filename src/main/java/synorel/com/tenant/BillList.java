/*
 * Lists the bills stored locally for one customer and opens BillDetail for the bill the user taps.
 * BindData reads the bills by the CustomerId extra and hands them to BillListAdapter, which
 * reports row taps to onClick through IBillAdapterEvent. BindData runs in onCreate and again in
 * onRestart, so a bill that BillDetail saved with status 3 shows its new state when the user
 * returns. The tapped row is grayed immediately, and the bill's id is passed to BillDetail as the
 * BillId extra.
 */
package synorel.com.tenant;

import Common.Tools_2;

import DB.Bill;

import Server.WebService.UserService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import synorel.com.tenant.Adapter.BillListAdapter;
import synorel.com.tenant.Adapter.ClickInterface.IBillAdapterEvent;

import java.util.List;

public class BillList extends Activity implements IBillAdapterEvent {

    private LinearLayout actionbar_back;
    private OnclickListenner onclickListenner;
    private Bill dal_bill;
    private List<Model.Bill> lst;
    private ListView lv_bill;
    private BillListAdapter madapter;
    private TextView tv_none_data;
    private String customerId;
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_list);
        Init();
        BindData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BindData();
    }

    private void Init() {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        tv_none_data = (TextView) findViewById(R.id.tv_none_data);
        lv_bill = (ListView) findViewById(R.id.lv_bill);

        customerId = getIntent().getStringExtra("CustomerId");
        dal_bill = new Bill(this);
        userService = new UserService();
        onclickListenner = new OnclickListenner();

        actionbar_back.setOnClickListener(onclickListenner);

        // This log runs once per creation in Init, not on each rebind.
        userService.AddOperation("查看账单", "查看账单列表");
    }

    private void BindData() {
        // The list is read again from the database on every call and a new adapter is built from
        // it. lst is kept so that onClick can map a position back to its bill.
        lst = dal_bill.GetBillByCustomerId(customerId);
        if (lst != null && lst.size() > 0) {
            tv_none_data.setVisibility(View.GONE);
            madapter = new BillListAdapter(this, lst, this);
            lv_bill.setAdapter(madapter);
        } else {
            lv_bill.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view, View v, int position, int id) {
        // position indexes lst, the same list the current adapter was built from.
        Model.Bill bill = lst.get(position);
        switch (id) {
            case R.id.ll_bill:
                // The tapped row's icon and total turn gray at once, matching the gray used for
                // bills with status 3.
                ImageView img = (ImageView) view.findViewById(R.id.iv_bill_status);
                img.setImageDrawable(getResources().getDrawable(R.mipmap.bill_gray));
                TextView total = (TextView) view.findViewById(R.id.tv_total);
                total.setTextColor(Color.parseColor("#AFAFAF"));

                Intent intent = new Intent(this, BillDetail.class);
                intent.putExtra("BillId", bill.billId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Binds Model.Bill items to row views and forwards taps on each row's ll_bill to a
     * BillItemClickHelp callback.
     */
    private class BillClickAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context contxet;
        private List<Model.Bill> list;
        private BillItemClickHelp callback;

        public BillClickAdapter(Context context, List<Model.Bill> list, BillItemClickHelp callback) {
            this.contxet = context;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            mInflater = (LayoutInflater) contxet.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder = null;

            // A row is inflated only when no recycled view is offered; the ViewHolder stored as
            // its tag avoids repeating the findViewById calls when the view is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_user_fast_login, null);
                holder = new ViewHolder();
                holder.ll_bill = (LinearLayout) convertView.findViewById(R.id.ll_bill);
                holder.iv_bill_status = (ImageView) convertView.findViewById(R.id.iv_bill_status);
                holder.tv_Bill_Name = (TextView) convertView.findViewById(R.id.tv_Bill_Name);
                holder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                holder.tv_createTime = (TextView) convertView.findViewById(R.id.tv_createTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Model.Bill bill = list.get(position);
            // Bills with status 3 get the gray arrow and a gray total; all others get the
            // highlighted icon and an orange total.
            holder.iv_bill_status.setImageResource(bill.status==3?R.mipmap.arrow_gray:R.mipmap.bar_abook_light);
            holder.tv_Bill_Name.setText(Tools_2.getStringDate(bill.rent_start, "yyyy年MM月dd日") + "的账单");
            holder.tv_total.setText("账单金额:" + Tools_2.DoubleFormat(bill.total, "0.00"));
            holder.tv_createTime.setText("发送日期:" + Tools_2.getStringDate(bill.createTime, "yyyy年MM月dd日 HH:mm:ss"));

            if (bill.status == 3) {
                holder.tv_total.setTextColor(Color.parseColor("#AFAFAF"));
            } else {
                holder.tv_total.setTextColor(Color.parseColor("#FFA500"));
            }

            // These are final copies, and the listener is set again on every bind, so it reports
            // the position this view shows now rather than the one it was first created for.
            final View view = convertView;
            final int p = position;
            final int ll_bill_id = holder.ll_bill.getId();

            holder.ll_bill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(view, parent, p, ll_bill_id);
                }
            });
            return convertView;
        }

    }

    /**
     * Holds one row's child views, kept as the row view's tag.
     */
    public static class ViewHolder {

        LinearLayout ll_bill;
        ImageView iv_bill_status;
        TextView tv_Bill_Name;
        TextView tv_createTime;
        TextView tv_total;
    }

    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back:
                    finish();
                    break;
            }
        }
    }
}
