/*
 * Runs a login by phone number and SMS code, chaining asynchronous UserService calls through the
 * callback methods this activity implements. The get-code button sends the number, and a SUCCESS
 * reply starts a 60-second countdown that disables that button. The login button sends the number,
 * the code and the stored token. A SUCCESS reply to that triggers a full profile fetch, and the
 * profile reply is saved into the local user and system records before the next screen opens. Each
 * request method creates the shared ProgressDialog and the callbacks dismiss it, while
 * reSetPassword carries the verification reply's flag through to the final screen choice.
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

public class Phone_Fast_Login extends Activity implements GetUserCallBack, VerificationCallBack, LoginByVerifyCodeCallBack {
    private DB.System system_dal;
    private User user_dal;
    /**
     * Defaults to "N"; every verification reply overwrites it, even one that failed, and it is
     * read when choosing between Set_Password and Index.
     */
    private String reSetPassword = "N";

    private Tools_2 tools;
    private LinearLayout actionbar_back;
    private EditText et_Phone_Number, et_verifycode;
    private Button btn_get_verifyCode, btn_Phone_Login;

    private UserService userService;
    private LandLordService landLordService;

    private OnclickListenner onclickListenner;

    /**
     * Loading dialog
     */
    ProgressDialog loginDialog;

    /**
     * Timer
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left in the resend countdown; InitTimer sets it to 60 and only handler lowers it.
     */
    private int time_count;
    /**
     * Created on the UI thread along with the activity, so ticks sent from the Timer's background
     * thread are handled on the UI thread, where the button may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Each tick lowers the count and shows it, and a tick that finds 1 stops the timer and
            // restores the button. Starting from 60, the label runs from 59 down to 1, and the
            // reset comes on the 60th tick, about 60 seconds after the start.
            if (time_count > 1) {
                --time_count;
                btn_get_verifyCode.setText("重新获取(" + time_count + ")");
            } else {
                timer.cancel();
                btn_get_verifyCode.setBackground(getResources().getDrawable(R.drawable.bottom_tabs));
                btn_get_verifyCode.setText("获取验证码");
                btn_get_verifyCode.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        Init();
    }

    /**
     * 页面初始化
     */
    private void Init() {
        // Registers this activity with ActivityControl under the same key that the back button
        // later removes.
        ActivityControl.Add("Phone_Fast_Login", Phone_Fast_Login.this);
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        et_Phone_Number = (EditText) findViewById(R.id.et_Phone_Number);
        et_verifycode = (EditText) findViewById(R.id.et_verifycode);
        btn_get_verifyCode = (Button) findViewById(R.id.btn_get_verifyCode);
        btn_Phone_Login = (Button) findViewById(R.id.btn_Phone_Login);

        tools = new Tools_2();
        userService = new UserService();
        system_dal = new DB.System(this);
        user_dal = new User(this);
        landLordService = new LandLordService();

        onclickListenner = new OnclickListenner();
        //注册事件
        actionbar_back.setOnClickListener(onclickListenner);
        btn_get_verifyCode.setOnClickListener(onclickListenner);
        btn_Phone_Login.setOnClickListener(onclickListenner);

        //没联网
        if (!tools.NetWork(this)) {
            // Only warns; the buttons stay active, and each request method checks the network
            // again before sending.
            Tools_2.Toast_S(Phone_Fast_Login.this, "当前无网络连接.");
        }

        Tools_2.softkey(Phone_Fast_Login.this);
    }

    /**
     * The dialog stays open from PhoneVerification through the verification reply to this profile
     * reply, so it is dismissed before any branch is taken.
     */
    @Override
    public void onGetUserSuccess(String data) {
        //取消进度条
        loginDialog.dismiss();

        String result = tools.Json(data, "RESULT");
        if (result.equals("SUCCESS")) {
            String userid = tools.Json(data, "UserId");
            String UserCode = tools.Json(data, "UserCode");
            String PhoneNumber = tools.Json(data, "PhoneNumber");
            String Email = tools.Json(data, "Email");
            String QQ = tools.Json(data, "QQ");
            tools.Json(data, "CreateTime");
            String NickName = tools.Json(data, "NickName");
            String Status = tools.Json(data, "Status");
            String RegisterPath = tools.Json(data, "RegisterPath");
            String Signature = tools.Json(data, "Signature");
            String Address = tools.Json(data, "Address");
            tools.Json(data, "IconUpdateTime");
            String ICon = tools.Json(data, "ICon");

            Model.User user = user_dal.GetUser();

            user.user_id = userid;
            user.user_code = UserCode;
            user.phone_number = PhoneNumber;
            user.email = Email;
            user.qq = QQ;
            user.nick_name = NickName;
            // Both fields must be integer text; otherwise Integer.parseInt throws
            // NumberFormatException.
            user.status = Integer.parseInt(Status);
            user.register_path = Integer.parseInt(RegisterPath);
            user.signature = Signature;
            user.address = Address;
            user.icon = ICon;
            user.password = "";//登录成功后清空登录密码

            Model.System system = system_dal.GetSystem();
            system.login_status = 1;
            // The system update runs first, and && skips the user update when it does not return
            // 1; only when both return 1 does the login go on, otherwise the restart toast is
            // shown.
            if (system_dal.UpdateSystem(system) == 1 && user_dal.UpdateUser(user) == 1) {

                MyXG xg = new MyXG(getApplicationContext());
                xg.XG_Register();

                //获取绑定审核通过的房东
                landLordService.GetBindLandLord(true, false);
                landLordService.GetNoticeListByTenantId();
                landLordService.GetBillByTenantIdAndBillId();

                // Runs after the local writes and the data requests and before the next screen
                // starts; this activity added itself to ActivityControl in Init.
                ActivityControl.RemoveAll();

                //跳转到首页,,或者重设密码界面
                if (reSetPassword.equals("Y")) {
                    Intent to_set_password = new Intent(this, Set_Password.class);
                    to_set_password.putExtra("Update", "N");
                    startActivity(to_set_password);
                } else {
                    Intent to_me = new Intent(this, Index.class);
                    to_me.putExtra("TabIndex", 1);
                    startActivity(to_me);
                }
            } else {
                Tools_2.Toast_S(this, "登陆时发生异常,请重启租客利器再试.");
            }
        } else if (result.equals("NOTFOUND")) {
            // NOTFOUND and any other result show the same message.
            Tools_2.Toast_S(Phone_Fast_Login.this, "访问服务器异常,请稍后再试");
        } else {
            Tools_2.Toast_S(Phone_Fast_Login.this, "访问服务器异常,请稍后再试");
        }
    }

    @Override
    public void onGetUserFailure(String message) {
        loginDialog.dismiss();
        Tools_2.Toast_S(Phone_Fast_Login.this, "访问服务器失败,请检查您的网络设置.");
    }

    @Override
    public void onVerificationSuccess(String data) {
        String result = tools.Json(data, "RESULT");
        String userid = tools.Json(data, "USERID");
        // Read before RESULT is checked, so the flag is replaced even when the reply is not
        // SUCCESS.
        reSetPassword = tools.Json(data, "ReSetPassword");
        if (result.equals("SUCCESS")) {
            //发起请求个人信息
            loginDialog.setMessage("正在拉取个人信息,请稍后.");
            // On success the dialog is not dismissed; its text changes and it is reused for the
            // profile request, which onGetUserSuccess or onGetUserFailure answers.
            userService.GetUserAllByUserId(userid, this);
        } else if (result.equals("NOTFOUND")) {
            loginDialog.dismiss();
            Tools_2.Toast_S(Phone_Fast_Login.this, "未找到该验证码.");
        } else {
            loginDialog.dismiss();
            Tools_2.Toast_S(Phone_Fast_Login.this, "访问服务器失败,请检查您的网络设置.");
        }
    }

    @Override
    public void onVerificationFailure(String message) {
        loginDialog.dismiss();
        Tools_2.Toast_S(Phone_Fast_Login.this, "访问服务器失败,请检查您的网络设置.");
    }

    @Override
    public void onLoginByVerifyCodeSuccess(String data) {
        //取消进度条
        loginDialog.dismiss();
        // This is the reply to the get-code request, and only SUCCESS starts the countdown, so the
        // button stays clickable after any other reply.
        String result = tools.Json(data, "RESULT");
        if (result.equals("SUCCESS")) {
            InitTimer();
        } else {
            Tools_2.Toast_S(Phone_Fast_Login.this, "访问服务器失败,请稍后再试.");
        }
    }

    @Override
    public void onLoginByVerifyCodeFailure(String message) {
        loginDialog.dismiss();
        Tools_2.Toast_S(Phone_Fast_Login.this, "访问服务器失败,请检查您的网络设置.");
    }

    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_back:
                    // Back goes through ActivityControl with the key registered in Init rather
                    // than calling finish directly.
                    ActivityControl.Remove("Phone_Fast_Login");
                    break;
                case R.id.btn_get_verifyCode:
                    GetVerifyCode();
                    break;
                case R.id.btn_Phone_Login:
                    PhoneVerification();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取验证码
     */
    private void GetVerifyCode() {
        //没联网
        if (!tools.NetWork(Phone_Fast_Login.this)) {
            Tools_2.Toast_S(Phone_Fast_Login.this, "当前无网络连接.");
        } else {
            String phone_Number = et_Phone_Number.getText().toString();
            // The number is checked before the dialog is created, so a rejected number leaves
            // loginDialog as it was.
            if (!Tools_2.IsMobilePhoneNumber(phone_Number)) {
                Tools_2.Toast_S(Phone_Fast_Login.this, "请输入正确的手机号码.");
            } else {
                //初始化进度条
                loginDialog = ProgressDialog.show(Phone_Fast_Login.this, "处理中", "正在请求服务器,请稍后.");
                userService.PhoneLoginByVerifyCode(phone_Number, this);
            }
        }
    }

    /**
     * 验证码登陆
     */
    private void PhoneVerification() {
        //没联网
        if (!tools.NetWork(Phone_Fast_Login.this)) {
            Tools_2.Toast_S(Phone_Fast_Login.this, "当前无网络连接.");
        } else {
            String phone_Number = et_Phone_Number.getText().toString();
            String verify_Code = et_verifycode.getText().toString();
            if (!Tools_2.IsMobilePhoneNumber(phone_Number)) {
                Tools_2.Toast_S(Phone_Fast_Login.this, "请输入正确的手机号码.");
            } else if (verify_Code.length() <= 0) {
                // Only an empty code is rejected here; any other content is passed on as typed.
                Tools_2.Toast_S(Phone_Fast_Login.this, "请输入验证码.");
            } else {
                // The token is read from the local system record at login time and sent with the
                // constant strings "2" and "1.1.1".
                String token = system_dal.GetSystem().token;

                //初始化进度条
                loginDialog = ProgressDialog.show(Phone_Fast_Login.this, "登陆中", "正在登陆,请稍后.");
                userService.PhoneVerification(phone_Number, verify_Code, token, "2", "1.1.1", this);
            }
        }
    }

    /**
     * 初始化定时器
     */
    private void InitTimer() {
        //按钮重新设置
        btn_get_verifyCode.setClickable(false);
        btn_get_verifyCode.setBackground(getResources().getDrawable(R.drawable.button_normal));
        btn_get_verifyCode.setText("重新获取(60)");
        // Must match the 60 shown in the label above, because the first tick shows 59.
        time_count = 60;
        //定时器
        task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // A daemon timer that fires first after 1000 ms and then every 1000 ms; each run only
        // posts what = 1 to handler, which does all the view work.
        timer = new Timer(true);
        timer.schedule(task, 1000, 1000);
    }

    // Accessors used by LoginResultHandler
    static User getUserDal(Phone_Fast_Login activity) {
        return activity.user_dal;
    }

    static DB.System getSystemDal(Phone_Fast_Login activity) {
        return activity.system_dal;
    }

    static LandLordService getLandLordService(Phone_Fast_Login activity) {
        return activity.landLordService;
    }

    static String getReSetPassword(Phone_Fast_Login activity) {
        return activity.reSetPassword;
    }
}
