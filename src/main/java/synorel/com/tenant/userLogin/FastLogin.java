/*
 * Logs a user in with a one-time code sent to a phone number or an email address, in three chained
 * server calls. GetVerifyCode asks the server to send a code, and onLoginByVerifyCodeSuccess
 * starts a 60-second countdown on the request button. UserVerification sends the account, the code
 * and the stored token; onVerificationSuccess saves the ReSetPassword flag and requests the full
 * profile. onGetUserSuccess writes the profile to the local User and System records, starts the
 * chat connection, push registration and data refreshes, and then opens either Set_Password or
 * Index. The loginDialog field is shared by all three chains and is closed by their callbacks.
 */
package synorel.com.tenant.userLogin;

import Common.ActivityControl;
import Common.Tools_2;

import DB.User;

import SDK.RongIM.Connect;
import SDK.XG_PUSH.MyXG;

import Server.RestApi.AccountBookApi;
import Server.RestApi.CallBack.accountBook.ABookGetCallBack;
import Server.RestApi.CallBack.accountBook.AbookGetTypeCallBack;
import Server.WebService.CallBack.GetUserCallBack;
import Server.WebService.CallBack.LoginByVerifyCodeCallBack;
import Server.WebService.CallBack.VerificationCallBack;
import Server.WebService.LandLordService;
import Server.WebService.UserService;

import Tools.JsonHelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import synorel.com.tenant.Index;
import synorel.com.tenant.R;
import synorel.com.tenant.Set_Password;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Each request made here passes this activity as its callback, so one instance handles the replies
 * of all three request kinds.
 */
public class FastLogin extends Activity implements GetUserCallBack,VerificationCallBack,LoginByVerifyCodeCallBack {
    private LinearLayout actionbar_back;
    private EditText et_User_Name;
    private EditText et_verifycode;
    private Button btn_get_verifyCode;
    private Button btn_User_Login;
    private OnclickListenner onclickListenner;
    private Tools_2 tools;
    private UserService userService;
    private DB.System system_dal;
    private User user_dal;
    /**
     * Created by GetVerifyCode or UserVerification, and may be replaced by the next request.
     * LoadReceiver can also dismiss it.
     */
    ProgressDialog loginDialog;
    private Timer timer; //计时器
    private TimerTask task; //实现定时器的功能
    /**
     * Seconds left on the countdown. Set to 60 by InitTimer and decremented by the handler.
     */
    private int time_count;
    private boolean isForget;
    /**
     * Starts as "N" and is overwritten by each verification reply. A value of "Y" sends a
     * successful login to Set_Password instead of Index.
     */
    private String reSetPassword = "N";
    /**
     * Counts LOAD_ACCOUNT_ACTION broadcasts received while the login would lead to Index.
     * Navigation happens when it reaches 2.
     */
    private int receiverNum;
    private LandLordService landLordService;
    /**
     * Built at field initialisation, so it exists for both the register call in init and the
     * unregister call in onDestroy.
     */
    private LoadReceiver restListReceiver = new LoadReceiver();
    private AccountBookApi abookapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fast_login);

        init();
    }

    /**
     * The TimerTask runs on the timer's thread and only posts a message. The button is changed
     * here on the thread this handler was created on. Trace: time_count 60 shows "(59)" after the
     * first tick. At 2 it shows "(1)". On the next tick it is 1, so the timer is cancelled and the
     * button is restored, about 60 seconds in total.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (time_count > 1) {
                time_count--;
                btn_get_verifyCode.setText("重新获取(" + time_count + ")");
            } else {
                timer.cancel();
                btn_get_verifyCode.setBackground(getResources().getDrawable(R.drawable.button_normal));
                btn_get_verifyCode.setText("获取验证码");
                btn_get_verifyCode.setClickable(true);
            }
        }
    };

    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back:
//返回按钮
                    ActivityControl.Remove("FastLogin");
                    break;
                case R.id.btn_get_verifyCode:
//                    验证码
                    GetVerifyCode();
                    break;
                case R.id.btn_User_Login:
//                    登陆
                    UserVerification();
                    break;
            }
        }
    }

    private void init() {
        ActivityControl.Add("FastLogin", this);
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        et_User_Name = (EditText) findViewById(R.id.et_User_Name);
        et_verifycode = (EditText) findViewById(R.id.et_verifycode);
        btn_get_verifyCode = (Button) findViewById(R.id.btn_get_verifyCode);
        btn_User_Login = (Button) findViewById(R.id.btn_User_Login);
        tools = new Tools_2();
        userService = new UserService();
        system_dal = new DB.System(this);
        user_dal = new User(this);
        landLordService = new LandLordService();
        abookapi = new AccountBookApi();

        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
        btn_get_verifyCode.setOnClickListener(onclickListenner);
        btn_User_Login.setOnClickListener(onclickListenner);

        // A missing network only triggers a warning here. Setup continues, and each request checks
        // again.
        if (!tools.NetWork()) {
            Tools_2.Toast_S(this, "当前无网络连接.");
        }

        Tools_2.softkey(this);

        // Defaults to false when the extra is absent. When true, the login button text changes and
        // a successful login always leads to Set_Password.
        isForget= getIntent().getBooleanExtra("isForget",false);
        if(isForget){
            btn_User_Login.setText("找回密码");
        }

//        广播接收器
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // The receiver reacts only to broadcasts with exactly this action string sent through
        // LocalBroadcastManager.
        intentFilter.addAction("android.com.example.broadcastreceiver.action.LOAD_ACCOUNT_ACTION");
        broadcastManager.registerReceiver(restListReceiver,intentFilter);
    }

    @Override
    public void onGetUserSuccess(String data) {
        // The dialog is dismissed before RESULT is read, so every branch below leaves it closed.
        loginDialog.dismiss();

        String result=JsonHelp.Json(data,"RESULT");
        if(result.equals("SUCCESS")){
            String userid= JsonHelp.Json(data,"UserId");
            String UserCode=JsonHelp.Json(data,"UserCode");
            String PhoneNumber=JsonHelp.Json(data,"PhoneNumber");
            String Email=JsonHelp.Json(data,"Email");
            String QQ=JsonHelp.Json(data,"QQ");
            JsonHelp.Json(data,"CreateTime");
            String NickName=JsonHelp.Json(data,"NickName");
            String Status=JsonHelp.Json(data,"Status");
            String RegisterPath=JsonHelp.Json(data,"RegisterPath");
            String Signature=JsonHelp.Json(data,"Signature");
            String Address=JsonHelp.Json(data,"Address");
//            设置头像
            JsonHelp.Json(data,"IconUpdateTime");
            String ICon=JsonHelp.Json(data,"ICon");
//            更新用户资料
            Model.User user=user_dal.GetUser();
            user.user_id=userid;
            user.user_code=UserCode;
            user.phone_number=PhoneNumber;
            user.email=Email;
            user.qq=QQ;

            user.nick_name=NickName;
            // Status and RegisterPath must be integer strings. Otherwise Integer.parseInt throws a
            // NumberFormatException and none of the updates below run.
            user.status=Integer.parseInt(Status);
            user.register_path=Integer.parseInt(RegisterPath);
            user.signature=Signature;
            user.address=Address;
            user.icon=ICon;

            // This code login path stores an empty password in the local record.
            user.password="";
            Model.System system=system_dal.GetSystem();
            system.login_status=1;

            // UpdateSystem runs first. Because of the short-circuit &&, UpdateUser runs only if
            // UpdateSystem returns 1. Both must return 1 for the login to proceed.
            if(system_dal.UpdateSystem(system)==1&&user_dal.UpdateUser(user)==1){
//                登录成功

                Connect.Init(FastLogin.this);

//                注册信鸽
                MyXG xg=new MyXG(getApplicationContext());
                xg.XG_Register();

                landLordService.GetBindLandLord(true,false);//重新拉去账本列表
                landLordService.GetNoticeListByTenantId();//重新拉取租客通知列表
                landLordService.GetBillByTenantIdAndBillId();//重新拉取账单和已还款信息

                // Account book data and types are requested with callbacks that ignore the result,
                // so navigation does not wait for them.
                abookapi.getAccountBook(new ABookGetCallBack() {
                    @Override
                    public void onGetAbookSuccess() {

                    }

                    @Override
                    public void onGetAbookFailure() {

                    }
                });
                abookapi.getAccontType(new AbookGetTypeCallBack() {
                    @Override
                    public void onGetAbookTypeSuccess() {

                    }

                    @Override
                    public void onGetAbookTypeFailure() {

                    }
                });

                // Tracked activities are cleared before the next screen starts.
                ActivityControl.RemoveAll();
                // The server's "Y" flag or the forgot-password entry opens Set_Password with
                // Update "N". Every other success opens Index with TabIndex 2.
                if(reSetPassword.equals("Y")||isForget){
                    Intent to_set_password = new Intent(this, Set_Password.class);
                    to_set_password.putExtra("Update","N");
                    startActivity(to_set_password);
                }else{
                    Intent to_me = new Intent(this, Index.class);
//        个人中心_租客模式
                    to_me.putExtra("TabIndex",2);
                    startActivity(to_me);
                }
            }else{
//                数据库更新异常需要重新启动 再登录
                Tools_2.Toast_S(this,"登陆时发生异常,请重启租客利器再试.");
            }
        }else if(result.equals("NOTFOUND")){
            // NOTFOUND and every other non-success value show the same message.
            Tools_2.Toast_S(this,"访问服务器异常,请稍后再试");
        }else {
            Tools_2.Toast_S(this,"访问服务器异常,请稍后再试");
        }
    }

    @Override
    public void onGetUserFailure(String message) {
//网络异常
        loginDialog.dismiss();
        Tools_2.Toast_S(this,"访问服务器失败,请检查您的网络设置.");
    }

    @Override
    public void onVerificationSuccess(String data) {
        String result= JsonHelp.Json(data,"RESULT");
        String userid=JsonHelp.Json(data,"USERID");
        // Assigned before RESULT is checked, so even a failed reply overwrites the flag read later
        // by onGetUserSuccess and LoadReceiver.
        reSetPassword=JsonHelp.Json(data,"ReSetPassword");
        if(result.equals("SUCCESS")){
            loginDialog.setMessage("正在拉取个人信息,请稍后.");
            // The dialog stays open with a new message. It is closed in onGetUserSuccess or
            // onGetUserFailure.
            userService.GetUserAllByUserId(userid,this);
        }else if(result.equals("NOTFOUND")){
            loginDialog.dismiss();
            Tools_2.Toast_S(this,"未找到该验证码.");
        }else {
            loginDialog.dismiss();
            Tools_2.Toast_S(this,"访问服务器失败,请检查您的网络设置.");
        }
    }

    @Override
    public void onVerificationFailure(String message) {
        loginDialog.dismiss();
        Tools_2.Toast_S(this,"访问服务器失败,请检查您的网络设置.");
    }

    @Override
    public void onLoginByVerifyCodeSuccess(String data) {
        // The countdown starts only on SUCCESS. On any other reply the button stays clickable, so
        // the user can ask again.
        loginDialog.dismiss();
        String result=JsonHelp.Json(data,"RESULT");
        if(result.equals("SUCCESS")){
//            验证码发送成功 开启倒计时
            InitTimer();
        }else{
            Tools_2.Toast_S(this, "访问服务器失败,请稍后再试.");
        }
    }

    @Override
    public void onLoginByVerifyCodeFailure(String message) {
        loginDialog.dismiss();
        Tools_2.Toast_S(this,"访问服务器失败,请检查您的网络设置.");
    }

    private void GetVerifyCode(){
//        获取验证码

//        验证参数
        if(!tools.NetWork()){
            Tools_2.Toast_S(this,"当前无网络连接.");
            return;
        }

        String userName=et_User_Name.getText().toString();

        // Accepts either format. Input matching neither is rejected before any dialog is shown.
        if(!Tools_2.IsMobilePhoneNumber(userName)&&!Tools_2.isEmail(userName)){
            Tools_2.Toast_S(this, "请输入正确的账号.");
            return;
        }

//        获取验证码
        loginDialog=ProgressDialog.show(this,"处理中","正在请求服务器,请稍后.");
//        构造发送消息
        if(Tools_2.IsMobilePhoneNumber(userName)){
            userService.PhoneLoginByVerifyCode(userName,this);
        }else if(Tools_2.isEmail(userName)){
            userService.EmailLoginByVerifyCode(userName,this);
        }
    }

    private void UserVerification(){
//        验证、登陆

//        参数验证

        if(!tools.NetWork()){
            Tools_2.Toast_S(this,"当前无网络连接.");
            return;
        }

        String userName=et_User_Name.getText().toString();
        String verify_Code=et_verifycode.getText().toString();
        if(!Tools_2.IsMobilePhoneNumber(userName)&&!Tools_2.isEmail(userName)){
            Tools_2.Toast_S(this, "请输入正确的账号.");
            return;
        }

        // Only emptiness is checked. The code's format is left to the server, which answers
        // NOTFOUND for an unknown code.
        if(verify_Code.length()<=0){
            Tools_2.Toast_S(this,"请输入验证码.");
            return;
        }

        // The stored token goes to the server with the account and code, together with fixed
        // string arguments.
        String token=system_dal.GetSystem().token;
        loginDialog=ProgressDialog.show(this,"登陆中","正在登陆,请稍后.");

        if(Tools_2.IsMobilePhoneNumber(userName)){
            userService.PhoneVerification(userName,verify_Code,token,"2","1.2.1",this);
        }else if(Tools_2.isEmail(userName)){
            userService.EmailVerification(userName,verify_Code,token,"2","1.2.1",this);
        }
    }

    //初始化计时器
    private void InitTimer() {
//    禁止点击
        btn_get_verifyCode.setClickable(false);
        // The button is disabled and re-styled before the timer starts. The handler reverses both
        // when the count runs out.
        btn_get_verifyCode.setBackground(getResources().getDrawable(R.drawable.button_not_click));
        btn_get_verifyCode.setText("重新获取(60)");
        time_count = 60;
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // The handler ignores what, so every message counts as one tick.
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        // A daemon Timer whose first tick comes after 1000 ms and then every 1000 ms, which gives
        // the one-second countdown steps.
        timer = new Timer(true);
        timer.schedule(task, 1000, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown stops with the screen.
        if (timer != null) {
            timer.cancel();
        }

//        注销广播
        if (restListReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(restListReceiver);
    }

    private class LoadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Counts only when the login is headed for Index, meaning no password reset and not
            // the forgot-password entry.
            if(reSetPassword=="N"&&!isForget) {//未能够重置密码，当跳转到 个人中心_租客模式
                receiverNum += 1;
                // Acts only on the second broadcast. The first takes receiverNum from 0 to 1 and
                // does nothing, the second reaches 2 and navigates, and a third reaches 3 and is
                // ignored.
                if (receiverNum == 2) {
                    loginDialog.dismiss();
//              将登陆界面之前的界面全部片去掉
                    ActivityControl.RemoveAll();
//        跳转 个人中心_租客模式
                    Intent to_me = new Intent(FastLogin.this, Index.class);
                    to_me.putExtra("TabIndex",2);
                    startActivity(to_me);
                }
            }
        }
    }
}
