/*
 * Shows one year of account-book figures month by month, with the year's expense, income and
 * surplus totals above the list. init reads the target year from the "year" extra, falling back to
 * the current year, and initLvData builds the twelve-row list through getCurrLists and binds it to
 * the adapter. The left and right buttons shift curYear by one and rebuild the rows and totals.
 * Tapping a month opens AbookHistory for that month.
 */
package synorel.com.tenant.accountBook;

import DB.AccountBook;

import Model.AccountBookInfo;

import Tools.DateHelp;
import Tools.StringHelp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import synorel.com.tenant.Adapter.AbookCompAdapter;
import synorel.com.tenant.R;

import java.util.ArrayList;
import java.util.List;

public class AbookComp extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private AccountBook accountBook;
    private AbookCompAdapter abookCompAdapter;
    private List<AccountBookInfo> currYearLists;
    private int curYear;
    private TextView tv_year;
    private ListView lv_currYear;
    private TextView tv_total_expend,tv_total_income,tv_total_surplus;
    private LinearLayout actionbar_back,btn_left,btn_right;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_comp);
        init();
        initLvDate();
    }

    private void init(){
        actionbar_back = (LinearLayout)findViewById(R.id.actionbar_back);
        btn_left = (LinearLayout)findViewById(R.id.btn_left);
        btn_right = (LinearLayout)findViewById(R.id.btn_right);
        tv_year = (TextView)findViewById(R.id.tv_year);
        tv_total_expend = (TextView)findViewById(R.id.tv_total_expend);
        tv_total_income = (TextView)findViewById(R.id.tv_total_income);
        tv_total_surplus = (TextView)findViewById(R.id.tv_total_surplus);
        lv_currYear = (ListView)findViewById(R.id.lv_currYear);
        lv_currYear.setEmptyView(findViewById(R.id.tv_empty));
        actionbar_back = (LinearLayout)findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        accountBook = new AccountBook(this);
        // A missing "year" extra reads as 0, which counts as not given. AbookHistory passes its
        // own year here when its compare button is pressed.
        int year = getIntent().getIntExtra("year",0);
        if(year == 0){
            year = DateHelp.getCurrentYear();
        }
        this.curYear = year;
    }
    private void initLvDate(){
        getCurrLists(curYear);
        abookCompAdapter = new AbookCompAdapter(this);
        abookCompAdapter.setAdapter(currYearLists);
        lv_currYear.setAdapter(abookCompAdapter);
        lv_currYear.setOnItemClickListener(this);
    }
    /**
     * Always produces exactly twelve rows, index 0 for January through 11 for December, so a list
     * position maps to month = position + 1. A month with no stored row keeps the "0.00" defaults.
     * If several stored rows report the same month, the last one in the list wins. The parameter
     * shadows the curYear field and the defaults read the field, so every caller passes the field
     * itself.
     */
    private void getCurrLists(int curYear){
        List<AccountBookInfo> tempLists = accountBook.getInfoGroupByYear(curYear);
        currYearLists = new ArrayList<AccountBookInfo>();
        AccountBookInfo monthInfo = null;
        AccountBookInfo storedInfo = null;
        for(int i=1;i<13;i++){
            monthInfo = new AccountBookInfo();
            monthInfo.setBookYear(this.curYear);
            monthInfo.setBookMonth(i);
            monthInfo.setExpend("0.00");
            monthInfo.setIncome("0.00");
            monthInfo.setSurlpus("0.00");
            for(int j=0;j<tempLists.size();j++){
                storedInfo = tempLists.get(j);
                if(i==storedInfo.getBookMonth()){
                    monthInfo.setBookMonth(i);
                    monthInfo.setBookYear(storedInfo.getBookYear());
                    monthInfo.setIncome(storedInfo.getIncome());
                    monthInfo.setExpend(storedInfo.getExpend());
                    monthInfo.setSurlpus(storedInfo.getSurlpus());
                }
            }
            currYearLists.add(monthInfo);
        }
        // The header and the three totals are refreshed here as well, so each year change updates
        // them along with the rows. parseDouble throws if a stored total is not a numeric string.
        tv_year.setText(this.curYear + "年总");

        AccountBookInfo info = accountBook.getBanlanceByCurrentByYear(curYear);
        tv_total_expend.setText(StringHelp.DoubleFormat(Double.parseDouble(info.getExpend()),"0.00"));
        tv_total_income.setText(StringHelp.DoubleFormat(Double.parseDouble(info.getIncome()),"0.00"));
        tv_total_surplus.setText(StringHelp.DoubleFormat(Double.parseDouble(info.getSurlpus()),"0.00"));
    }
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
           case R.id.btn_left:
               // getCurrLists replaces currYearLists with a new ArrayList, so the adapter must be
               // handed the new reference before notifyDataSetChanged, or it keeps drawing the old
               // year.
               curYear--;
               getCurrLists(curYear);
               abookCompAdapter.setAdapter(currYearLists);
               abookCompAdapter.notifyDataSetChanged();
               break;
            case R.id.btn_right:
                curYear++;
                getCurrLists(curYear);
                abookCompAdapter.setAdapter(currYearLists);
                abookCompAdapter.notifyDataSetChanged();
                break;
            default:
        }
        if(intent != null)
            startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list always holds twelve rows, so any tapped position is in range. If an
        // AbookHistory is already in the task, CLEAR_TOP closes the activities above it, including
        // this one, so moving between the two screens does not keep growing the back stack.
        AccountBookInfo info = currYearLists.get(position);
        Intent intent = new Intent(this,AbookHistory.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info",info);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
