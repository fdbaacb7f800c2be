/*
 * Shows one month of entries in two switchable lists: lv_all groups the month's entries into an
 * income section and an expense section, and lv_detail groups them by day. curentYear and
 * curentMonth come from the "info" extra or from today. initSource rebuilds both data lists and
 * the header totals whenever the month changes, the screen restarts or a delete succeeds. isDetail
 * records which list is visible; updateAdapter refreshes only that list's adapter, and the
 * item-click handler reads from it. onCreate runs init before initSource, which needs accountBook
 * and the month, and initSource before initLvData, which hands the lists to the adapters.
 */
package synorel.com.tenant.accountBook;

import Common.Tools_2;

import CustomControls.SegmentView;
import CustomControls.SwipeListView;

import DB.AccountBook;

import Model.AccountBookInfo;

import Server.RestApi.AccountBookApi;
import Server.RestApi.CallBack.accountBook.AbookDeleteCallBack;
import Server.WebService.UserService;

import Tools.DateHelp;
import Tools.StringHelp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.Adapter.AbookHistoryAllAdapter;
import synorel.com.tenant.Adapter.AbookHistoryDetailAdapter;
import synorel.com.tenant.Adapter.ClickInterface.IHistoryAdapterEvent;
import synorel.com.tenant.Adapter.ClickInterface.MyItemClickListener;
import synorel.com.tenant.Holder.AccoutTypeHolder;
import synorel.com.tenant.R;

import java.util.ArrayList;
import java.util.List;

public class AbookHistory extends FragmentActivity implements View.OnClickListener,MyItemClickListener,IHistoryAdapterEvent,AdapterView.OnItemClickListener{
    private AccountBook accountBook;
    private TextView tv_compare,tv_record;
    private TextView tv_year;
    private LinearLayout actionbar_back,btn_left,btn_right;
    private SegmentView sv_history;                  //分段控件
    private SwipeListView lv_all,lv_detail;
    private AbookHistoryAllAdapter hBAllAdapter;
    private AbookHistoryDetailAdapter hBDetailAdapter;
    private List<AccountBookInfo> currentLists,allLists,detialLists; //用于存放所有数据源
    private AccountBookInfo currentInfo;
    private int curentYear,curentMonth,curentDay;
    private TextView tv_total_expend,tv_total_income,tv_total_surplus;
    /**
     * True while lv_detail is visible. It starts false, so the grouped lv_all list shows first.
     */
    private boolean isDetail;
    private AccountBookApi abookapi;
    private  Tools_2 tools;
    private ProgressDialog progressDialog;
    private UserService userService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_history);
        init();
        initSvData();
        initSource();
        initLvData();
    }
    private void init(){
        actionbar_back = (LinearLayout)findViewById(R.id.actionbar_back);
        btn_left = (LinearLayout)findViewById(R.id.btn_left);
        btn_right = (LinearLayout)findViewById(R.id.btn_right);
        tv_year = (TextView)findViewById(R.id.tv_year);
        tv_total_expend = (TextView)findViewById(R.id.tv_total_expend);
        tv_total_income = (TextView)findViewById(R.id.tv_total_income);
        tv_total_surplus = (TextView)findViewById(R.id.tv_total_surplus);
        tv_compare = (TextView)findViewById(R.id.tv_compare);
        sv_history = (SegmentView)findViewById(R.id.sv_history);
        lv_all = (SwipeListView)findViewById(R.id.lv_all);
        lv_detail = (SwipeListView)findViewById(R.id.lv_detail);
        tv_record = (TextView)findViewById(R.id.tv_record);
        lv_all.setEmptyView(findViewById(R.id.iv_noRecord));
        lv_detail.setEmptyView(findViewById(R.id.iv_noRecord));
        actionbar_back.setOnClickListener(this);
        tv_compare.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        lv_all.setOnItemClickListener(this);
        lv_detail.setOnItemClickListener(this);
        isDetail = false;
        // AbookComp sends a month row here, and only its year and month are used. Without the
        // extra, the screen opens on the current month.
        AccountBookInfo info =(AccountBookInfo)getIntent().getSerializableExtra("info");
        if(info!=null){
            curentYear = info.getBookYear();
            curentMonth = info.getBookMonth();
            Log.e("enter history",info.getBookYear()+" "+info.getBookMonth());
        }
        else {
            curentYear = DateHelp.getCurrentYear();
            curentMonth = DateHelp.getCurrentMonth();
        }
        accountBook = new AccountBook(this);
        abookapi = new AccountBookApi();
        tools = new Tools_2();
        progressDialog = new ProgressDialog(this);
        userService = new UserService();
    }
    private void initSvData(){
        sv_history.setSegmentText(this, "明细", "统计", 1);
        sv_history.setSegmentTextSize(22);
    }
    private void initLvData(){ //加载ListView数据
        hBAllAdapter = new AbookHistoryAllAdapter(this,this);
        hBAllAdapter.setData(allLists);
        lv_all.setAdapter(hBAllAdapter);
        hBDetailAdapter = new AbookHistoryDetailAdapter(this,this);
        hBDetailAdapter.setData(detialLists);
        lv_detail.setAdapter(hBDetailAdapter);
        // Both lists share the iv_noRecord empty view, and only their visibility decides which one
        // the user sees.
        lv_detail.setVisibility(View.INVISIBLE);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        initSource();
        updateAdapter();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.btn_left:
                // updateDate must run before initSource, which reads the shifted year and month.
                updateDate(0);
                initSource();
                updateAdapter();
                break;
            case R.id.btn_right:
                updateDate(1);
                initSource();
                updateAdapter();
                break;
            case R.id.tv_compare:
                // The comparison screen opens on this screen's year, not today's.
                intent = new Intent(this,AbookComp.class);
                intent.putExtra("year",curentYear);
                break;
            case R.id.tv_record:
                intent = new Intent(this,AbookSingle.class);
                break;
            default:
        }
        if(intent != null)
            startActivity(intent);
    }

    @Override
    public void onItemClick(View view, int position, AccoutTypeHolder holder) {

    }

    @Override
    public void deleteClick(final int bookId) {
        // checkNetWork only shows a toast; it does not stop the delete request from being sent.
        checkNetWork();
        userService.AddOperation("记账本","删除记账本流水 ID为"+bookId);
        progressDialog.setMessage("删除中...");
        progressDialog.show();
        abookapi.deleteAbook(bookId, new AbookDeleteCallBack() {
            @Override
            public void onDeleteSuccess() {
                progressDialog.dismiss();
                // The local row is removed only after the server reports success. If the local
                // delete affects no row, the lists are not rebuilt and no message is shown.
                if(accountBook.deleteBokInfoByid(bookId)>0) {
                    initSource();
                    updateAdapter();
                    Tools_2.Toast_S(getBaseContext(),"删除成功");
                }
            }
            @Override
            public void onDeleteFailure() {
                progressDialog.dismiss();
                Tools_2.Toast_S(getBaseContext(),"删除失败");
            }
        });
    }
    @Override
    public void onItemClick(int tag, int position) {
        if(position == 0){
            if(!isDetail){
                isDetail = true;
                lv_detail.setVisibility(View.VISIBLE);
                lv_all.setVisibility(View.INVISIBLE);
            }
        }else{
            if(isDetail){
                isDetail = false;
                lv_all.setVisibility(View.VISIBLE);
                lv_detail.setVisibility(View.INVISIBLE);
            }
        }
        updateAdapter();
    }
    private void updateAdapter(){
        if(isDetail){
            hBDetailAdapter.setData(detialLists);
            hBDetailAdapter.notifyDataSetChanged();
        }else{
            hBAllAdapter.setData(allLists);
            hBAllAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Rebuilds both lists even though only one is visible, so a later segment switch finds current
     * data. The totals use the same year and month, and parseDouble throws if a stored total is
     * not numeric.
     */
    private void initSource(){    //初始化所有数据源
        loadAll();
        loadDetial();
        tv_year.setText(curentYear+"年"+curentMonth+"月");
        AccountBookInfo info = accountBook.getBanlanceByCurrentByMonth(curentYear,curentMonth);
        tv_total_expend.setText(StringHelp.DoubleFormat(Double.parseDouble(info.getExpend()),"0.00"));
        tv_total_income.setText(StringHelp.DoubleFormat(Double.parseDouble(info.getIncome()),"0.00"));
        tv_total_surplus.setText(StringHelp.DoubleFormat(Double.parseDouble(info.getSurlpus()),"0.00"));
    }
    private void loadDetial(){
        // Makes one row per day returned for the month, each carrying that day's entries in
        // bookLists along with the day's createTime. curentDay ends up holding the last day
        // processed.
        detialLists = new ArrayList<AccountBookInfo>();
        List<AccountBookInfo> tempDays = accountBook.getAllYearMonthDay(curentYear,curentMonth);
        for(AccountBookInfo dayinfo : tempDays){
            AccountBookInfo tempinfo = new AccountBookInfo();
            curentDay = dayinfo.getBookDay();
            tempinfo.setBookDay(curentDay);
            tempinfo.setCreateTime(dayinfo.getCreateTime());
            tempinfo.setBookLists(accountBook.getAllBookInfoByDay(curentYear,curentMonth,curentDay));
            detialLists.add(tempinfo);
        }
    }
    private void loadAll(){
        allLists = new ArrayList<AccountBookInfo>();
        // The createTime field of each group row holds its section label rather than a time. Type
        // 1 fetches income and type 0 fetches expense, matching AbookDetail's sign rule. Income is
        // added first, so it sits above expense. An empty section is left out, so a month with no
        // entries yields an empty list and shows the empty view.
        AccountBookInfo incomeGroup = new AccountBookInfo();
        incomeGroup.setCreateTime("收入类型");
        AccountBookInfo expendGroup = new AccountBookInfo();
        expendGroup.setCreateTime("支出类型");
        incomeGroup.setBookLists(accountBook.getAllBookInfoByType(1,curentYear,curentMonth));
        expendGroup.setBookLists(accountBook.getAllBookInfoByType(0,curentYear,curentMonth));
        if(incomeGroup.getBookLists().size()!=0) allLists.add(incomeGroup);
        if(expendGroup.getBookLists().size()!=0) allLists.add(expendGroup);
    }
    private void updateDate(int flag){
        // Flag 0 steps one month back and any other value steps one month forward, carrying across
        // the year. Going back from month 1 gives month 12 of the previous year; going forward
        // from month 12 gives month 1 of the next.
        if(flag == 0){
            if(curentMonth == 1){
                curentYear--;
                curentMonth = 12;
            }else
                curentMonth--;
        }else{
            if(curentMonth == 12){
                curentYear++;
                curentMonth = 1;
            }else
                curentMonth++;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountBookInfo _info;
        // The item is read from whichever adapter is visible, so isDetail must match the list that
        // was tapped.
        if(isDetail){
            _info = (AccountBookInfo)hBDetailAdapter.getItem(position);
        }
        else{
            _info = (AccountBookInfo)hBAllAdapter.getItem(position);
        }
        Bundle bundle = new Bundle();
        Intent _intent;
        if(isDetail) {
            // In the per-day list, the tapped item goes to AbookSingle with "isupdate" set to
            // true. In the grouped list it goes to AbookDetail, which needs an info carrying an
            // AccountTypeInfo.
            _intent = new Intent(this,AbookSingle.class);
            _intent.putExtra("isupdate",true);
        }
        else {
            _intent = new Intent(this,AbookDetail.class);
        }
        bundle.putSerializable("info",_info);
        _intent.putExtras(bundle);
        startActivity(_intent);
    }
    private void checkNetWork() {
        if (!tools.NetWork()) {
            Tools_2.Toast_S(this,"当前无网络连接.");
        }
    }
}
