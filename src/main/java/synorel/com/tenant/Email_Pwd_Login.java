/*
 * Runs the email-and-password login screen and the two-step server exchange behind it. A click on
 * the login button goes to EmailLogin, which checks the network, email and password, shows
 * loginDialog and sends the login request with this activity as callback. A SUCCESS login reply
 * starts a second request for the full user record, answered in onGetUserSuccess. That method
 * saves the record into the local User and System tables, starts push registration and data syncs,
 * closes tracked screens and opens Index. The package-private getters expose the dialog, tables
 * and service to LoginHandler.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.Tools_2;

import DB.User;

import SDK.XG_PUSH.MyXG;

import Server.WebService.CallBack.GetUserCallBack;
import Server.WebService.CallBack.LoginCallBack;
import Server.WebService.LandLordService;
import Server.WebService.UserService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 邮箱地址+密码 登录
 */
public class Email_Pwd_Login extends Activity implements LoginCallBack,
        GetUserCallBack {
    private OnclickListenner onclickListenner;
    private LinearLayout actionbar_back;
    private DB.System system_dal;
    private User user_dal;
    private Tools_2 tools;
    private UserService userService;
    private LandLordService landLordService;
    /**
     * Assigned only in EmailLogin and dismissed by the callbacks and LoginHandler, so those paths
     * need a login to have been started first or they hit a null dialog.
     */
    private ProgressDialog loginDialog;
    /**
     * Read from the local System row just before each login request and sent with it.
     */
    private String token;
    private EditText et_Email;// 邮箱地址
    private EditText et_email_pwd;// 邮箱登录密码
    private Button btn_Email_Login;// 邮箱登陆按钮
    private TextView tv_fast_login;// 快速登录
    private TextView tv_forget_pwd;// 忘记密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_index);
        Init();
    }

    /**
     * 初始化
     */
    private void Init() {
        // Registered under the key "Email_Pwd_Login": the back bar removes it by that key, and
        // ActivityControl.RemoveAll after a successful login closes it with the other tracked
        // screens.
        ActivityControl.Add("Email_Pwd_Login",this);
        et_Email = (EditText) findViewById(R.id.et_email);
        et_email_pwd = (EditText) findViewById(R.id.et_email_pwd);
        btn_Email_Login = (Button) findViewById(R.id.btn_email_login);
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        tv_fast_login = (TextView) findViewById(R.id.tv_fast_login);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tools = new Tools_2();
        userService = new UserService();
        landLordService = new LandLordService();
        system_dal = new DB.System(this);
        user_dal = new User(this);
        onclickListenner = new OnclickListenner();
        actionbar_back.setOnClickListener(onclickListenner);
        btn_Email_Login.setOnClickListener(onclickListenner);
        tv_fast_login.setOnClickListener(onclickListenner);
        tv_forget_pwd.setOnClickListener(onclickListenner);

        // Only warns here; EmailLogin checks the network again and stops if there is none.
        if (!tools.NetWork(Email_Pwd_Login.this)) {
            Tools_2.Toast_S(Email_Pwd_Login.this,"当前无网络连接.");
        }

        //将软键盘下落
        Tools_2.softkey(Email_Pwd_Login.this);
    }

    // 供LoginHandler使用的访问方法
    ProgressDialog getLoginDialog() {
        // Package-private accessors let LoginHandler reuse this screen's dialog, local tables and
        // LandLordService when it handles a login result message.
        return loginDialog;
    }

    User getUserDal() {
        return user_dal;
    }

    DB.System getSystemDal() {
        return system_dal;
    }

    LandLordService getLandLordService() {
        return landLordService;
    }

    // -------------------------------------------------------WebService
    // 登录回调函数 成功的处理
    @Override
    public void onLoginSuccess(String data) {
        // The login reply uses upper-case keys, unlike the user-record reply below; the USERCODE
        // value is read but not kept.
        String result = Tools_2.Json(data, "RESULT");
        String userid = Tools_2.Json(data, "USERID");
        Tools_2.Json(data, "USERCODE");

        // On SUCCESS the dialog stays open with a new message while the user record is fetched by
        // USERID, and the flow continues in onGetUserSuccess or onGetUserFailure.
        if (result.equals("SUCCESS".trim())) {
            // 修改登陆进度框描述
            loginDialog.setMessage("正在拉取个人信息,请稍后.");
            // ↓↓↓↓---------------获取登录用户信息
            userService.GetUserAllByUserId(userid, Email_Pwd_Login.this);
        } else if (result.equals("NOT_FOUND".trim())) {
            loginDialog.dismiss();
            Tools_2.Toast_S(Email_Pwd_Login.this,"邮箱地址或登录密码错误.");
        } else if (result.equals("FAILURE".trim())) {
            loginDialog.dismiss();
            Tools_2.Toast_S(Email_Pwd_Login.this,"访问服务器失败,请检查您的网络设置.");
        }
    }

    @Override
    public void onLoginFailure(String message) {
        // Called when the request itself fails rather than returning a RESULT, so the dialog is
        // closed and a network message shown.
        loginDialog.dismiss();
        Tools_2.Toast_S(Email_Pwd_Login.this,"访问服务器失败,请检查您的网络设置.");
    }

    @Override
    public void onGetUserSuccess(String data) {
        // Dismissed before RESULT is checked, so every branch below ends with no dialog on screen.
        loginDialog.dismiss();
        String result = Tools_2.Json(data, "RESULT");
        String userid = "";
        String UserCode = "";
        String PhoneNumber = "";
        String Email = "";
        String QQ = "";
        String NickName = "";
        String Status = "";
        String RegisterPath = "";
        String Signature = "";
        String Address = "";
        String ICon = "";
        // Only a SUCCESS reply fills the fields; any other RESULT just shows a toast and leaves
        // the local tables unchanged.
        if (result.equals("SUCCESS")) {
            userid = Tools_2.Json(data, "UserId");
            UserCode = Tools_2.Json(data, "UserCode");
            PhoneNumber = Tools_2.Json(data, "PhoneNumber");
            Email = Tools_2.Json(data, "Email");
            QQ = Tools_2.Json(data, "QQ");
            Tools_2.Json(data, "CreateTime");
            NickName = Tools_2.Json(data, "NickName");
            Status = Tools_2.Json(data, "Status");
            RegisterPath = Tools_2.Json(data, "RegisterPath");
            Signature = Tools_2.Json(data, "Signature");
            Address = Tools_2.Json(data, "Address");
            Tools_2.Json(data, "IconUpdateTime");
            ICon = Tools_2.Json(data, "ICon");
            // ↓更新本地的User表和System表
            Model.User user = user_dal.GetUser();
            // Copies the server values onto the single local user row returned by GetUser,
            // replacing what was stored before.
            user.user_id = userid;
            user.user_code = UserCode;
            user.phone_number = PhoneNumber;
            user.email = Email;
            user.qq = QQ;
            user.nick_name = NickName;
            // Status and RegisterPath must be integer text, otherwise Integer.parseInt throws
            // NumberFormatException.
            user.status = Integer.parseInt(Status);
            user.register_path = Integer.parseInt(RegisterPath);
            user.signature = Signature;
            user.address = Address;
            user.icon = ICon;
            // A fixed "Y" is stored in the password field, not the entered password or its MD5
            // digest.
            user.password = "Y";

            Model.System system = system_dal.GetSystem();
            // login_status 1 marks the local System row as logged in.
            system.login_status = 1;
            // Because && short-circuits, UpdateUser runs only when UpdateSystem returned 1; both
            // must report 1 for the success path, otherwise a toast is shown.
            if (system_dal.UpdateSystem(system) == 1
                    && user_dal.UpdateUser(user) == 1) {
                // 登陆成功
                // ↓向信鸽注册
                MyXG xg = new MyXG(getApplicationContext());
                // After push registration, three syncs start through landLordService: bound
                // landlords, notices and bills. Then ActivityControl.RemoveAll closes the tracked
                // screens before Index opens.
                xg.XG_Register();

                // ↓同步网络数据
                // 1同步本地绑定
                landLordService.GetBindLandLord(true, false);
                // 2同步通知
                landLordService.GetNoticeListByTenantId();
                // 3同步账单
                landLordService.GetBillByTenantIdAndBillId();

                //关闭在打开
                ActivityControl.RemoveAll();

                // Index is opened on tab 1 through the "TabIndex" extra.
                Intent to_me = new Intent(Email_Pwd_Login.this, Index.class);
                to_me.putExtra("TabIndex", 1);
                startActivity(to_me);
            } else
                Tools_2.Toast_S(this,"登陆时发生异常,请重启租客利器再试.");
        } else if (result.equals("NOTFOUND")) {
            // NOTFOUND and any other non-SUCCESS result show the same message.
            Tools_2.Toast_S(Email_Pwd_Login.this,"访问服务器异常,请稍后再试");
        } else {
            Tools_2.Toast_S(Email_Pwd_Login.this,"访问服务器异常,请稍后再试");
        }
    }

    @Override
    public void onGetUserFailure(String message) {
        // Failure of the second request also closes the dialog left open by onLoginSuccess.
        loginDialog.dismiss();
        Tools_2.Toast_S(Email_Pwd_Login.this,"访问服务器失败,请检查您的网络设置.");
    }

    // -----------------------------------------------------自定义方法
    /**
     * 邮箱登录
     */
    private void EmailLogin() {
        // Checked first, so no validation or dialog happens without a connection.
        if (!tools.NetWork(Email_Pwd_Login.this)) {
            Tools_2.Toast_S(Email_Pwd_Login.this,"当前无网络连接.");
            return;
        }

        String email, email_pwd;

        email = et_Email.getText().toString();
        email_pwd = et_email_pwd.getText().toString();
        // The format check is done by Tools_2.isEmail; nothing is sent if it fails.
        if (!Tools_2.isEmail(email)) {
            Tools_2.Toast_S(Email_Pwd_Login.this,"请输入正确的邮箱地址.");
            return;
        }

        // Only an empty password is rejected; spaces are not trimmed. Past this check the password
        // is replaced by its MD5 digest and the token is read. The dialog is shown before the
        // request so the callbacks have a dialog to dismiss.
        if (email_pwd.length() <= 0) {
            Tools_2.Toast_S(Email_Pwd_Login.this,"请输入登录密码.");
            return;
        }

        // 密码进行md5加密
        email_pwd = Tools_2.MD5(email_pwd);
        // 获取token
        token = system_dal.GetSystem().token;

        // 1给出等待框
        loginDialog = ProgressDialog.show(this, "登录中", "正在验证用户名密码,请稍后.");
        // 2调用接口
        userService.LoginByEmailAndPWD(email, email_pwd, token,
                "2", "1.1.1", this);
    }

    // ===========================================内部类
    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; ids without a case fall to default and are
            // ignored.
            switch (v.getId()) {
                case R.id.actionbar_back:
                    // Back goes through ActivityControl with the same key used at registration
                    // instead of calling finish() directly.
                    ActivityControl.Remove("Email_Pwd_Login");
                    break;
                case R.id.btn_email_login:
                    EmailLogin();
                    break;
                case R.id.tv_forget_pwd:
                    // Opens the forgotten-password screen on top; this screen stays open
                    // underneath.
                    Intent forger_password = new Intent(Email_Pwd_Login.this,
                            Email_Forget_Password.class);
                    startActivity(forger_password);
                    break;
                case R.id.tv_fast_login:
                    // Opens the email fast-login screen, leaving this screen on the stack.
                    Intent phone_fast_login = new Intent(Email_Pwd_Login.this,
                            Email_Fast_Login.class);
                    startActivity(phone_fast_login);
                    break;
                default:
                    break;
            }
        }
    }

}
