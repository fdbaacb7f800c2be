/*
 * Drives a registration screen where the user enters a phone number or email, asks for a
 * verification code, then submits that code with a password. A code request goes through
 * UserService, and a SUCCESS reply starts a 60-second countdown that locks the code button.
 * Registration goes through LoginApi. On success the returned user id is used to fetch the full
 * profile, which is copied into the local user and system records before the messaging and push
 * SDKs start and the app opens Index. One ProgressDialog is shown before each request, and each
 * request chain ends in a callback that dismisses it.
 */
package synorel.com.tenant.userLogin;

import Common.ActivityControl;
import Common.Tools_2;

import CustomControls.LoginLinearoutView;

import DB.User;

import SDK.RongIM.Connect;
import SDK.XG_PUSH.MyXG;

import Server.RestApi.CallBack.userLogin.UserRegisterCallBack;
import Server.RestApi.LoginApi;
import Server.WebService.CallBack.GetUserCallBack;
import Server.WebService.CallBack.LoginByVerifyCodeCallBack;
import Server.WebService.UserService;

import Tools.JsonHelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import synorel.com.tenant.Index;
import synorel.com.tenant.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the callback target for both server layers and for keyboard state changes, so every
 * callback shares this activity's fields, loginDialog included.
 */
public class UserRegister extends Activity implements GetUserCallBack,UserRegisterCallBack,LoginByVerifyCodeCallBack,LoginLinearoutView.KeyBordStateListener {

    private LoginLinearoutView loginLayout;
    private OnclickListenner onclickListenner;
    private LinearLayout actionbar_back;
    private EditText et_User_Name;
    private EditText et_verifycode;
    private EditText et_password;
    private Button btn_get_verifyCode;
    private Button btn_User_Register;
    private ImageView iv_logo;
    private Tools_2 tools;

    ProgressDialog loginDialog;
    private LoginApi loginApi;
    private UserService userService;

    private DB.System system_dal;
    private User user_dal;

    //定时器
    private Timer timer;
    /**
     * Seconds left in the countdown. InitTimer sets it to 60 and each handler message lowers it by
     * one.
     */
    private int time_count;
    private TimerTask task;
    /**
     * The TimerTask runs on the timer's own thread, so ticks are posted here and the button
     * changes on the thread that created this handler. Trace: InitTimer shows 60. Ticks show 59
     * down to 1. On the next tick the count is 1, so the timer is cancelled and the button is
     * restored, about 60 seconds after the start.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(time_count>1){
                time_count--;
                btn_get_verifyCode.setText("重新获取("+time_count+")");
            }else{
                timer.cancel();
                btn_get_verifyCode.setBackground(getResources().getDrawable(R.drawable.button_normal));
                btn_get_verifyCode.setText("获取验证码");
                btn_get_verifyCode.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        init();
    }

    /**
     * Binds the views, creates the helpers and data-access objects, and attaches one shared
     * listener to three views. Registering under the key "UserRegister" is what lets the back
     * button and RemoveAll close this screen.
     */
    private void init(){
        ActivityControl.Add("UserRegister",this);
        loginLayout=(LoginLinearoutView)findViewById(R.id.login_root_layout);
        actionbar_back=(LinearLayout)findViewById(R.id.actionbar_back);
        et_User_Name=(EditText)findViewById(R.id.et_User_Name);
        et_verifycode=(EditText)findViewById(R.id.et_verifycode);
        et_password=(EditText)findViewById(R.id.et_password);
        btn_get_verifyCode=(Button)findViewById(R.id.btn_get_verifyCode);
        btn_User_Register=(Button)findViewById(R.id.btn_User_Register);
        iv_logo=(ImageView)findViewById(R.id.iv_logo);

        tools=new Tools_2();
        userService=new UserService();
        loginApi=new LoginApi();
        system_dal=new DB.System(this);
        user_dal=new User(this);

        // Keyboard show/hide events come back through stateChange.
        loginLayout.setKeyBordStateListener(this);
        onclickListenner=new OnclickListenner();
        btn_get_verifyCode.setOnClickListener(onclickListenner);
        btn_User_Register.setOnClickListener(onclickListenner);
        actionbar_back.setOnClickListener(onclickListenner);

        //网络状态判断
        if(!tools.NetWork()){
            // This only warns. The screen still loads, and each button checks the network again
            // before sending anything.
            Tools_2.Toast_S(this, "当前无网络连接.");
        }
    }

    /**
     * State 0 shows the logo and state 1 hides it, so there is room while the keyboard is up. Any
     * other value leaves the logo unchanged.
     */
    @Override
    public void stateChange(int state) {
        switch (state) {
            case 0:
                //UI展示切换
                iv_logo.setVisibility(View.VISIBLE);
                break;
            case 1:
                //UI展示切换
                iv_logo.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reads each field by key from the profile JSON. Status and RegisterPath go through
     * Integer.parseInt, which throws NumberFormatException if they are not numeric text.
     */
    @Override
    public void onGetUserSuccess(String data) {
        loginDialog.dismiss();
        String result= JsonHelp.Json(data, "RESULT");
        if(result.equals("SUCCESS")){
            Log.e("注册成功", result);

            String userid=JsonHelp.Json(data, "UserId");
            String UserCode=JsonHelp.Json(data, "UserCode");
            String PhoneNumber=JsonHelp.Json(data, "PhoneNumber");
            String Email=JsonHelp.Json(data, "Email");
            String QQ=JsonHelp.Json(data, "QQ");
            String CreateTime=JsonHelp.Json(data, "CreateTime");
            String NickName=JsonHelp.Json(data, "NickName");
            String Status=JsonHelp.Json(data, "Status");
            String RegisterPath=JsonHelp.Json(data, "RegisterPath");
            String Signature=JsonHelp.Json(data, "Signature");
            String Address=JsonHelp.Json(data, "Address");
            String IconUpdateTime=JsonHelp.Json(data, "IconUpdateTime");
            String ICon=JsonHelp.Json(data, "ICon");

            // Updates the user record that is already stored rather than creating a new one.
            Model.User user=user_dal.GetUser();
            user.user_id=userid;
            user.user_code=UserCode;
            user.phone_number=PhoneNumber;
            user.email=Email;
            user.qq=QQ;
            user.nick_name=NickName;
            user.status=Integer.parseInt(Status);
            user.register_path=Integer.parseInt(RegisterPath);
            user.signature=Signature;
            user.address=Address;
            user.icon=ICon;
            user.password="Y";  //表示注册成功

            //更改登陆状态
            Model.System system=system_dal.GetSystem();
            // Setting login_status to 1 is what records the user as logged in once this record is
            // saved.
            system.login_status=1;

            //修改系统设置状态
            if(system_dal.UpdateSystem(system)==1&&user_dal.UpdateUser(user)==1){

                // Reached only when both updates return 1. Because && short-circuits, UpdateUser
                // is not called at all when UpdateSystem returns anything other than 1.
                Connect.Init(UserRegister.this);

                //注册信鸽
                MyXG xg=new MyXG(this.getApplicationContext());
                xg.XG_Register();

                //跳转页面，这里需要将activity栈中的所有移除
                ActivityControl.RemoveAll();
                Log.e("跳转页面","Index");
                // RemoveAll runs before the new screen starts, so the activities it tracks, this
                // one included, are cleared. Index receives TabIndex 2.
                Intent to_me=new Intent(UserRegister.this, Index.class);
                to_me.putExtra("TabIndex", 2);
                startActivity(to_me);
            }
            else{
                Tools_2.Toast_S(this, "登陆时发生异常,请重启租客利器再试.");
            }
        }
        else if(result.equals("NOTFOUND")){
            // NOTFOUND and every other non-SUCCESS result show the same message.
            Tools_2.Toast_S(this, "访问服务器异常,请稍后再试");
        }
        else{
            Tools_2.Toast_S(this, "访问服务器异常,请稍后再试");
        }
    }

    @Override
    public void onGetUserFailure(String message) {
        loginDialog.dismiss();
        Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
    }

    /**
     * This reply uses the keys "Result" and "USERID", while the profile reply uses "RESULT". On
     * SUCCESS the dialog stays open with new text, and onGetUserSuccess or onGetUserFailure
     * dismisses it later.
     */
    @Override
    public void onRegisterSuccess(String data) {
       String result= JsonHelp.Json(data, "Result");
       String userid=JsonHelp.Json(data,"USERID");
       if(result.equals("SUCCESS")){
            loginDialog.setMessage("正在拉取个人信息,请稍后.");
            userService.GetUserAllByUserId(userid,this);
       }
       else{
           loginDialog.dismiss();
           Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
       }
    }

    /**
     * Three server codes get their own messages (unknown code, account exists, code expired). Any
     * other message is reported as a network failure.
     */
    @Override
    public void onRegsiterFailure(String message) {
        Log.e("注册失败", message);
        loginDialog.dismiss();
        if(message.equals("NOTFOUND")){
            Tools_2.Toast_S(this,"未找到该验证码.");
        }
        else if(message.equals("EXISTS")){
            Tools_2.Toast_S(this,"账号已存在，无法重复注册.");
        }
        else if(message.equals("TIMEOUT")){
            Tools_2.Toast_S(this,"验证码已过期,请重新获取.");
        }
        else{
            Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
        }
    }

    /**
     * Only a RESULT of SUCCESS starts the countdown. After any other reply the code button stays
     * clickable so the user can try again.
     */
    @Override
    public void onLoginByVerifyCodeSuccess(String data) {
        loginDialog.dismiss();
        String result=JsonHelp.Json(data,"RESULT");
        if(result.equals("SUCCESS")){
            //开启定时器
            InitTimer();
        }
        else{
            Tools_2.Toast_S(this, "访问服务器失败,请稍后再试.");
        }
    }

    @Override
    public void onLoginByVerifyCodeFailure(String message) {
        loginDialog.dismiss();
        Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
    }

    /**
     * Dispatches by view id. Back only removes the "UserRegister" entry through ActivityControl.
     */
    private class OnclickListenner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.actionbar_back:
                    ActivityControl.Remove("UserRegister");
                    break;
                case R.id.btn_get_verifyCode:
                    GetVerifyCode();
                    break;
                case R.id.btn_User_Register:
                    UserVerification();
                    break;
            }
        }
    }

    /**
     * The phone check runs before the email check, so input accepted by both is sent as a phone
     * request. The dialog appears only after validation passes, which is why the callbacks can
     * dismiss it.
     */
    private void GetVerifyCode(){

        //网络状态判断
        if(!tools.NetWork()){
            Tools_2.Toast_S(this, "当前无网络连接.");
        }
        else{
            //获取用户
            String userName=et_User_Name.getText().toString();

            //用户验证
            if(Tools_2.IsMobilePhoneNumber(userName)||Tools_2.isEmail(userName)){

                loginDialog= ProgressDialog.show(this, "处理中", "正在请求服务器,请稍后.");

                //获取验证码
                if(Tools_2.IsMobilePhoneNumber(userName)){
                    userService.PhoneLoginByVerifyCode(userName, this);
                }
                else if(Tools_2.isEmail(userName)){
                    userService.EmailLoginByVerifyCode(userName, this);
                }
            }
            else{
                Tools_2.Toast_S(this,"请输入正确的账号.");
            }
        }
    }

    /**
     * Checks run in order: account format, a non-empty code, then password length from 6 to 14
     * inclusive. For example, 5 characters is rejected and 14 is accepted. The password is
     * replaced by the output of Tools_2.MD5 before it is sent.
     */
    private void UserVerification(){

        String password;
        String verify_Code;
        String userName;

        //网络状态判断
        if(!tools.NetWork()){
            Tools_2.Toast_S(this, "当前无网络连接.");
        }
        else{
            //获取用户
            userName=et_User_Name.getText().toString();
            verify_Code=et_verifycode.getText().toString();
            password=et_password.getText().toString();

            //用户验证
            if(Tools_2.IsMobilePhoneNumber(userName)||Tools_2.isEmail(userName)){
                if(verify_Code.length()>0){
                    if(password.length()>=6&&password.length()<=14){

                        //将密码进行MD5加密
                        password=Tools_2.MD5(password);

                        //获取系统设定的token
                        String token=system_dal.GetSystem().token;

                        loginDialog= ProgressDialog.show(this, "登陆中", "正在登陆,请稍后.");

                        // The same phone-first order as GetVerifyCode chooses between the phone
                        // and email registration calls.
                        if(Tools_2.IsMobilePhoneNumber(userName)){
                            loginApi.getPhoneResister(userName,password,verify_Code,token,"2","1.2.1",this);
                        }
                        else if(Tools_2.isEmail(userName)){
                            loginApi.getEmailResister(userName,password,verify_Code,token,"2","1.2.1",this);
                        }

                    }
                    else{
                        Tools_2.Toast_S(this,"密码长度不正确");
                    }
                }
                else{
                    Tools_2.Toast_S(this,"请输入验证码.");
                }
            }
            else{
                Tools_2.Toast_S(this,"请输入正确的账号.");
            }
        }
    }

    /**
     * Disables and greys out the button, then schedules the tick task on a daemon timer, first
     * after 1000 ms and then every 1000 ms. A new Timer is created on each call, and the field
     * always holds the latest one.
     */
    private void InitTimer(){

        btn_get_verifyCode.setClickable(false);
        btn_get_verifyCode.setBackground(getResources().getDrawable(R.drawable.button_not_click));
        btn_get_verifyCode.setText("重新获取(60)");

        //初始化时间
        time_count=60;
        task=new TimerTask() {
            @Override
            public void run() {
                // The handler ignores what, so every message counts as one tick.
                Message message=new Message();
                message.what=1;
                handler.sendMessage(message);
            }
        };
        timer=new Timer(true);
        timer.schedule(task,1000,1000);
    }

    /**
     * The null check is needed because a timer only exists after a successful code request.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown stops with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }
}
