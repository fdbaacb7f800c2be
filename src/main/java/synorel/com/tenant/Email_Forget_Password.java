/*
 * Drives a password-reset screen where the user gets a verification code by email and then signs
 * in with it. Requesting a code validates the email, shows a progress dialog and calls
 * EmailLoginByVerifyCode; a SUCCESS reply starts a 60-second countdown that locks the request
 * button. Submitting the code calls EmailVerification, then GetUserAllByUserId with the returned
 * user id, keeping one progress dialog open across both requests. A successful profile reply is
 * written to the local user and system records, after which follow-up requests run, every tracked
 * screen is closed and Set_Password opens.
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

import android.annotation.SuppressLint;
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

@SuppressLint("HandlerLeak")
public class Email_Forget_Password extends Activity implements GetUserCallBack, VerificationCallBack, LoginByVerifyCodeCallBack {

    private LinearLayout actionbar_back;
    private Tools_2 tools;
    private EditText et_Email, et_verifycode;
    private Button btn_get_verifyCode, btn_Email_Login;

    // 共享类
    DB.System system_dal;
    User user_dal;
    /**
     * Overwritten from the ReSetPassword field of each verification reply; "N" only until the
     * first reply arrives.
     */
    private String reSetPassword = "N";
    private UserService userService;
    private OnclickListenner onclickListenner;
    LandLordService landLordService;
    /**
     * Shared by both request flows: created when a request starts and dismissed in whichever
     * callback ends that flow, so every callback expects it to have been set first.
     */
    ProgressDialog loginDialog;

    //　定时器
    private int time_count;
    /**
     * A new Timer is built for each countdown; the handler cancels it when the count runs out.
     */
    private Timer timer;
    private TimerTask task;

    /**
     * Built during field initialisation on the main thread, so handleMessage runs there and may
     * change the button; each timer tick lands here regardless of msg.what.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            // From 60, each tick subtracts one, so the label reads "(59)" down to "(1)" over 59
            // ticks, and the 60th tick, with time_count at 1, takes the else branch.
            if(time_count>1)
            {
                time_count--;
                btn_get_verifyCode.setText("重新获取("+time_count+")");
            }
            else
            {
                // Stops further ticks and restores the button's background, label and clickability
                // for another request.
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
        setContentView(R.layout.activity_email__forget__password);

        Init();
    }

    private void Init()
    {
        // Registered under this key, which the back button's Remove call uses to close the screen.
        ActivityControl.Add("Phone_Forget_Password", this);

        //  页面控件
        actionbar_back = (LinearLayout)findViewById(R.id.actionbar_back);
        et_Email = (EditText)findViewById(R.id.et_Email);
        et_verifycode = (EditText)findViewById(R.id.et_verifycode);
        btn_get_verifyCode = (Button)findViewById(R.id.btn_get_verifyCode);
        btn_Email_Login = (Button)findViewById(R.id.btn_Email_Login);

        // 实例化网络状态类
        tools = new Tools_2();

        // 实例化业务层
        userService = new UserService();
        landLordService = new LandLordService();

        system_dal = new DB.System(this);
        user_dal = new User(this);

        onclickListenner = new OnclickListenner();

        // 为按钮添加点击事件
        actionbar_back.setOnClickListener(onclickListenner);
        btn_get_verifyCode.setOnClickListener(onclickListenner);
        btn_Email_Login.setOnClickListener(onclickListenner);

        // Only warns; listeners stay attached and each request checks the network again.
        if(!tools.NetWork(this))
        {
            Tools_2.Toast_S(this, "当前无网络连接.");
        }

        Tools_2.softkey(this);
    }

    /**
     * Last step of the sign-in flow, reached after onVerificationSuccess asks for the profile; the
     * dialog closes here whatever the outcome.
     */
    public void onGetUserSuccess(String data)
    {
        loginDialog.dismiss();
        String result = Tools_2.Json(data, "RESULT");

        if(result.equals("SUCCESS"))
        {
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

            Model.User user = user_dal.GetUser();
            user.user_id = userid;
            user.user_code = UserCode;
            user.phone_number = PhoneNumber;
            user.email = Email;
            user.qq = QQ;
            user.nick_name = NickName;
            // Integer.parseInt throws NumberFormatException if Status or RegisterPath is not a
            // decimal integer.
            user.status = Integer.parseInt(Status);
            user.register_path = Integer.parseInt(RegisterPath);
            user.signature = Signature;
            user.address = Address;
            user.icon = ICon;

            Model.System system = system_dal.GetSystem();
            system.login_status = 1;

            // UpdateUser runs only when UpdateSystem returned 1, because && short-circuits; any
            // other count shows the error toast.
            if(system_dal.UpdateSystem(system) == 1 && user_dal.UpdateUser(user) == 1)
            {
                MyXG xg = new MyXG(getApplicationContext());
                xg.XG_Register();

                // 拉取数据
                landLordService.GetBindLandLord(true, false);
                landLordService.GetNoticeListByTenantId();
                landLordService.GetBillByTenantIdAndBillId();

                //  去设置密码页面
                ActivityControl.RemoveAll();

                Intent to_set_password = new Intent(this, Set_Password.class);
                // Set_Password gets the "Update" extra as "N".
                to_set_password.putExtra("Update", "N");
                startActivity(to_set_password);
            }else
            {
                Tools_2.Toast_S(this, "校验时发生异常,请重启租客利器再试.");
            }
        }else if(result.equals("NOTFOUND"))
        {
            Tools_2.Toast_S(this, "访问服务器异常,请稍后再试");
        }else
        {
            Tools_2.Toast_S(this, "访问服务器异常,请稍后再试");
        }
    }

    public void onGetUserFailure(String message)
    {
        loginDialog.dismiss();
        Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
    }

    public void onVerificationSuccess(String data)
    {
        String result = Tools_2.Json(data, "RESULT");
        String userid = Tools_2.Json(data, "USERID");
        // Assigned before RESULT is checked, so a NOTFOUND or error reply also replaces it.
        reSetPassword = Tools_2.Json(data, "ReSetPassword");

        if(result.equals("SUCCESS"))
        {
            // The dialog stays open and only its text changes; onGetUserSuccess or
            // onGetUserFailure dismisses it.
            loginDialog.setMessage("正在拉取个人信息,请稍后.");

            userService.GetUserAllByUserId(userid, this);

        }else if(result.equals("NOTFOUND"))
        {
            loginDialog.dismiss();
            Tools_2.Toast_S(this, "未找到该验证码.");
        }else {
            loginDialog.dismiss();
            Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
        }
    }

    public void onVerificationFailure(String message)
    {
        loginDialog.dismiss();
        Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
    }

    public void onLoginByVerifyCodeSuccess(String data)
    {
        loginDialog.dismiss();
        String result = Tools_2.Json(data,"RESULT");

        // Only SUCCESS starts the countdown; otherwise the button stays clickable for a retry.
        if(result.equals("SUCCESS"))
        {
            //  启动倒计时
            InitTimer();
        }else {
            Tools_2.Toast_S(this, "访问服务器失败,请稍后再试.");
        }
    }

    public void onLoginByVerifyCodeFailure(String message)
    {
        loginDialog.dismiss();
        Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
    }

    private void GetVerifyCode()
    {
        if (!tools.NetWork(this))
        {
            Tools_2.Toast_S(this,"当前无网络连接.");
        }else {
            String email = et_Email.getText().toString();

            // The dialog is shown only after the email passes isEmail, so invalid input never
            // leaves an open dialog.
            if (!Tools_2.isEmail(email))
            {
                Tools_2.Toast_S(this, "请输入正确的邮箱地址.");
            }else {

                loginDialog = android.app.ProgressDialog.show(
                        this, "处理中", "正在请求服务器,请稍后.");

                userService.EmailLoginByVerifyCode(email, this);
            }
        }
    }

    private void EmailVerification()
    {
        if (!tools.NetWork(this))
        {
            Tools_2.Toast_S(this,"当前无网络连接.");
        }else
        {
            String email = et_Email.getText().toString();
            String verify_Code = et_verifycode.getText().toString();

            if (!Tools_2.isEmail(email))
            {
                Tools_2.Toast_S(this, "请输入正确的邮箱地址.");
            }else if (verify_Code.length() <= 0) {
                Tools_2.Toast_S(this,"请输入验证码.");
            }else {

                Model.System system = system_dal.GetSystem();
                // The token comes from the locally stored system record, not from user input.
                String token = system.token;

                loginDialog = android.app.ProgressDialog.show(
                        this, "处理中", "校验中,请稍后.");

                userService.EmailVerification(email, verify_Code, token, "2", "1.1.1", this);
            }
        }
    }

    private void InitTimer()
    {
        // Blocks new code requests until the handler makes the button clickable again.
        btn_get_verifyCode.setClickable(false);

        btn_get_verifyCode.setBackground(getResources().getDrawable(R.drawable.button_normal));
        btn_get_verifyCode.setText("重新获取(60)");

        time_count = 60;

        task = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's thread, so the UI change is handed to the
                // main-thread handler by message.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        timer = new Timer(true);
        // First tick after 1000 ms, then every 1000 ms; Timer(true) runs on a daemon thread.
        timer.schedule(task, 1000,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown stops with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    private class OnclickListenner implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.actionbar_back:
                    // Closes this screen through ActivityControl using the key registered in Init.
                    ActivityControl.Remove("Phone_Forget_Password");
                    break;
                case R.id.btn_get_verifyCode:
                    GetVerifyCode();

                    break;
                case R.id.btn_Email_Login:
                    EmailVerification();
                    break;
                default:
                    break;
            }

        }
    }
}
