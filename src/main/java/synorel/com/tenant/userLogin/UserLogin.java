/*
 * Drives the sign-in screen: it checks the typed account and password, hashes the password and
 * sends a phone or email login, or runs a QQ sign-in that reaches the server from a background
 * thread. A successful login is followed by a fetch of the full user record, which is saved into
 * the local User and System tables with login_status 1, after which messaging, push registration,
 * landlord data and account book data are requested. One progress dialog is shared across all of
 * these steps and is dismissed either by an error branch or by the local broadcast receiver. After
 * that receiver has counted two broadcasts it opens Index on tab 2. Keyboard state changes
 * reported by the root layout show or hide the logo, bottom area and register row.
 */
package synorel.com.tenant.userLogin;

import Common.ActivityControl;
import Common.Tools_2;

import CustomControls.LoginLinearoutView;

import DB.User;

import SDK.RongIM.Connect;
import SDK.XG_PUSH.MyXG;

import Server.RestApi.AccountBookApi;
import Server.RestApi.CallBack.accountBook.ABookGetCallBack;
import Server.RestApi.CallBack.accountBook.AbookGetTypeCallBack;
import Server.WebService.CallBack.GetUserCallBack;
import Server.WebService.CallBack.LoginCallBack;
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import synorel.com.tenant.Index;
import synorel.com.tenant.R;

/**
 * The activity is its own callback for phone and email login (LoginCallBack), for the user record
 * fetch (GetUserCallBack) and for keyboard state changes, so server replies come back to the
 * methods further down.
 */
public class UserLogin extends Activity implements View.OnClickListener, GetUserCallBack, LoginCallBack, LoginLinearoutView.KeyBordStateListener {
    private EditText activity_login_user_edt;
    private EditText activity_login_password_edt;
    private RelativeLayout activity_login_center_btn;
    private TextView activity_login_numberforget_tv;
    private TextView activity_login_register_tv;
    private RelativeLayout activity_login_qq_layout;
    private RelativeLayout activity_login_fastlogin_layout;
    private LinearLayout ll_bottom;
    private RelativeLayout rl_register;
    private ImageView iv_logo;
    /**
     * Root layout that reports keyboard state to stateChange once init registers this activity as
     * its listener.
     */
    private LoginLinearoutView loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // init runs after setContentView because every findViewById call in it needs the inflated
        // layout.
        init();
    }

    private void init() {
        // Registers this activity under the key "UserLogin"; ActivityControl.RemoveAll in the
        // receiver is called just before Index is started.
        ActivityControl.Add("UserLogin",this);
        loginLayout=(LoginLinearoutView) findViewById(R.id.login_root_layout);
        activity_login_user_edt = (EditText) findViewById(R.id.activity_login_user_edt);
        activity_login_password_edt = (EditText) findViewById(R.id.activity_login_password_edt);
        activity_login_center_btn = (RelativeLayout) findViewById(R.id.activity_login_center_btn);
        activity_login_numberforget_tv = (TextView) findViewById(R.id.activity_login_numberforget_tv);
        activity_login_register_tv = (TextView) findViewById(R.id.activity_login_register_tv);
        activity_login_qq_layout = (RelativeLayout) findViewById(R.id.activity_login_qq_layout);
        activity_login_fastlogin_layout = (RelativeLayout) findViewById(R.id.activity_login_fastlogin_layout);
        iv_logo=(ImageView)findViewById(R.id.iv_logo);
        rl_register=(RelativeLayout)findViewById(R.id.rl_register);
        ll_bottom=(LinearLayout)findViewById(R.id.ll_bottom);

        userService=new UserService();
        landLordService=new LandLordService();
        abookapi= new AccountBookApi();

        // The Tencent instance must exist before the next line, because UserInfo is built from its
        // QQ token.
        mTencent=Tencent.createInstance("YOUR_QQ_APP_ID",this);
        minfo=new UserInfo(this,mTencent.getQQToken());

        dal_user=new User(this);
        dal_system=new DB.System(this);

        tools=new Tools_2();

        loginLayout.setKeyBordStateListener(this);
        activity_login_center_btn.setOnClickListener(this);
        activity_login_numberforget_tv.setOnClickListener(this);
        activity_login_register_tv.setOnClickListener(this);
        activity_login_qq_layout.setOnClickListener(this);
        activity_login_fastlogin_layout.setOnClickListener(this);

        // Listens for the account-load action on the local broadcast bus; onDestroy unregisters
        // the same receiver object.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.com.example.broadcastreceiver.action.LOAD_ACCOUNT_ACTION");
        broadcastManager.registerReceiver(restListReceiver, intentFilter);
    }

    private Tencent mTencent;
    private UserInfo minfo;

    private User dal_user;
    /**
     * System row that holds the device token sent with every login and the login_status set after
     * a successful fetch.
     */
    private DB.System dal_system;
    private Tools_2 tools;
    private UserService userService;
    private LandLordService landLordService;
    private AccountBookApi abookapi;

    @Override
    public void onClick(View view) {
        // Built on every click but only used by the forget-password and fast-login branches, which
        // both open FastLogin and differ only in the isForget extra.
        Intent fast_login=new Intent(this,FastLogin.class);

        switch (view.getId()) {
            // 登陆
            case R.id.activity_login_center_btn:
                userLogin();
                break;
            // 忘记密码
            case R.id.activity_login_numberforget_tv:
                fast_login.putExtra("isForget",true);
                startActivity(fast_login);
                break;
            // 注册
            case R.id.activity_login_register_tv:
                Intent intent = new Intent(this, UserRegister.class);
                startActivity(intent);
                break;
            // QQ登陆
            case R.id.activity_login_qq_layout:
                QQLogin();
                break;
            // 快速登陆
            case R.id.activity_login_fastlogin_layout:
                fast_login.putExtra("isForget",false);
                startActivity(fast_login);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the phone, email and QQ paths; every failure branch dismisses it, and on full
     * success it stays open until the receiver has counted two broadcasts.
     */
    private ProgressDialog loginDialog;
    /**
     * Stops with a toast if there is no network, if the account is neither a phone number nor an
     * email, or if the password is empty. Otherwise it MD5-hashes the password, opens the dialog
     * and sends the login; the reply arrives at onLoginSuccess or onLoginFailure.
     */
    private void userLogin() {
        if (!tools.NetWork()){
            tools.Toast_S(UserLogin.this,"当前无网络连接.");
            return;
        }
        String userName = activity_login_user_edt.getText().toString();
        String userPwd = activity_login_password_edt.getText().toString();
        // An input such as "abc" fails both checks, so the user gets a toast and no dialog is
        // opened.
        if (!tools.IsMobilePhoneNumber(userName)&&!tools.isEmail(userName)){
            tools.Toast_S(UserLogin.this,"请输入正确的账号.");
            return;
        }
        if (userPwd.length()<=0){
            tools.Toast_S(UserLogin.this,"请输入登录密码.");
            return;
        }
        // Only the hash reaches UserService; the plain password is not sent.
        userPwd=tools.MD5(userPwd);

        token=dal_system.GetSystem().token;

        loginDialog=ProgressDialog.show(this,"登录中","正在验证用户名密码,请稍后.");
        // The phone check comes first, so an account that passes both checks takes the phone route
        // and the email branch is skipped.
        if (tools.IsMobilePhoneNumber(userName)){
            userService.LoginByPhoneAndPWD(userName,userPwd,token,"2","1.2.1",this);
            return;
        }
        if (tools.isEmail(userName)){
            userService.LoginByEmailAndPWD(userName,userPwd,token,"2","1.2.1",this);
            return;
        }
    }

    /**
     * Runs Tencent login, reads the openid, asks for the QQ profile, then downloads the avatar and
     * calls LoginByQQ on a new thread. The reply goes to login_handler.
     */
    private void QQLogin(){
        if (!tools.NetWork()){
            tools.Toast_S(UserLogin.this,"当前无网络连接.");
            return;
        }
        // Errors and cancel in this outer listener do nothing, so no dialog is open when Tencent
        // login fails.
        mTencent.login(this, "all", new IUiListener() {
            @Override
            public void onComplete(Object o) {

                // The dialog appears only after the Tencent login has completed, not when the QQ
                // button is tapped.
                loginDialog=ProgressDialog.show(UserLogin.this,"登陆中","正在使用QQ登陆,请稍后.");
                final String openId=JsonHelp.Json(o.toString(),"openid");

                minfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(final Object userinfo) {
                        // The avatar download and the server call are network I/O, which Android
                        // does not allow on the main thread, so they run here and report back
                        // through login_handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    String NickName=JsonHelp.Json(userinfo.toString(),"nickname");
                                    String Icon=JsonHelp.Json(userinfo.toString(),"figureurl_qq_2");
                                    // Address is province followed directly by city, with no
                                    // separator between them.
                                    String Address=JsonHelp.Json(userinfo.toString(),"province")+JsonHelp.Json(userinfo.toString(),"city");
                                    String Signature="个性签名";
                                    String icon="";
                                    // When the profile has no avatar URL, icon stays an empty
                                    // string and nothing is downloaded.
                                    if (Icon.length()>0) {
                                        icon = Base64.encodeToString(tools.getImageFromURL(Icon), Base64.DEFAULT);
                                    }
                                    String token=dal_system.GetSystem().token;

                                    if (!tools.NetWork()) {
                                        loginDialog.dismiss();
                                        tools.Toast_S(UserLogin.this,"当前无网络连接");
                                        return;
                                    }

                                    // The anonymous callback turns the reply into a Message:
                                    // what=1 carries the raw data and what=-1 means failure, and
                                    // both are handled on the handler's thread.
                                    userService.LoginByQQ(openId,NickName,Signature,icon,Address,"2",token,"1.2.1",new LoginCallBack(){

                                        Message msg=new Message();

                                        @Override
                                        public void onLoginSuccess(String data) {
                                            msg.what=1;
                                            msg.obj=data;
                                            login_handler.sendMessage(msg);
                                        }

                                        @Override
                                        public void onLoginFailure(String message) {
                                            msg.what=-1;
                                            login_handler.sendMessage(msg);
                                        }
                                    });
                                }catch(Exception eq){
                                    // A failed icon download or any other error ends the login as a failure.
                                    login_handler.sendEmptyMessage(-1);
                                }
                            }
                        }).start();
                    }

                    // A profile fetch error closes the dialog opened in the outer onComplete and
                    // shows a network hint.
                    @Override
                    public void onError(UiError uiError) {
                        loginDialog.dismiss();
                        tools.Toast_S(UserLogin.this,"QQ登陆时发生异常,请检查您的网络设置.");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            @Override
            public void onError(UiError uiError) {}

            @Override
            public void onCancel() {}
        });



    }

    /**
     * On RESULT "SUCCESS" it copies the server fields into the stored user and sets login_status
     * to 1. It then starts the follow-up requests, and only when both table updates report 1. Any
     * other RESULT closes the dialog with a server error toast.
     */
    @Override
    public void onGetUserSuccess(String data) {
        String result=JsonHelp.Json(data,"RESULT");
        if (result.equals("SUCCESS")){
            String userid=JsonHelp.Json(data,"UserId");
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
            JsonHelp.Json(data,"IconUpdateTime");
            String ICon=JsonHelp.Json(data,"ICon");

            Model.User user=dal_user.GetUser();
            user.user_id=userid;
            user.user_code=UserCode;
            user.phone_number=PhoneNumber;
            user.email=Email;
            user.qq=QQ;
            user.nick_name=NickName;
            // Status and RegisterPath must be integer strings; any other value makes
            // Integer.parseInt throw NumberFormatException.
            user.status=Integer.parseInt(Status);
            user.register_path=Integer.parseInt(RegisterPath);
            user.signature=Signature;
            user.address=Address;
            user.icon=ICon;
            // The stored password field gets the literal "Y"; the hash from userLogin is not saved
            // here.
            user.password="Y";


            Model.System system=dal_system.GetSystem();
            system.login_status=1;
            // System is written before User, and && short-circuits, so UpdateUser is skipped when
            // UpdateSystem does not return 1.
            if (dal_system.UpdateSystem(system)==1&&dal_user.UpdateUser(user)==1){

                // From here on the dialog stays open; moving on to Index depends on the local
                // broadcasts counted by LoadReceiver.
                Connect.Init(UserLogin.this);

                MyXG myXG=new MyXG(getApplicationContext());
                myXG.XG_Register();

                landLordService.GetBindLandLord(true,false);
                landLordService.GetNoticeListByTenantId();
                landLordService.GetBillByTenantIdAndBillId();

                // Both account book callbacks are empty, so these calls do not close the dialog or
                // navigate; only LoadReceiver moves the screen on.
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

            }else {
                loginDialog.dismiss();
                tools.Toast_S(this, "登陆时发生异常,请重启租客利器再试.");
            }
        }else if (result.equals("NOTFOUND")) {
            loginDialog.dismiss();
            tools.Toast_S(this, "访问服务器异常,请稍后再试");
        }else{
            loginDialog.dismiss();
            tools.Toast_S(this, "访问服务器异常,请稍后再试");
        }
    }

    @Override
    public void onGetUserFailure(String message) {
        loginDialog.dismiss();
        tools.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
    }


    /**
     * Set from the System row in userLogin just before the phone or email call; the QQ path reads
     * its own local copy instead.
     */
    private String token;
    @Override
    public void onLoginSuccess(String data) {
        String result=JsonHelp.Json(data,"RESULT");
        String userid=JsonHelp.Json(data,"USERID");
        JsonHelp.Json(data,"USERCODE");

        Log.e("TENANT","login:"+result);

        if (result.equals("SUCCESS")){
            loginDialog.setMessage("正在拉取个人信息,请稍后.");
            userService.GetUserAllByUserId(userid,this);
        }else if (result.equals("NOT_FOUND")){
            loginDialog.dismiss();
            tools.Toast_S(this, "用户名或登录密码错误.");
        }else{
            loginDialog.dismiss();
            tools.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
        }
    }

    @Override
    public void onLoginFailure(String message) {
        loginDialog.dismiss();
        tools.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
    }

    @Override
    public void stateChange(int state) {
        // State 1 hides the logo, bottom area and register row and state 0 shows them again; any
        // other value leaves them as they are.
        switch (state){
            case 0:
                iv_logo.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.VISIBLE);
                rl_register.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_logo.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.GONE);
                rl_register.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so messages
     * sent from the QQ worker thread are handled on the main thread.
     */
    private Handler login_handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what=1 comes from a QQ login success and carries the raw reply; what=-1 comes from a
            // failure callback or from any exception in the worker thread.
            if (msg.what==1){
                String return_value=msg.obj.toString();
                String result=JsonHelp.Json(return_value,"RESULT");
                String userId=JsonHelp.Json(return_value,"USERID");
                JsonHelp.Json(return_value,"USERCODE");

                // Same as onLoginSuccess, except that it rechecks the network before the fetch and
                // shows a restart hint for any result other than SUCCESS.
                if (result.equals("SUCCESS")){
                    loginDialog.setMessage("正在拉取个人信息,请稍后.");
                    if (!tools.NetWork()) {
                        loginDialog.dismiss();
                        tools.Toast_S(UserLogin.this,"当前无网络连接");
                        return;
                    }
                    userService.GetUserAllByUserId(userId,UserLogin.this);
                }else{
                    loginDialog.dismiss();
                    tools.Toast_S(UserLogin.this,"登陆时发生异常,请重启租客利器再试.");
                }
            }else{
                loginDialog.dismiss();
                tools.Toast_S(UserLogin.this,"访问服务器失败,请检查您的网络设置.");
            }
        }
    };

    /**
     * Counts received broadcasts and is never reset, so only the second broadcast navigates; a
     * third or later one does nothing.
     */
    private int receiverNum;
    /**
     * Created at field initialisation, so it already exists when init registers it.
     */
    private LoadReceiver restListReceiver = new LoadReceiver();

    private class LoadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Go to the index only after both account loads have reported back
            receiverNum++;
            if (receiverNum == 2) {
                loginDialog.dismiss();
                ActivityControl.RemoveAll();
                Intent to_me = new Intent(UserLogin.this, Index.class);
                // Index opens with TabIndex 2, after ActivityControl.RemoveAll has been called.
                to_me.putExtra("TabIndex", 2);
                startActivity(to_me);
            }
        }
    }

    /**
     * Unregisters the receiver registered in init so that the broadcast bus no longer holds this
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restListReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    restListReceiver);
        }
    }



}
