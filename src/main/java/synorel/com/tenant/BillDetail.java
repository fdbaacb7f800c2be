/*
 * Shows one bill's breakdown as a rent row, detail rows, a total row and extra rows, each built in
 * code as a label-and-amount line. The bill and its landlord are read from the local database
 * using the BillId extra. If the bill has no saved detail, the JSON breakdown is fetched from
 * LandLordService with this activity as the callback; otherwise the saved JSON is rendered
 * directly. A successful render saves the JSON into the bill with status 3, so later openings skip
 * the network. When there is no network or the request fails, only the total is shown, and the
 * refresh icon clears the rows and runs BindData again.
 */
package synorel.com.tenant;

import Common.Tools_2;

import DB.DB_Helper;
import DB.LandLord;

import Model.Bill;

import Server.WebService.CallBack.BillDetailCallBack;
import Server.WebService.LandLordService;
import Server.WebService.UserService;

import Tools.JsonHelp;
import Tools.StringHelp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

public class BillDetail extends Activity implements BillDetailCallBack {

    private LinearLayout actionbar_back,ll_remark,ll_BillDetail,ll_type4;
    private OnclickListenner onclickListenner;
    private DB.Bill dal_bill;
    private LandLord dal_landlord;
    private TextView tv_Bill_Name,tv_Bill_Date,tv_remark,tv_account;
    private Bill bill;
    private LandLordService landLordService;
    private Model.LandLord landlord;
    private Tools_2 tools;
    private UserService userService;
    private ImageView iv_refresh;
    /**
     * Database id of the bill, taken from the BillId intent extra; it is 0 when the extra is
     * missing.
     */
    private int billId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        Init();
        BindData();
    }

    private void Init() {
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
        ll_BillDetail = (LinearLayout) findViewById(R.id.ll_BillDetail);
        ll_type4 = (LinearLayout) findViewById(R.id.ll_type4);
        tv_Bill_Name = (TextView) findViewById(R.id.tv_Bill_Name);
        tv_Bill_Date = (TextView) findViewById(R.id.tv_Bill_Date);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_account = (TextView) findViewById(R.id.tv_account);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);

        billId = getIntent().getIntExtra("BillId",0);

        tools = new Tools_2();
        dal_bill = new DB.Bill(this);
        dal_landlord = new LandLord(this);
        bill = dal_bill.GetBill(billId);
        // The landlord record is looked up by the bill's customerId, so the bill must be loaded
        // before this line.
        landlord = dal_landlord.GetLandLord(bill.customerId);

        userService = new UserService();
        landLordService = new LandLordService();
        onclickListenner = new OnclickListenner();

        actionbar_back.setOnClickListener(onclickListenner);
        iv_refresh.setOnClickListener(onclickListenner);
    }

    private void BindData() {
        // The operation is logged on every BindData call, so each refresh logs it again.
        userService.AddOperation("查看账单", "查看账单明细");
        tv_Bill_Name.setText(landlord.house_name + landlord.room_name);
        tv_Bill_Date.setText(DB_Helper.getStringDate(bill.rent_start,"yyyy年MM月dd日") + " - " + DB_Helper.getStringDate(bill.rent_end,"yyyy年MM月dd日"));
        tv_remark.setText(bill.remark);
        tv_account.setText(bill.account);

        // An empty remark hides the remark section; remark must not be null, since equals is
        // called on it.
        if(bill.remark.equals("")){
            ll_remark.setVisibility(View.GONE);
        }

        tv_account.setFocusableInTouchMode(true);
        // Makes the account text selectable so the user can copy it.
        tv_account.setTextIsSelectable(true);
        //账单
        BindDetail("应缴租金",bill.rent,"",false, false);

        // An empty detail string means no breakdown has been stored yet, and only then is the
        // network consulted.
        if(bill.detail.equals("")) {
            if (!tools.NetWork()) {
                Tools_2.Toast_S(this, "当前无网络连接.");
                // Without a connection only the total row is added under the rent row, and the
                // refresh icon stays hidden.
                BindDetail("账单金额", bill.total, "#FFA500", true, false);
            } else {
                // The result comes back through onBillDetailSuccess or onBillDetailFailure below.
                landLordService.GetBillDetail(billId, this);
            }
        }else{
            LoadDetail(bill.detail);
        }
    }

    @Override
    public void onBillDetailSuccess(String json) {
        LoadDetail(json);
    }

    @Override
    public void onBillDetailFailure(String err) {
        // The refresh icon is shown only after a failed request; its handler clears the rows
        // before rebinding so they are not duplicated.
        iv_refresh.setVisibility(View.VISIBLE);
        BindDetail("账单金额", bill.total, "#FFA500", true, false);
        Tools_2.Toast_S(this,"访问服务器失败,请检查您的网络设置.");
    }

    /**
     * Expects a JSON array of objects with Key, Value and Type. The first pass adds types 1 and 2
     * as given and type 3 negated to the main list, then adds the total row. The second pass adds
     * type 4 rows to ll_type4, and other types are skipped. If a field read throws, the catch ends
     * the method: rows already added stay on screen and the bill is not saved.
     */
    private void LoadDetail(String json){
        List<JSONObject> lst = JsonHelp.JsonArray(json);
        try {
            for (int i = 0; i < lst.size(); i++) {
                String Key = lst.get(i).getString("Key");
                double Value = lst.get(i).getDouble("Value");
                String Type = lst.get(i).getString("Type");

                String tvColor = "";
                // Negative values are colored orange here; BindDetail also colors negative
                // non-total rows on its own.
                if (Value < 0) {
                    tvColor = "#FFA500";
                }

                if (Type.equals("1")) {
                    BindDetail(Key,Value,tvColor, false, false);
                } else if (Type.equals("2")) {
                    BindDetail(Key, Value, tvColor, false, false);
                } else if (Type.equals("3")) {
                    // Type 3 amounts are shown with the sign flipped, so a Value of 50 is passed
                    // as -50 and appears as "-50.00" in orange.
                    BindDetail(Key, -Value, tvColor, false, false);
                }
            }
            // The total comes from the stored bill, not from summing the rows above.
            BindDetail("账单金额", bill.total, "#FFA500", true, false);
            // A second pass over the same list places the type 4 rows after the total.
            for (int i = 0; i < lst.size(); i++) {
                String Key = lst.get(i).getString("Key");
                double Value = lst.get(i).getDouble("Value");
                String Type = lst.get(i).getString("Type");

                String tvColor = "";
                if (Value < 0) {
                    tvColor = "#FFA500";
                }

                if (Type.equals("4")) {
                    BindDetail(Key, Value, tvColor, false, true);
                }
            }
            landLordService.GetBindLandLord(true, false);
            // Saving status 3 together with the JSON makes the next BindData render the stored
            // detail without a request, and BillList shows such bills in gray.
            bill.status = 3;
            bill.detail = json;
            dal_bill.UpdateBill(bill);
            iv_refresh.setVisibility(View.GONE);
        }catch (Exception e){

        }
    }

    /**
     * Builds one row 30dp high with 35dp side margins, with the label and amount splitting the
     * width 8 to 5. A total gets a "￥" prefix. Any other non-negative value gets "+", so 12.5
     * shows as "+12.50". A negative value keeps its minus sign and turns both texts orange. Rows
     * with isOtherMoney go into ll_type4; all others go into ll_BillDetail.
     */
    private void BindDetail(String Key,double Value,String tvColor,boolean istotal,boolean isOtherMoney){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools_2.dipTopx(this, 30));
        lp.leftMargin = Tools_2.dipTopx(this, 35);
        lp.rightMargin = Tools_2.dipTopx(this, 35);

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(lp);

        LinearLayout.LayoutParams left_lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        left_lp.weight = 8;
        TextView left_tv = new TextView(this);
        left_tv.setText(Key);
        left_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        left_tv.setTextSize(16);
        if(tvColor.length() > 0) {
            left_tv.setTextColor(Color.parseColor(tvColor));
        }
        left_tv.setLayoutParams(left_lp);

        LinearLayout.LayoutParams right_lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        right_lp.weight = 5;
        TextView right_tv = new TextView(this);
        right_tv.setText(StringHelp.DoubleFormat(Value, "0.00"));
        right_tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        right_tv.setTextSize(16);
        if(tvColor.length() > 0) {
            right_tv.setTextColor(Color.parseColor(tvColor));
        }
        right_tv.setLayoutParams(right_lp);

        if(istotal){
            right_tv.setText("￥" + StringHelp.DoubleFormat(Value, "0.00"));
        }else {
            if (Value >= 0) {
                right_tv.setText("+" + StringHelp.DoubleFormat(Value, "0.00"));
            } else {
                right_tv.setText(StringHelp.DoubleFormat(Value, "0.00"));
                right_tv.setTextColor(Color.parseColor("#FFA500"));
                left_tv.setTextColor(Color.parseColor("#FFA500"));
            }
        }

        ll.addView(left_tv);
        ll.addView(right_tv);

        if(isOtherMoney) {
            // Extra-money rows overwrite the signed text with the bare number but keep any orange
            // color set above for a negative value.
            right_tv.setText(StringHelp.DoubleFormat(Value, "0.00"));
            ll_type4.addView(ll);
        }else {
            ll_BillDetail.addView(ll);
        }
    }

    private class OnclickListenner implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.actionbar_back:
                    finish();
                    break;
                case R.id.iv_refresh:
                    // The failed load's rows go before BindData adds them again.
                    ll_BillDetail.removeAllViews();
                    ll_type4.removeAllViews();
                    BindData();
                    break;
            }
        }
    }
}
