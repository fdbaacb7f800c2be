/*
 * Activity that signs a tenant in with an email address and a one-time code. The get-code button
 * checks the network and email format, shows a progress dialog and asks UserService to send a
 * code; a SUCCESS reply starts a 60-second countdown that keeps the button locked. The login
 * button sends the email, the code and the stored token, and a successful reply triggers a second
 * request for the full user record. onGetUserSuccess saves that record and a logged-in flag
 * locally, starts push registration and landlord data fetches, then opens the password screen or
 * the main index. loginDialog and reSetPassword are shared between the click handlers and the
 * asynchronous callbacks.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.Tools_2;

import DB.User;

import SDK.XG_PUSH.MyXG;

import Server.WebService.CallBack.GetUserCallBack;
import Server.WebService.CallBack.LoginByVerifyCodeCallBack;
import Server.WebService.CallBack.VerificationCallBack;
import Server.WebService.LandLordService;
import Server.WebService.UserService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class Email_Fast_Login extends Activity implements GetUserCallBack, VerificationCallBack, LoginByVerifyCodeCallBack {
    private LinearLayout actionbar_back;

    private EditText et_Email;
    private EditText et_verifycode;
    private Button btn_get_verifyCode;
    private Button btn_Email_Login;
    private Tools_2 tools;
    private UserService userService;
    private LandLordService landLordService;
    private DB.System system_dal;
    private User user_dal;
    private OnclickListenner onclickListenner;
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left before the get-code button unlocks; written by InitTimer and counted down by
     * handler on each timer tick.
     */
    private int time_count;
    /**
     * Created by GetVerifyCode or EmailVerification just before a request and dismissed by
     * whichever callback ends that request chain.
     */
    ProgressDialog loginDialog;
    /**
     * Set from the verification reply and read only after the user record is saved, to choose
     * between Set_Password ("Y") and Index.
     */
    private String reSetPassword="N";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_detail);
        Init();
    }


    private void Init() {
        // Registered under "Phone_Fast_Login"; the back button removes it by that same key, so the
        // two strings must stay equal.
        ActivityControl.Add("Phone_Fast_Login", this);
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        et_Email=(EditText)findViewById(R.id.et_Email);
        et_verifycode = (EditText) findViewById(R.id.et_verifycode);
        btn_get_verifyCode = (Button) findViewById(R.id.btn_get_verifyCode);
        btn_Email_Login=(Button)findViewById(R.id.btn_Email_Login);
        tools = new Tools_2();
        userService = new UserService();
        landLordService=new LandLordService();
        system_dal = new DB.System(this);
        user_dal = new User(this);
        onclickListenner = new OnclickListenner();

        actionbar_back.setOnClickListener(onclickListenner);
        btn_get_verifyCode.setOnClickListener(onclickListenner);
        btn_Email_Login.setOnClickListener(onclickListenner);
        // This only warns on start; GetVerifyCode and EmailVerification check the network again
        // before every request.
        if (!tools.NetWork(this)) {
            Tools_2.Toast_S(this, "当前无网络连接.");
        }
        Tools_2.softkey(this);

    }


    @Override
    public void onGetUserSuccess(String data) {
        loginDialog.dismiss();
        String result = Tools_2.Json(data, "RESULT");
        // Any RESULT other than SUCCESS, including NOTFOUND, shows the same server-error toast and
        // saves nothing.
        if (result.equals("SUCCESS")) {
            String userid = Tools_2.Json(data, "UserId");
            String UserCode = Tools_2.Json(data, "UserCode");
            String PhoneNumber = Tools_2.Json(data, "PhoneNumber");
            String Email = Tools_2.Json(data, "Email");
            String QQ = Tools_2.Json(data, "QQ");
            Tools_2.Json(data, "CreateTime");
            String NickName = Tools_2.Json(data, "NickName");
            String Status = Tools_2.Json(data, "Status");
            String RegisterPath = Tools_2.Json(data, "RegisterPath");
            String Signature = Tools_2.Json(data, "Signature");
            String Address = Tools_2.Json(data, "Address");
            Tools_2.Json(data, "IconUpdateTime");
            String ICon = Tools_2.Json(data, "ICon");

            // The stored user row is loaded and overwritten field by field, and its password is
            // blanked; a non-numeric Status or RegisterPath makes Integer.parseInt throw
            // NumberFormatException out of this callback.
            Model.User user = user_dal.GetUser();
            user.user_id = userid;
            user.user_code = UserCode;
            user.phone_number = PhoneNumber;
            user.email = Email;
            user.qq = QQ;
            user.nick_name = NickName;
            user.status = Integer.parseInt(Status);
            user.register_path = Integer.parseInt(RegisterPath);
            user.signature = Signature;
            user.address = Address;
            user.icon = ICon;
            user.password = "";


            Model.System system = system_dal.GetSystem();
            system.login_status = 1;
            // The && short-circuits, so the user row is written only after the system row update
            // returns 1; if either update does not return 1, the error toast is shown and no
            // navigation happens.
            if (system_dal.UpdateSystem(system) == 1 && user_dal.UpdateUser(user) == 1) {
                //信鸽注册
                MyXG xg = new MyXG(getApplicationContext());
                xg.XG_Register();
                //拉取个人中心绑定的业主信息
                landLordService.GetBindLandLord(true,false);
                //拉取通知信息
                landLordService.GetNoticeListByTenantId();
                landLordService.GetBillByTenantIdAndBillId();
                // Clears the activities registered with ActivityControl, which include this one
                // (registered in Init), before starting the next screen.
                ActivityControl.RemoveAll();
                if(reSetPassword.equals("Y")) {
                    Intent to_set_password = new Intent(this, Set_Password.class);
                    to_set_password.putExtra("Update", "N");
                    startActivity(to_set_password);
                }
                else {
                    Intent to_me = new Intent(this, Index.class);
                    // TabIndex 1 asks Index to open on its second tab.
                    to_me.putExtra("TabIndex",1);
                    startActivity(to_me);
                }
            } else {
                Tools_2.Toast_S(this, "登陆时发生异常,请重启租客利器再试.");
            }
        } else if (result.equals("NOTFOUND")) {

            Tools_2.Toast_S(this, "访问服务器异常,请稍后再试");
        } else {

            Tools_2.Toast_S(this, "访问服务器异常,请稍后再试");
        }
    }

    @Override
    public void onGetUserFailure(String message) {
        loginDialog.dismiss();
        Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");

    }


    @Override
    public void onVerificationSuccess(String data) {
        String result = Tools_2.Json(data, "RESULT");
        String userid = Tools_2.Json(data, "USERID");
        // Read before RESULT is checked, so the flag takes whatever the reply holds even when
        // verification fails; it only matters once onGetUserSuccess runs.
        reSetPassword=Tools_2.Json(data,"ReSetPassword");
        if (result.equals("SUCCESS")) {
            // The dialog stays open on purpose; onGetUserSuccess or onGetUserFailure dismisses it
            // when the user lookup finishes.
            loginDialog.setMessage("正在拉取个人信息,请稍后.");
            userService.GetUserAllByUserId(userid, this);
        } else if (result.equals("NOTFOUND")) {
            loginDialog.dismiss();
            Tools_2.Toast_S(this, "未找到该验证码.");
        } else {
            loginDialog.dismiss();
            Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
        }
    }

    @Override
    public void onVerificationFailure(String message) {
        loginDialog.dismiss();
        Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");

    }

    @Override
    public void onLoginByVerifyCodeSuccess(String data) {
        loginDialog.dismiss();
        String result=Tools_2.Json(data,"RESULT");
        // The countdown starts only when the server confirms the code was sent; on any other
        // result the button stays clickable so the user can retry.
        if(result.equals("SUCCESS"))
        {
            InitTimer();
        }
        else
        {
           Tools_2.Toast_S(this,"访问服务器失败,请稍后再试.");
        }
    }

    @Override
    public void onLoginByVerifyCodeFailure(String message) {
        loginDialog.dismiss();
        Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
    }



    /**
     * Sends clicks to the matching action by view id; ids not listed are ignored.
     */
    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back:
                    ActivityControl.Remove("Phone_Fast_Login");
                    break;
                case R.id.btn_get_verifyCode:
                    GetVerifyCode();
                    break;
                case R.id.btn_Email_Login:
                    EmailVerification();
                    break;
            }
        }
    }

    private void GetVerifyCode() {
        if (!tools.NetWork(this)) {
            Tools_2.Toast_S(this, "当前无网络连接.");
        } else {
            String email=et_Email.getText().toString();
            if (!Tools_2.isEmail(email)) {
                Tools_2.Toast_S(this, "请输入正确的邮箱地址.");
            } else {
                // Each request replaces loginDialog, so callbacks always dismiss the dialog shown
                // most recently.
                loginDialog = ProgressDialog.show(this, "处理中", "正在请求服务器,请稍后.");
                userService.EmailLoginByVerifyCode(email, this);
            }
        }
    }

    private void EmailVerification() {
        if (!tools.NetWork(this)) {
            Tools_2.Toast_S(this, "当前无网络连接.");
        } else {
            String email = et_Email.getText().toString();
            String verify_Code = et_verifycode.getText().toString();
            if (!Tools_2.isEmail(email)) {
                Tools_2.Toast_S(this, "请输入正确的邮箱地址.");
            } else if (verify_Code.length() <= 0) {
                Tools_2.Toast_S(this, "请输入验证码.");
            } else {
                // The token comes from the locally stored System record and is sent with the email
                // and code; the reply arrives in onVerificationSuccess or onVerificationFailure.
                String token = system_dal.GetSystem().token;
                 loginDialog = ProgressDialog.show(this, "登陆中", "正在登陆,请稍后.");
                userService.EmailVerification(email, verify_Code, token, "2", "1.1.1", this);
            }
        }
    }


    private void InitTimer() {
        // Making the button unclickable stops a second code request while the countdown runs;
        // handler turns it back on at the end.
        btn_get_verifyCode.setClickable(false);
        btn_get_verifyCode.setBackground(getResources().getDrawable(R.drawable.button_normal));
        btn_get_verifyCode.setText("重新获取(60)");
        time_count = 60;
        task = new TimerTask() {

            @Override
            public void run() {
                // The task runs on the timer's background thread, so it only posts a message and
                // handler makes the button changes on the UI thread.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // A daemon timer fires first after one second and then every second until handler cancels
        // it.
        timer = new Timer(true);
        timer.schedule(task, 1000, 1000);

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: starting at 60, ticks one to fifty-nine show 59 down to 1; tick sixty, at
            // about sixty seconds, finds time_count equal to 1, so the timer is cancelled and the
            // button is restored.
            if (time_count > 1) {
                time_count--;
                btn_get_verifyCode.setText("重新获取(" + time_count + ")");
            } else {
                timer.cancel();
                btn_get_verifyCode.setBackground(getResources().getDrawable(R.drawable.bottom_tabs));
                btn_get_verifyCode.setText("获取验证码");
                btn_get_verifyCode.setClickable(true);
            }
        }
    };



    private Handler verify_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    private Handler userInfo_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


        }
    };
}
