/*
 * Drives a phone-number recovery screen in two server round trips: requesting a code, then
 * checking it and signing the user in. Requesting a code calls PhoneLoginByVerifyCode and, on a
 * SUCCESS reply, locks the code button behind a 60-second countdown that a Timer feeds through the
 * handler. Checking a code calls PhoneVerification. A SUCCESS reply starts a second request for
 * the full user record, which is written into the local User and System records before the app
 * registers for push again, starts landlord data requests and opens Set_Password. The shared
 * loginDialog is shown before each request and dismissed by the callback that ends it.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.PublicMethod;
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

/**
 * The activity passes itself as the callback to each UserService request, so every server reply
 * comes back through one of the six methods below.
 */
public class Phone_Forget_Password extends Activity implements GetUserCallBack, VerificationCallBack, LoginByVerifyCodeCallBack {

    private Tools_2 tools;
    private UserService userService;
    private LandLordService landLordService;//房东服务对象
    private OnclickListenner onclickListenner;//点击事件
    /**
     * Created in GetVerifyCode and PhoneVerification. Every callback dismisses it, so each
     * callback expects one of those two methods to have run first.
     */
    ProgressDialog loginDialog;//进度对话框

    private Timer timer;//重新获取验证码计时器
    private TimerTask task;//重新获取验证码任务
    /**
     * Seconds left in the countdown. InitTimer sets it to 60 and the handler counts it down.
     */
    private int time_count;//计时器数量

    private User user_dal = null;
    private DB.System system_dal = null;

    private String ReSetPassword = "N";

    /**
     * Gets one message per second from the TimerTask. A no-argument Handler binds to the thread
     * that builds the activity, so the button updates run on the UI thread and not on the timer
     * thread. Traced from 60: ticks one to 59 show 59 down to 1, and on tick 60 time_count is 1,
     * so the else branch restores the button about 60 s after InitTimer.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (time_count > 1) {
                time_count--;
                btn_get_verifyCode.setText("重新获取(" + time_count + ")");
            } else {
                // Cancelling stops further ticks. Without it, the else branch would run again
                // every second.
                timer.cancel();
                btn_get_verifyCode.setBackground(getResources().getDrawable(R.drawable.bottom_tabs));
                btn_get_verifyCode.setText("获取验证码");
                // Re-enabling clicks lets GetVerifyCode run again once the countdown ends.
                btn_get_verifyCode.setClickable(true);
            }
        }
    };

    private LinearLayout actionbar_back;//返回按钮

    private EditText et_Phone_Number;//手机号码
    private EditText et_verifycode;//验证码

    private Button btn_get_verifyCode;//获取验证码按钮
    private Button btn_Phone_Login;//提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone__forget__password);

        Init();
    }

    private void Init() {
        // The key must match the one the back button passes to ActivityControl.Remove.
        ActivityControl.Add("Phone_Forget_Password", Phone_Forget_Password.this);
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        et_Phone_Number = (EditText) findViewById(R.id.et_login_phone_Number);
        et_verifycode = (EditText) findViewById(R.id.et_verifycode);
        btn_get_verifyCode = (Button) findViewById(R.id.btn_phohne_getverifycode);
        btn_Phone_Login = (Button) findViewById(R.id.btn_Phone_Login);

        tools = new Tools_2();
        landLordService = new LandLordService();
        userService = new UserService();
        // The System record supplies the token in PhoneVerification, and both records are
        // rewritten in onGetUserSuccess.
        system_dal = new DB.System(Phone_Forget_Password.this);
        user_dal = new User(Phone_Forget_Password.this);

        onclickListenner = new OnclickListenner();//设置所有按钮的点击事件
        actionbar_back.setOnClickListener(onclickListenner);
        btn_get_verifyCode.setOnClickListener(onclickListenner);
        btn_Phone_Login.setOnClickListener(onclickListenner);

        //检查是否有网络可用
        if (!tools.NetWork(Phone_Forget_Password.this))
            Tools_2.Toast_S(Phone_Forget_Password.this, "当前无网络连接.");

        // The missing-network check above only shows a toast, so setup still finishes, and each
        // request checks the network again.
        Tools_2.softkey(Phone_Forget_Password.this);
    }

    @Override
    public void onGetUserSuccess(String json) {

        // Dismissed first, so the dialog closes on every result branch below.
        loginDialog.dismiss();

        // Only SUCCESS stores the user. NOTFOUND and any other value show the same message.
        String result = Tools_2.Json(json, "RESULT");
        if (result.equals("SUCCESS")) {
            String userid = Tools_2.Json(json, "UserId");
            String UserCode = Tools_2.Json(json, "UserCode");
            String PhoneNumber = Tools_2.Json(json, "PhoneNumber");
            String Email = Tools_2.Json(json, "Email");
            String QQ = Tools_2.Json(json, "QQ");
            String CreateTime = Tools_2.Json(json, "CreateTime");
            String NickName = Tools_2.Json(json, "NickName");
            String Status = Tools_2.Json(json, "Status");
            String RegisterPath = Tools_2.Json(json, "RegisterPath");
            String Signature = Tools_2.Json(json, "Signature");
            String Address = Tools_2.Json(json, "Address");
            String IconUpdateTime = Tools_2.Json(json, "IconUpdateTime");
            String ICon = Tools_2.Json(json, "ICon");

            // The stored user record is loaded and overwritten field by field, so any field not
            // assigned here keeps its stored value.
            Model.User user = user_dal.GetUser();
            user.user_id = userid;
            user.user_code = UserCode;
            user.phone_number = PhoneNumber;
            user.email = Email;
            user.qq = QQ;
            user.nick_name = NickName;
            // Status and RegisterPath must be integer text, or Integer.parseInt throws
            // NumberFormatException out of this callback.
            user.status = Integer.parseInt(Status);
            user.register_path = Integer.parseInt(RegisterPath);
            user.signature = Signature;
            user.address = Address;
            user.icon = ICon;

            Model.System system = system_dal.GetSystem();
            // Login status 1 is saved together with the user record by the check below.
            system.login_status = 1;

            // && short-circuits: if UpdateSystem does not return 1, the user record is not
            // written. Both must return 1 before sign-in goes on, or the toast is shown.
            if ((system_dal.UpdateSystem(system) == 1) && (user_dal.UpdateUser(user) == 1)) {
                //重新注册信鸽
                MyXG xg = new MyXG(getApplicationContext());
                xg.XG_Register();
                // These requests start only after both local records have been saved.
                landLordService.GetBindLandLord(true, false);
                landLordService.GetNoticeListByTenantId();
                landLordService.GetBillByTenantIdAndBillId();

                // Screens registered with ActivityControl, this one included through Init, are
                // closed before Set_Password is started.
                ActivityControl.RemoveAll();//关闭所有的活动窗口.
                //跳转到新的activity
                Intent to_set_password = new Intent(Phone_Forget_Password.this, Set_Password.class);
                to_set_password.putExtra("Update","N");
                startActivity(to_set_password);
            } else {
                Tools_2.Toast_S(Phone_Forget_Password.this, "校验时发生异常,请重启租客利器再试.");
            }
        } else if (result.equals("NOTFOUND")) {
            Tools_2.Toast_S(Phone_Forget_Password.this, "访问服务器异常,请稍后再试");
        } else {
            Tools_2.Toast_S(Phone_Forget_Password.this, "访问服务器异常,请稍后再试");
        }
    }

    @Override
    public void onGetUserFailure(String json) {
        // A failed request only closes the dialog and shows a toast. The user has to press the
        // button again to retry.
        loginDialog.dismiss();
        Tools_2.Toast_S(Phone_Forget_Password.this, "访问服务器失败,请检查您的网络设置.");
    }

    @Override
    public void onVerificationSuccess(String json) {
        // The verification reply uses USERID, while the user reply read in onGetUserSuccess uses
        // UserId.
        String result = Tools_2.Json(json, "RESULT");
        String userid = Tools_2.Json(json, "USERID");
        ReSetPassword = Tools_2.Json(json, "ReSetPassword");

        // On SUCCESS the dialog stays open with a new message, and onGetUserSuccess or
        // onGetUserFailure closes it. The other branches end the flow here.
        if (result.equals("SUCCESS")) {
            loginDialog.setMessage("正在拉取个人信息,请稍后.");
            // Passing this sends the reply to onGetUserSuccess or onGetUserFailure.
            userService.GetUserAllByUserId(userid, this);
        } else if (result.equals("NOTFOUND")) {
            loginDialog.dismiss();
            Tools_2.Toast_S(Phone_Forget_Password.this, "未找到该验证码.");
        } else {
            loginDialog.dismiss();
            Tools_2.Toast_S(Phone_Forget_Password.this, "访问服务器失败,请检查您的网络设置.");
        }
    }

    @Override
    public void onVerificationFailure(String json) {
        loginDialog.dismiss();
        Tools_2.Toast_S(Phone_Forget_Password.this, "访问服务器失败,请检查您的网络设置.");
    }

    @Override
    public void onLoginByVerifyCodeSuccess(String json) {
        loginDialog.dismiss();
        String result = Tools_2.Json(json, "RESULT");
        // Only SUCCESS starts the countdown. On any other result the button stays clickable so the
        // user can ask again.
        if (result.equals("SUCCESS")) {
            InitTimer();
        } else {
            Tools_2.Toast_S(Phone_Forget_Password.this, "访问服务器失败,请稍后再试.");
        }
    }

    @Override
    public void onLoginByVerifyCodeFailure(String json) {
        loginDialog.dismiss();
        Tools_2.Toast_S(Phone_Forget_Password.this, "访问服务器失败,请检查您的网络设置.");
    }

    /**
     * 获取验证码
     */
    private void GetVerifyCode() {
        //检查是否有网络可用
        if (!tools.NetWork(Phone_Forget_Password.this)) {
            Tools_2.Toast_S(Phone_Forget_Password.this, "当前无网络连接.");
        } else {
            String phone_Number = et_Phone_Number.getText().toString();
            // The number is validated before the dialog is created, so invalid input never opens a
            // dialog that a callback would have to dismiss.
            if (!Tools_2.IsMobilePhoneNumber(phone_Number)) {
                Tools_2.Toast_S(Phone_Forget_Password.this, "请输入正确的手机号码.");
            } else {
                loginDialog = ProgressDialog.show(Phone_Forget_Password.this, "处理中", "正在请求服务器,请稍后.");
                // The reply arrives in onLoginByVerifyCodeSuccess or onLoginByVerifyCodeFailure.
                userService.PhoneLoginByVerifyCode(phone_Number,this);//获取验证码
            }
        }
    }

    /**
     * 校验验证码
     */
    private void PhoneVerification() {
        //检查是否有网络可用
        if (!tools.NetWork(Phone_Forget_Password.this)) {
            Tools_2.Toast_S(Phone_Forget_Password.this, "当前无网络连接.");
        } else {
            String phone_Number = et_Phone_Number.getText().toString();
            String verify_Code = et_verifycode.getText().toString();
            if (!Tools_2.IsMobilePhoneNumber(phone_Number)) {
                Tools_2.Toast_S(Phone_Forget_Password.this, "请输入正确的手机号码.");
            } else if (verify_Code.length() <= 0) {
                Tools_2.Toast_S(Phone_Forget_Password.this, "请输入验证码.");
            } else {
                // The token is read from the local System record at the moment of the request.
                String token = system_dal.GetSystem().token;
                loginDialog = ProgressDialog.show(Phone_Forget_Password.this, "处理中", "校验中,请稍后.");
                userService.PhoneVerification(phone_Number, verify_Code, token,"2","1.1.1",this);
            }
        }
    }

    /**
     * 初始化计时器
     */
    private void InitTimer() {
        // Disabling clicks keeps GetVerifyCode from sending another request during the countdown.
        // The label starts at 60, and the first tick lowers it to 59.
        btn_get_verifyCode.setClickable(false);
        btn_get_verifyCode.setBackground(getResources().getDrawable(R.drawable.button_normal));
        btn_get_verifyCode.setText("重新获取(60)");
        time_count = 60;

        task = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's background thread, so it only posts a message and
                // leaves the view changes to the handler.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        // Timer(true) runs its task on a daemon thread. schedule(task, 1000, 1000) fires the first
        // tick after one second and then every second.
        timer = new Timer(true);
        // Each call creates a new Timer. Earlier timers are stopped by the handler when their
        // countdown ends, or when the screen goes.
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown stops with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 处理拉取到的个人信息
     */
    private class UserInfoHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loginDialog.dismiss();
                String return_value = msg.obj.toString();

                String result = Tools_2.Json(return_value, "RESULT");
                if (result.equals("SUCCESS")) {
                    String userid = Tools_2.Json(return_value, "UserId");
                    String UserCode = Tools_2.Json(return_value, "UserCode");
                    String PhoneNumber = Tools_2.Json(return_value, "PhoneNumber");
                    String Email = Tools_2.Json(return_value, "Email");
                    String QQ = Tools_2.Json(return_value, "QQ");
                    String CreateTime = Tools_2.Json(return_value, "CreateTime");
                    String NickName = Tools_2.Json(return_value, "NickName");
                    String Status = Tools_2.Json(return_value, "Status");
                    String RegisterPath = Tools_2.Json(return_value, "RegisterPath");
                    String Signature = Tools_2.Json(return_value, "Signature");
                    String Address = Tools_2.Json(return_value, "Address");
                    String IconUpdateTime = Tools_2.Json(return_value, "IconUpdateTime");
                    String ICon = Tools_2.Json(return_value, "ICon");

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

                    Model.System system = system_dal.GetSystem();
                    system.login_status = 1;

                    if ((system_dal.UpdateSystem(system) == 1) && (user_dal.UpdateUser(user) == 1)) {
                        //重新注册信鸽
                        PublicMethod publicMethod = new PublicMethod(getApplicationContext());
                        publicMethod.XG_Register();
                        landLordService.GetBindLandLord(true, false);
                        landLordService.GetNoticeListByTenantId();
                        landLordService.GetBillByTenantIdAndBillId();

                        ActivityControl.RemoveAll();//关闭所有的活动窗口.
                        //跳转到新的activity
                        Intent to_set_password = new Intent(Phone_Forget_Password.this, Set_Password.class);
                        to_set_password.putExtra("Update","N");
                        startActivity(to_set_password);
                    } else {
                        Tools_2.Toast_S(Phone_Forget_Password.this, "校验时发生异常,请重启租客利器再试.");
                    }
                } else if (result.equals("NOTFOUND")) {
                    Tools_2.Toast_S(Phone_Forget_Password.this, "访问服务器异常,请稍后再试");
                } else {
                    Tools_2.Toast_S(Phone_Forget_Password.this, "访问服务器异常,请稍后再试");
                }
            } else {
                loginDialog.dismiss();
                Tools_2.Toast_S(Phone_Forget_Password.this, "访问服务器失败,请检查您的网络设置.");
            }
        }
    }

    /**
     * 按钮点击事件
     */
    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener serves all three views wired in Init, and the case is chosen by view
            // id.
            switch (v.getId()) {
                case R.id.actionbar_back:
                    // Uses the same key that Init registered.
                    ActivityControl.Remove("Phone_Forget_Password");
                    break;

                case R.id.btn_Phone_Login:
                    // Only checks the entered code. A code must already have been requested
                    // through the button below.
                    PhoneVerification();
                    break;

                case R.id.btn_phohne_getverifycode:
                    // The countdown started after a successful request disables this button until
                    // it ends.
                    GetVerifyCode();
                    break;

                default:
                    break;
            }
        }
    }
}
