/*
 * Implements an Android screen for entering or editing one account book entry: an amount typed on
 * a custom keyboard, a type picked from a five-column grid of expense or income types, a date and
 * an optional remark. onCreate wires the views and reads the optional entry passed in the intent;
 * the type lists are then loaded from the local AccountBook database, and each list ends with an
 * add item. Every change (saving an entry, adding, renaming or deleting a type) is first sent
 * through AccountBookApi. The local database and the in-memory lists only change inside that
 * call's success callback. The shared fields currentType, isExpend and currentLists tie the
 * segment switch, the grid and the save path together.
 */
package synorel.com.tenant.accountBook;

import Common.Tools_2;

import CustomControls.KeyboardView;
import CustomControls.MaxLengthWatcher;
import CustomControls.SegmentView;

import DB.AccountBook;

import Model.AccountBookInfo;
import Model.AccountTypeInfo;

import Server.RestApi.AccountBookApi;
import Server.RestApi.CallBack.accountBook.AbookAddCallBack;
import Server.RestApi.CallBack.accountBook.AbookAddTypeCallBack;
import Server.RestApi.CallBack.accountBook.AbookDeleteTypeCallBack;
import Server.RestApi.CallBack.accountBook.AbookUpdateCallBack;
import Server.RestApi.CallBack.accountBook.AbookUpdateTypeCallBack;
import Server.WebService.UserService;

import Tools.StringHelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import synorel.com.tenant.Adapter.AccoutTypeAdapter;
import synorel.com.tenant.Adapter.ClickInterface.MyItemClickListener;
import synorel.com.tenant.Adapter.ClickInterface.MyItemLongClickListener;
import synorel.com.tenant.Holder.AccoutTypeHolder;
import synorel.com.tenant.R;

import java.util.Calendar;
import java.util.List;

/**
 * Serves as click listener for the date, remark and cancel views and as item and long-click
 * listener for the type grid adapter. onItemClick(int,int) handles two tags: tag 0 switches
 * between the expense and income lists, and tag 1 triggers a save.
 */
public class AbookSingle extends Activity implements View.OnClickListener,MyItemClickListener,MyItemLongClickListener {

    private SegmentView st_view;
    private RecyclerView rv_account_type;
    private ImageView iv_cancel;
    private TextView tv_date,btn_remark,tv_accountNum;
    //当前选择的类型 ,当前选择的时间 ,当前选择的备注
    private int currentType,currentYear,currentMonth,currentDay;
    /**
     * currentTime is the yyyy-MM-dd string sent with an entry. currentRemark starts empty and is
     * only replaced when the remark dialog is confirmed.
     */
    private String currentTime,currentRemark;
    private KeyboardView keyboardView;
    /**
     * isExpend tells which list is shown (true means expense, bookType 0). isUpdate makes saveType
     * update rather than add, and it is cleared after an update that keeps the screen open.
     * isFrist lets setState pick the first type only once.
     */
    private boolean isExpend,isUpdate,isFrist=true;
    /**
     * Holds the initial date. The date picker is always seeded from it, because picking a date
     * only updates the label and the current* fields, not this calendar.
     */
    private Calendar c;
    /**
     * expendLists and incomeLists are built once in initType, and each ends with the add item.
     * currentLists is a reference to whichever one is shown, so changes made through it change
     * that list.
     */
    private List<AccountTypeInfo> incomeLists,expendLists,currentLists;
    /**
     * Entry passed in the intent under "info", or null for a new entry. tinfo is its type and is
     * used to preselect the segment and the grid item.
     */
    private AccountBookInfo globalinfo;
    private AccountTypeInfo tinfo;
    private AccountBook accountBook;
    private AccoutTypeAdapter mAdapter;

    private ProgressDialog progressDialog;
    private UserService userService;
    private AccountBookApi abookApi;
    private Tools_2 tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_single);
        init();
        initDate();
        initType();
        initKeyBoard();
    }

    /**
     * Shows the passed entry's remark and amount and starts the segment on its book type (0
     * expense, 1 income), otherwise on 0. isExpend starts true here and is corrected in initType
     * for income entries.
     */
    private void init() {
        st_view=(SegmentView)findViewById(R.id.st_btn);
        iv_cancel=(ImageView)findViewById(R.id.iv_cancel);
        tv_accountNum=(TextView)findViewById(R.id.tv_accout_num);
        rv_account_type=(RecyclerView)findViewById(R.id.rv_account_type);
        tv_date=(TextView)findViewById(R.id.tv_date);
        btn_remark=(TextView)findViewById(R.id.btn_remark);
        keyboardView=(KeyboardView)findViewById(R.id.keyboard_view);
        tv_date.setOnClickListener(this);
        btn_remark.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        isExpend=true;
        accountBook=new AccountBook(this);
        userService=new UserService();
        abookApi=new AccountBookApi();
        tools=new Tools_2();
        progressDialog=new ProgressDialog(this);
        Intent intent=getIntent();
        // A missing "isupdate" extra defaults to false, so the screen adds a new entry unless the
        // caller asks for an update.
        isUpdate=intent.getBooleanExtra("isupdate",false);
        currentRemark="";
        globalinfo=(AccountBookInfo)intent.getSerializableExtra("info");
        if (globalinfo!=null){
            currentRemark=globalinfo.getRemake();
            tinfo=globalinfo.getAccountTypeInfo();
            // The amount is shown with the "0.00" pattern, and saveType treats exactly the text
            // "0.00" as no amount entered.
            tv_accountNum.setText(StringHelp.DoubleFormat(globalinfo.getAccount(),"0.00"));
            st_view.setSegmentText(this,"支出","收入",tinfo.getBookType());
        }else {
            st_view.setSegmentText(this,"支出","收入",0);
        }
    }

    /**
     * Each list gets a trailing add item (label 添加, image "Add"). onItemClick(View,...) recognises
     * it by that label, and by its being the last position.
     */
    private void initType() {
        //支出
        expendLists =accountBook.getAccountTypeBybookType(0);
        AccountTypeInfo expendAddItem=new AccountTypeInfo();
        expendAddItem.setTypeName("添加");
        expendAddItem.setImageName("Add");
        expendAddItem.setBookType(0);
        expendLists.add(expendAddItem);
        //收入
        incomeLists =accountBook.getAccountTypeBybookType(1);
        AccountTypeInfo incomeAddItem=new AccountTypeInfo();
        incomeAddItem.setTypeName("添加");
        incomeAddItem.setImageName("Add");
        incomeAddItem.setBookType(1);
        incomeLists.add(incomeAddItem);
        //当前默认支出
        currentLists= expendLists;
        // When editing an income entry the grid starts on the income list. tinfo is only read here
        // when globalinfo is set.
        if (globalinfo!=null&&tinfo.getBookType()==1){
            currentLists=incomeLists;
            isExpend=false;
        }
        // Runs before the adapter exists and marks the initial choice: in update mode the edited
        // entry's type, otherwise the first item of the list.
        setState(false);
        // Five columns per row in the type grid.
        rv_account_type.setLayoutManager(new GridLayoutManager(this,5));
        mAdapter=new AccoutTypeAdapter(this);
        mAdapter.setAdapter(currentLists);
        rv_account_type.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
    }


    /**
     * The stored month is 1-based while Calendar.MONTH is 0-based, hence the -1 here and the +1
     * when formatting below.
     */
    private void initDate() {
        c=Calendar.getInstance();
        if (globalinfo!=null){
            c.set(Calendar.YEAR,globalinfo.getBookYear());
            c.set(Calendar.MONTH,globalinfo.getBookMonth()-1);
            c.set(Calendar.DAY_OF_MONTH,globalinfo.getBookDay());
        }
        // Formatting goes through checkDate, which also fills currentYear/Month/Day and
        // currentTime. A save without opening the picker therefore still carries this date.
        tv_date.setText(checkDate(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH)));
    }

    private void initKeyBoard() {
        keyboardView.setEditText(this,tv_accountNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_date:
                // DatePicker months are 0-based, so monthOfYear+1 is handed to checkDate, which
                // then updates both the label and the saved date fields.
                DatePickerDialog datePicker=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tv_date.setText(checkDate(year,monthOfYear+1,dayOfMonth));
                    }
                },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
                break;
            case R.id.iv_cancel:
                this.finish();
                break;
            case R.id.btn_remark:
                creatRemarkAlert();
                Tools_2.softkey(getBaseContext());
                break;
        }
    }

    /**
     * The dialog is prefilled with the current remark, cursor at its end, and MaxLengthWatcher is
     * attached with 15. Only the positive button writes back to currentRemark; cancelling leaves
     * it unchanged.
     */
    private void creatRemarkAlert() {
        final EditText ed=new EditText(this);
        ed.setText(currentRemark);
        ed.setSelection(currentRemark.length());
        ed.addTextChangedListener(new MaxLengthWatcher(15,ed));
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("请输入备注");
        builder.setView(ed);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentRemark =ed.getText().toString();
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
    }

    /**
     * Besides returning the label, this stores year, 1-based month and day in the current* fields
     * and builds currentTime, so every date shown is also the date saved. Values below 10 get a
     * leading zero: month 3, day 7 give currentTime year-03-07 and the label 03月07日.
     */
    private String checkDate(int year,int montofYear, int dayOfMonth) {
        currentYear=year;
        currentMonth=montofYear;
        currentDay=dayOfMonth;
        String m=""+montofYear;
        String d=""+dayOfMonth;
        if (montofYear<10){
            m="0"+m;
        }
        if (dayOfMonth<10){
            d="0"+d;
        }
        currentTime=year+"-"+m+"-"+d;
        return m+"月"+d+"日";
    }

    /**
     * With tag 0, position 0 shows expenses and any other position shows income; picking the side
     * already shown only re-selects its first item. With tag 1, position is forwarded to saveType
     * as its flag.
     */
    @Override
    public void onItemClick(int tag,int position) {
        switch (tag){
            case 0:
                // This clears the choice on the list shown before the switch. Outside update mode
                // it selects nothing after its first call, so the selection is made explicitly
                // below.
                setState(false);
                if (position==0){
                    if (!isExpend){
                        currentLists= expendLists;
                        isExpend=true;
                    }
                }else {
                    if (isExpend){
                        currentLists= incomeLists;
                        isExpend=false;
                    }
                }
                // After each switch the first item of the shown list becomes the chosen type, also
                // in update mode. The adapter is given the list again because currentLists may now
                // point to the other list.
                AccountTypeInfo info=currentLists.get(0);
                currentType=info.getAccountBookTypeID();
                info.setIsChoose(true);
                mAdapter.setAdapter(currentLists);
                mAdapter.notifyDataSetChanged();
                break;
            case 1:
                saveType(position);
                break;
        }
    }

    /**
     * Checks in this order: a type is chosen (currentType 0 means none), the amount text is not
     * "0.00", and a network is present (checkNetWork shows its own toast). It then builds the
     * entry from the current fields and sends it, and the server answer decides whether the local
     * table is written. A flag of -1 closes the screen after success; any other value clears the
     * amount so another entry can be typed.
     */
    private void saveType(final int flag) {
        if (currentType==0){
            Toast.makeText(this, "请选择记账本类型", Toast.LENGTH_SHORT).show();
        }else if (tv_accountNum.getText().toString().equals("0.00")){
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
        }else if (!checkNetWork()){
            progressDialog.setMessage("保存中...");
            progressDialog.show();
            final AccountBookInfo info=new AccountBookInfo();
            // In update mode the passed entry's id names the row to change. In add mode it is
            // replaced by the server id in onAddAbookSuccess.
            if (globalinfo!=null){
                info.setBookId(globalinfo.getBookId());
            }
            info.setCreateTime(currentTime);
            // The shown text is parsed as the amount, so "12.50" gives 12.5; Double.valueOf throws
            // NumberFormatException for text that is not a number.
            Double account=Double.valueOf(""+tv_accountNum.getText());
            info.setAccount(account);
            info.setRemake(currentRemark);
            info.setAccountBookTypeID(currentType);
            info.setBookYear(currentYear);
            info.setBookMonth(currentMonth);
            info.setBookDay(currentDay);
            if (isUpdate){
                // The operation record is requested before the remote call and independently of
                // its outcome.
                userService.AddOperation("记账本","修改记账本信息 ID"+info.getBookId());
                abookApi.UpdateAbook(info.getBookId(), info.getAccountBookTypeID(), info.getAccount(), info.getRemake(), info.getCreateTime(), new AbookUpdateCallBack() {
                    @Override
                    public void onUPdateSuccess() {
                        // The local row changes only after the server accepted the update. The
                        // progress dialog is dismissed and the toast shown only when the local
                        // update reports a positive row count.
                        if(accountBook.UpdateAccountBook(info)>0){
                            progressDialog.dismiss();
                            if(flag==-1) AbookSingle.this.finish();
                            else {
                                // Clearing isUpdate makes the next save on this screen add a new
                                // entry instead of changing the same one again.
                                isUpdate=false;
                                tv_accountNum.setText("0.00");
                                keyboardView.clean();
                            }
                            Tools_2.Toast_S(getBaseContext(),"修改账本成功");
                        }
                    }

                    @Override
                    public void onUPdateFailure() {
                        progressDialog.dismiss();
                        Tools_2.Toast_S(getBaseContext(),"修改账本信息失败");
                    }
                });
            }else {
                userService.AddOperation("记账本","添加记账本信息 ID"+info.getBookId());
                abookApi.AddNewBook(info.getAccountBookTypeID(), info.getAccount(), info.getRemake(), info.getCreateTime(), new AbookAddCallBack() {
                    @Override
                    public void onAddAbookSuccess(int Id) {
                        // The server-assigned id becomes the local row id, so both stores use the
                        // same id.
                        info.setBookId(Id);
                        if (accountBook.InsertAccountBook(info)>0){
                            progressDialog.dismiss();
                            if(flag==-1) AbookSingle.this.finish();
                            else {
                                tv_accountNum.setText("0.00");
                                keyboardView.clean();
                            }
                            Tools_2.Toast_S(getBaseContext(),"保存成功");
                        }
                    }

                    @Override
                    public void onAddAbookFailure() {
                        progressDialog.dismiss();
                        Tools_2.Toast_S(getBaseContext(),"保存失败");
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, AccoutTypeHolder holder) {
        AccountTypeInfo info=(AccountTypeInfo)mAdapter.getItem(position);
        if (position!=currentLists.size()-1){
            currentType=info.getAccountBookTypeID();
            setState(true);
            info.setIsChoose(true);
        }
        mAdapter.notifyDataSetChanged();
        if (holder.tv.getText().toString().equals("添加")){
            creatTypeAlert(position);
            Tools_2.softkey(getBaseContext());
        }
    }

    /**
     * The new type id is one more than the largest local id (largest 12 gives 13), and that same
     * id is sent to the server. An empty name or a missing network does nothing beyond the toast.
     * isExpend is read when the callback runs, to pick the list, the image name Custom or
     * CustomIn, and bookType 0 or 1.
     */
    private void creatTypeAlert(final int position) {
        final EditText ed=new EditText(this);
        ed.addTextChangedListener(new MaxLengthWatcher(4,ed));
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("请输入类型");
        builder.setView(ed);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!checkNetWork()&&!ed.getText().toString().equals("")){
                    progressDialog.setMessage("添加中...");
                    progressDialog.show();
                    final AccountTypeInfo info=new AccountTypeInfo();
                    info.setTypeName(ed.getText().toString());
                    final int tempID=accountBook.getMaxBookTypeID()+1;
                    info.setAccountBookTypeID(tempID);
                    userService.AddOperation("记账本","添加记账本类型 ID"+tempID);
                    abookApi.AddNewBookType(isExpend, tempID, info.getImageName(), info.getTypeName(), info.getRemake(), new AbookAddTypeCallBack() {
                        @Override
                        public void onAddAbookTypeSuccess() {
                            if(isExpend){
                                info.setImageName("Custom");
                                info.setBookType(0);
                                // Inserting at position, the add item's index, shifts the add item
                                // one place so it stays last.
                                expendLists.add(position,info);
                                currentLists= expendLists;
                            }else {
                                info.setImageName("CustomIn");
                                info.setBookType(1);
                                incomeLists.add(position,info);
                                currentLists= incomeLists;
                            }
                            // Selecting the new type and showing the toast only happen once the
                            // local insert returns a positive count.
                            if(accountBook.InsertAccountType(info)>0){
                                progressDialog.dismiss();
                                setState(true);
                                currentType=tempID;
                                info.setIsChoose(true);
                                mAdapter.notifyDataSetChanged();
                                Tools_2.Toast_S(getBaseContext(),"新增类型成功");
                            }
                        }

                        @Override
                        public void onAddAbookTypeFailure() {
                            progressDialog.dismiss();
                            Tools_2.Toast_S(getBaseContext(),"新增类型失败");
                        }
                    });
                }
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
    }

    /**
     * Clears the chosen flag on every item of currentLists. With isClick false it picks a default:
     * in update mode the item whose id equals tinfo's id (also setting currentType), otherwise the
     * first item, but only on the first call. With isClick true the caller marks the tapped item
     * itself.
     */
    private void setState(boolean isClick) {
        for (AccountTypeInfo tempinfo:currentLists) {
            tempinfo.setIsChoose(false);
        }
        if (!isClick){
            if (isUpdate){
                for (AccountTypeInfo tempinfo:currentLists) {
                    if (tinfo.getAccountBookTypeID()==tempinfo.getAccountBookTypeID()){
                        tempinfo.setIsChoose(true);
                        currentType=tempinfo.getAccountBookTypeID();
                    }
                }
            }else {
                if (isFrist){
                    AccountTypeInfo info=currentLists.get(0);
                    info.setIsChoose(true);
                    currentType=info.getAccountBookTypeID();
                    isFrist=false;
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {}

    @Override
    public void onItemLongClick(View view, int position, AccoutTypeHolder holder) {
        final AccountTypeInfo typeinfo=(AccountTypeInfo)mAdapter.getItem(position);
        if (typeinfo.isSysType()){
            Tools_2.Toast_S(this,"系统类型无法修改删除");
        }else {
            operation(typeinfo,position);
        }
    }

    /**
     * Index 0 renames and index 1 deletes, and both first need a network. A type with no entries
     * in the local table (count from getAccountBookByTypeId) is deleted at once. A type that has
     * entries goes through deleteAlert, which also removes those entries.
     */
    private void operation(final AccountTypeInfo typeinfo, final int position) {
        final String[] mItems={"修改类型","删除类型"};
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!checkNetWork()){
                    if (i==0){
                        updateType(typeinfo,position);
                        Tools_2.softkey(getBaseContext());
                    }else {
                        int entryCount=accountBook.getAccountBookByTypeId(typeinfo.getAccountBookTypeID());
                        if (entryCount>0){
                            deleteAlert(typeinfo,position);
                        }else {
                            progressDialog.setMessage("删除中...");
                            progressDialog.show();
                            userService.AddOperation("记账本","删除记账本类型 ID"+typeinfo.getAccountBookTypeID());
                            abookApi.DeleteAbookType(typeinfo.getAccountBookTypeID(), new AbookDeleteTypeCallBack() {
                                @Override
                                public void onDeleteTypeSuccess() {
                                    // position indexes the list of the side shown now, so the
                                    // removal targets the item that was long-pressed.
                                    if (isExpend){
                                        expendLists.remove(position);
                                        currentLists= expendLists;
                                    }else {
                                        incomeLists.remove(position);
                                        currentLists= incomeLists;
                                    }
                                    // If the deleted type was the selected one, currentType falls
                                    // back to 0 and saveType asks for a type again.
                                    if (currentType==typeinfo.getAccountBookTypeID()){
                                        currentType=0;
                                    }
                                    if (accountBook.deleteBokTypeByid(typeinfo.getAccountBookTypeID())>0){
                                        progressDialog.dismiss();
                                        mAdapter.notifyDataSetChanged();
                                        Tools_2.Toast_S(getBaseContext(),"删除成功");
                                    }
                                }

                                @Override
                                public void onDeleteTypeFailure() {
                                    progressDialog.dismiss();
                                    Tools_2.Toast_S(getBaseContext(),"删除失败");
                                }
                            });
                        }
                    }
                }
            }
        });
        builder.setPositiveButton("取消",null);
        builder.create().show();
    }

    /**
     * The rename dialog is prefilled with the old name, cursor at its end, and MaxLengthWatcher is
     * attached with 4. After the server accepts, the local row is renamed by id, and the in-memory
     * item at position gets the new name so the grid shows it.
     */
    private void updateType(final AccountTypeInfo typeinfo, final int position) {
        final EditText ed=new EditText(this);
        ed.addTextChangedListener(new MaxLengthWatcher(4,ed));
        ed.setText(typeinfo.getTypeName());
        ed.setSelection(typeinfo.getTypeName().length());
        AlertDialog.Builder updateBuilder=new AlertDialog.Builder(this);
        updateBuilder.setTitle("修改类型");
        updateBuilder.setView(ed);
        updateBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final int tempId=typeinfo.getAccountBookTypeID();
                final String typeName=ed.getText().toString();
                ed.setSelection(typeName.length());
                if (!checkNetWork()){
                    userService.AddOperation("记账本","修改记账本类型 ID"+tempId);
                    progressDialog.setMessage("修改中...");
                    progressDialog.show();
                    abookApi.UpdateAbookType(tempId, typeName, new AbookUpdateTypeCallBack() {
                        @Override
                        public void onUPdateTypeSuccess() {
                            if (accountBook.UpdateAccountType(tempId,typeName)>0){
                                progressDialog.dismiss();
                                if (isExpend){
                                    AccountTypeInfo updateInfo=expendLists.get(position);
                                    updateInfo.setTypeName(typeName);
                                    currentLists= expendLists;
                                }else {
                                    AccountTypeInfo updateInfo=incomeLists.get(position);
                                    updateInfo.setTypeName(typeName);
                                    currentLists= incomeLists;
                                }
                                mAdapter.notifyDataSetChanged();
                                Tools_2.Toast_S(getBaseContext(),"修改成功");
                            }
                        }

                        @Override
                        public void onUPdateTypeFailure() {
                            progressDialog.dismiss();
                            Tools_2.Toast_S(getBaseContext(),"修改失败");
                        }
                    });
                }
            }
        });
        updateBuilder.setNegativeButton("取消",null);
        updateBuilder.create().show();
    }

    /**
     * Confirmation for a type that still has entries; its message warns that the type's entries
     * are deleted with it. On server success the item leaves the shown list, and the local type
     * and its entries are deleted.
     */
    private void deleteAlert(final AccountTypeInfo typeinfo, final int position) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("删除类型会将该类型的流水一起删除");
        builder.setTitle("提示");
        builder.setNeutralButton("确定删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressDialog.setMessage("修改中...");
                progressDialog.show();
                userService.AddOperation("记账本","删除记账本类型 ID"+typeinfo.getAccountBookTypeID());
                abookApi.DeleteAbookType(typeinfo.getAccountBookTypeID(), new AbookDeleteTypeCallBack() {
                    @Override
                    public void onDeleteTypeSuccess() {
                        if (isExpend){
                            expendLists.remove(position);
                            currentLists= expendLists;
                        }else {
                            incomeLists.remove(position);
                            currentLists= incomeLists;
                        }
                        if (currentType==typeinfo.getAccountBookTypeID()){
                            currentType=0;
                        }
                        // The && short-circuits: local entries are only deleted when the type row
                        // delete returns a positive count. The dialog is only dismissed when both
                        // counts are positive.
                        if (accountBook.deleteBokTypeByid(typeinfo.getAccountBookTypeID())>0&&accountBook.deleteBokInfoByTypeid(typeinfo.getAccountBookTypeID())>0){
                            progressDialog.dismiss();
                            mAdapter.notifyDataSetChanged();
                            Tools_2.Toast_S(getBaseContext(),"删除成功");
                        }
                    }

                    @Override
                    public void onDeleteTypeFailure() {
                        progressDialog.dismiss();
                        Tools_2.Toast_S(getBaseContext(),"删除失败");
                    }
                });
            }
        });
        builder.setPositiveButton("取消",null);
        builder.create().show();
    }

    //返回true表示当前无网络
    private boolean checkNetWork(){
        // tools.NetWork() returning false means no connection. Callers go on only when this
        // returns false, and the toast is shown here so they need none of their own.
        boolean noNetwork=false;
        if (!tools.NetWork()){
            noNetwork=true;
            Tools_2.Toast_S(this,"当前无网络连接.");
        }
        return noNetwork;
    }

}
