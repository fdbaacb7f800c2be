/*
 * Serves as the account book's start screen, showing the current month's income, expense and
 * surplus and listing the month's entries grouped by day. The year and month are fixed from today
 * in init, and showData rebuilds both the day list and the totals. initData binds the first list,
 * and onRestart rebuilds and pushes a new one after returning from the history or record screens.
 */
package synorel.com.tenant.accountBook;

import DB.AccountBook;

import Model.AccountBookInfo;

import Tools.DateHelp;
import Tools.StringHelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import synorel.com.tenant.Adapter.AbookIndexAdapter;
import synorel.com.tenant.R;

import java.util.ArrayList;
import java.util.List;

public class AbookIndex extends Activity implements View.OnClickListener {
    private LinearLayout ll_history,ll_numbg;
    private TextView tv_income,tv_expend,tv_surplus;
    private AccountBook accountBook;
    private Button btn_record;
    private ListView lv_currentBook;
    private ImageView iv_index;
    private AbookIndexAdapter abookIndexAdapter;
    private  int curentYear,curentMonth,curentDay;
    private  List<AccountBookInfo> lists;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_index);
        init();
        initData();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        showData();
        // showData replaces lists with a new ArrayList, so the adapter must be given the new
        // reference before being notified.
        abookIndexAdapter.setData(lists);
        abookIndexAdapter.notifyDataSetChanged();
    }
    private void init(){
        ll_history = (LinearLayout)findViewById(R.id.ll_history);
        ll_numbg = (LinearLayout)findViewById(R.id.ll_numbg);
        tv_income = (TextView)findViewById(R.id.tv_income);
        tv_expend = (TextView)findViewById(R.id.tv_expend);
        tv_surplus = (TextView)findViewById(R.id.tv_surplus);
        btn_record = (Button)findViewById(R.id.btn_record);
        lv_currentBook = (ListView)findViewById(R.id.lv_currentBook);
        lv_currentBook.setEmptyView(findViewById(R.id.iv_noRecord));
        btn_record.setOnClickListener(this);
        ll_history.setOnClickListener(this);
        // Alpha 150 out of 255 leaves the totals background about 59% opaque.
        ll_numbg.getBackground().setAlpha(150);
        curentYear = DateHelp.getCurrentYear();
        curentMonth = DateHelp.getCurrentMonth();
        accountBook = new AccountBook(this);
    }
    private void initData(){
        showData();
        abookIndexAdapter = new AbookIndexAdapter(this);
        abookIndexAdapter.setData(lists);
        lv_currentBook.setAdapter(abookIndexAdapter);
    }
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
           case R.id.ll_history:
               intent = new Intent(this,AbookHistory.class);
               break;
            case R.id.btn_record:
                intent = new Intent(this,AbookSingle.class);
                break;
            default:
        }
        if(intent != null)
            startActivity(intent);
    }

/**
 * Makes one row per day returned for the month, holding that day's entries; unlike AbookHistory's
 * day list, each row also records the month. curentDay is overwritten for each day and ends on the
 * last one. The totals are parsed with parseDouble, which throws if a stored value is not numeric.
 */
private void showData(){
    lists = new ArrayList<AccountBookInfo>();
    List<AccountBookInfo> tempDays = accountBook.getAllYearMonthDay(curentYear,curentMonth);
    for(AccountBookInfo dayinfo : tempDays){
        AccountBookInfo tempinfo = new AccountBookInfo();
        curentDay = dayinfo.getBookDay();
        tempinfo.setBookMonth(curentMonth);
        tempinfo.setBookDay(curentDay);
        tempinfo.setCreateTime(dayinfo.getCreateTime());
        tempinfo.setBookLists(accountBook.getAllBookInfoByDay(curentYear,curentMonth,curentDay));
        lists.add(tempinfo);
    }
    AccountBookInfo accountBookInfo= accountBook.getBanlanceByCurrentByMonth(curentYear,curentMonth);
    tv_surplus.setText(StringHelp.DoubleFormat(Double.parseDouble(accountBookInfo.getSurlpus()),"0.00"));
    tv_income.setText(StringHelp.DoubleFormat(Double.parseDouble(accountBookInfo.getIncome()),"0.00"));
    tv_expend.setText(StringHelp.DoubleFormat(Double.parseDouble(accountBookInfo.getExpend()),"0.00"));
}
}
