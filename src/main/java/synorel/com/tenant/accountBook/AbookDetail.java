/*
 * Shows one account type's figures for one month, taken from the serialized AccountBookInfo in the
 * "info" extra, and lists that type's entries for the month below. init fills the header from the
 * info and its AccountTypeInfo. initLvData then queries the entries by the info's year, month and
 * type ID, so init must run first.
 */
package synorel.com.tenant.accountBook;

import DB.AccountBook;

import Model.AccountBookInfo;
import Model.AccountTypeInfo;

import Tools.StringHelp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import synorel.com.tenant.Adapter.AbookDetailAdapter;
import synorel.com.tenant.R;

import java.util.List;

public class AbookDetail extends Activity implements View.OnClickListener {
    private LinearLayout actionbar_back;
    private ImageView iv_icon;
    private TextView tv_name,tv_percent,tv_account,tv_date;
    private LinearLayout ll_progress;
    private AccountBook accountBook;
    private ListView lv_all_deatil;
    private AbookDetailAdapter dAdapter;
    private AccountBookInfo info;
    private AccountTypeInfo tinfo;
    private List<AccountBookInfo> dtInfolist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_detail);
        init();
        initLvData();
    }
    private void init(){
        actionbar_back = (LinearLayout)findViewById(R.id.actionbar_back);
        iv_icon = (ImageView)findViewById(R.id.iv_icon);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_percent = (TextView)findViewById(R.id.tv_percent);
        tv_account = (TextView)findViewById(R.id.tv_account);
        tv_date = (TextView)findViewById(R.id.tv_date);
        ll_progress = (LinearLayout)findViewById(R.id.ll_progress);
        lv_all_deatil = (ListView)findViewById(R.id.lv_all_deatil);

        actionbar_back.setOnClickListener(this);
        accountBook = new AccountBook(this);
        // The "info" extra and its AccountTypeInfo must both be present; if either is null, the
        // calls below throw. AbookHistory supplies the extra from its grouped list.
        info =(AccountBookInfo) getIntent().getSerializableExtra("info");
        tinfo = info.getAccountTypeInfo();
        iv_icon.setImageResource(tinfo.getImageSelectId());
        tv_name.setText(tinfo.getTypeName());
        tv_percent.setText(info.getPercent()+"%");
        // Book type 0 is shown as an expense, with a minus sign and the expense bar. Any other
        // value counts as income, with a plus sign and the income bar.
        if(tinfo.getBookType() == 0)
        tv_account.setText("-"+ StringHelp.DoubleFormat(info.getAccount(),"0.00"));
        else
        tv_account.setText("+"+ StringHelp.DoubleFormat(info.getAccount(),"0.00"));
        // The month is appended unpadded, so month 3 shows as "3", not "03".
        tv_date.setText(info.getBookYear()+"-"+info.getBookMonth());

        if(tinfo.getBookType() == 0){
            ll_progress.setBackgroundResource(R.drawable.progress_expend);
        }else{
            ll_progress.setBackgroundResource(R.drawable.progress_income);
        }
        // The bar is 2.5 pixels per percent and 10 pixels high, truncated to int: 40% gives 100
        // px, and 33.3% gives 83 px.
        ll_progress.setLayoutParams(new LinearLayout.LayoutParams((int)(info.getPercent()*2.5),10));
    }
    private void initLvData(){
        dtInfolist = accountBook.getDeatilInfoByType(info.getBookYear(),info.getBookMonth(),tinfo.getAccountBookTypeID());
        dAdapter = new AbookDetailAdapter(this,dtInfolist,tinfo);
        lv_all_deatil.setAdapter(dAdapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            default:
        }
    }
}
