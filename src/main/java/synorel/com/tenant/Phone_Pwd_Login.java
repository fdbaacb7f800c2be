/*
 * Handles password login by phone number, then loads the user's profile and saves it locally
 * before opening the home screen. PhoneLogin checks the network, the phone format and that a
 * password was typed, then sends the phone, an MD5 digest of the password and the stored token
 * through UserService, with this activity as the callback. On a SUCCESS result, onLoginSuccess
 * asks for the full profile and onGetUserSuccess copies it into the local User row and marks the
 * System row with login_status 1. If both writes succeed, it registers for push, starts three
 * LandLordService fetches and opens Index on tab 1. loginDialog is shared state: PhoneLogin
 * creates it and every callback dismisses it, so the callbacks rely on PhoneLogin having run
 * first.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.PublicMethod;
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 手机密码登陆
 */

public class Phone_Pwd_Login extends Activity implements LoginCallBack, GetUserCallBack {

    private LinearLayout actionbar_back;// 返回按钮.
    private EditText et_Phone_Number;//手机号码.
    private EditText et_phone_pwd;//登陆密码.
    private Button btn_Phone_Login;//登录按钮.
    private TextView tv_fast_login;//快速登录.
    private TextView tv_forget_pwd;//忘记密码.

    /**
     * One listener instance serves all four clickable views and picks the action by view id.
     */
    private OnclickListenner onclickListenner;

    /**
     * userService makes the login and profile requests; landLordService only starts the follow-up
     * fetches after the profile is saved.
     */
    private UserService userService;
    private LandLordService landLordService;
    /**
     * system_dal supplies the token sent with each login and stores login_status; user_dal holds
     * the single local profile row that gets overwritten.
     */
    private DB.System system_dal;
    private User user_dal;

    private Tools_2 tools;
    /**
     * Stays null until PhoneLogin shows it, so a login or profile callback that arrived before any
     * login attempt would have no dialog to dismiss.
     */
    private ProgressDialog loginDialog; // 登陆Dialog对话框.

    /**
     * Read from the stored System record just before each login request and passed along with it.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_phone__pwd__login);

        Init();
    }

    /**
     * Registers the screen, binds views, builds the services and DAL objects, and attaches the
     * listener; the network warning here does not block input because PhoneLogin checks again.
     */
    private void Init() {

        // The key must match the one passed to ActivityControl.Remove by the back button, or that
        // call would not find this screen.
        ActivityControl.Add("Phone_Pwd_Login", this);

        et_Phone_Number = (EditText) findViewById(R.id.et_Phone_Number);
        et_phone_pwd = (EditText) findViewById(R.id.et_phone_pwd);
        btn_Phone_Login = (Button) findViewById(R.id.btn_Phone_Login);
        actionbar_back = (LinearLayout) findViewById(R.id.actionbar_back);
        tv_fast_login = (TextView) findViewById(R.id.tv_fast_login);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);

        tools = new Tools_2();
        landLordService =new LandLordService();
        system_dal = new DB.System(this);
        user_dal = new User(this);
        userService = new UserService();

        onclickListenner = new OnclickListenner();

        actionbar_back.setOnClickListener(onclickListenner);
        btn_Phone_Login.setOnClickListener(onclickListenner);
        tv_fast_login.setOnClickListener(onclickListenner);
        tv_forget_pwd.setOnClickListener(onclickListenner);

        if (!tools.NetWork(this)) {
            Tools_2.Toast_S(this, "当前无网络连接.");
        }

        Tools_2.softkey(this);
    }

    private Handler userInfo_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * First callback from LoginByPhoneAndPWD. The RESULT value chooses the path: on SUCCESS the
     * dialog stays open with a new message and the profile request is chained with this activity
     * as its callback, so onGetUserSuccess or onGetUserFailure comes next; NOT_FOUND and FAILURE
     * close the dialog with different toasts.
     */
    @Override
    public void onLoginSuccess(String data) {
        String LoginResult = Tools_2.Json(data, "RESULT");
        // This id from the login response is what GetUserAllByUserId receives.
        String userid = Tools_2.Json(data, "USERID");
        Tools_2.Json(data, "USERCODE");

        // 登录成功.
        if (LoginResult.equals("SUCCESS")) {

            //刷新对话框.
            loginDialog.setMessage("正在拉取个人信息,请稍后.");

            //获取个人信息.
            userService.GetUserAllByUserId(userid, this);
        }
        // 登录失败:账号或密码错误.
        else if (LoginResult.equals("NOT_FOUND")) {

            loginDialog.dismiss();

            Tools_2.Toast_S(this, "手机号码或登录密码错误.");

        }
        // 登录失败:访问服务器失败.
        else if (LoginResult.equals("FAILURE")) {

            loginDialog.dismiss();

            Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");

        }
    }

    /**
     * Failure of the request itself, as opposed to a FAILURE result in a delivered response; both
     * show the same toast.
     */
    @Override
    public void onLoginFailure(String msg) {
        loginDialog.dismiss();
        Tools_2.Toast_S(Phone_Pwd_Login.this, "访问服务器失败,请检查您的网络设置.");
    }

    /**
     * Second step of login. The dialog is closed first, so every branch ends without it. This
     * response uses mixed-case keys such as UserId and the value NOTFOUND, unlike the upper-case
     * USERID and NOT_FOUND of the login response.
     */
    @Override
    public void onGetUserSuccess(String userinfo) {
        loginDialog.dismiss();

        String result = Tools_2.Json(userinfo, "RESULT");

        if (result.equals("SUCCESS")) {

            String userid = Tools_2.Json(userinfo, "UserId");
            String UserCode = Tools_2.Json(userinfo, "UserCode");
            String PhoneNumber = Tools_2.Json(userinfo, "PhoneNumber");
            String Email = Tools_2.Json(userinfo, "Email");
            String QQ = Tools_2.Json(userinfo, "QQ");
            Tools_2.Json(userinfo, "CreateTime");
            String NickName = Tools_2.Json(userinfo, "NickName");
            String Status = Tools_2.Json(userinfo, "Status");
            String RegisterPath = Tools_2.Json(userinfo, "RegisterPath");
            String Signature = Tools_2.Json(userinfo, "Signature");
            String Address = Tools_2.Json(userinfo, "Address");
            Tools_2.Json(userinfo, "IconUpdateTime");
            String ICon = Tools_2.Json(userinfo, "ICon");

            // The stored row is loaded and then overwritten field by field, so any fields not
            // assigned below keep their stored values.
            Model.User user_md = user_dal.GetUser();

            user_md.user_id = userid;
            user_md.user_code = UserCode;
            user_md.phone_number = PhoneNumber;
            user_md.email = Email;
            user_md.qq = QQ;
            user_md.nick_name = NickName;
            // Integer.parseInt throws NumberFormatException if Status or RegisterPath is not a
            // decimal integer, for example null or "abc", and that exception ends this method
            // before anything is saved.
            user_md.status = Integer.parseInt(Status);
            user_md.register_path = Integer.parseInt(RegisterPath);
            user_md.signature = Signature;
            user_md.address = Address;
            user_md.icon = ICon;
            // Stores the literal marker Y, not the typed password or its digest.
            user_md.password = "Y";

            Model.System system_md = system_dal.GetSystem();
            system_md.login_status = 1;

            // Both writes must report 1. Because && short-circuits, the user row is not written
            // when UpdateSystem returns something else, while a failed UpdateUser leaves the
            // System row already updated.
            if (system_dal.UpdateSystem(system_md) == 1 && user_dal.UpdateUser(user_md) == 1) {
                //注册信鸽.
                MyXG xg = new MyXG(getApplicationContext());
                // Push registration happens before the data fetches and navigation, and only after
                // both local writes succeed.
                xg.XG_Register();

                //获取业主绑定信息.
                landLordService.GetBindLandLord(true,false);

                //获取通知.
                landLordService.GetNoticeListByTenantId();

                //获取账单信息.
                landLordService.GetBillByTenantIdAndBillId();

                //关闭活动.
                ActivityControl.RemoveAll();

                //跳转至首页.
                Intent to_me = new Intent(this, Index.class);

                //选中下标为1的页面.
                to_me.putExtra("TabIndex", 1);

                // ActivityControl.RemoveAll has already run, so the screens it tracks, this one
                // included, are handled before Index is started with TabIndex 1.
                startActivity(to_me);

            } else {
                // Reached when either local write returned something other than 1; the user stays
                // on this screen.
                Tools_2.Toast_S(Phone_Pwd_Login.this, "登陆时发生异常,请重启租客利器再试.");
            }

        } else if (result.equals("NOTFOUND")) {

            Tools_2.Toast_S(Phone_Pwd_Login.this, "访问服务器异常,请稍后再试");

        } else {

            Tools_2.Toast_S(Phone_Pwd_Login.this, "访问服务器异常,请稍后再试");
        }
    }

    @Override
    public void onGetUserFailure(String msg) {
        loginDialog.dismiss();
        Tools_2.Toast_S(Phone_Pwd_Login.this, "访问服务器失败,请检查您的网络设置.");
    }

    // 点击事件.
    private class OnclickListenner implements View.OnClickListener {
        /**
         * Back is handled through ActivityControl.Remove with the key used in Init, not through
         * finish(). Fast login and forgot password open new screens on top of this one.
         */
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.actionbar_back:
                    ActivityControl.Remove("Phone_Pwd_Login");
                    break;

                case R.id.btn_Phone_Login:// 手机号码登陆

                    PhoneLogin();
                    break;

                case R.id.tv_fast_login:// 快速登陆

                    Intent phone_fast_login = new Intent(Phone_Pwd_Login.this,
                            Phone_Fast_Login.class);

                    startActivity(phone_fast_login);
                    break;

                case R.id.tv_forget_pwd:// 忘记密码

                    Intent forger_password = new Intent(Phone_Pwd_Login.this,
                            Phone_Forget_Password.class);

                    startActivity(forger_password);
                    break;

                default:
                    break;
            }
        }
    }

    // 手机号码登陆.
    private void PhoneLogin() {
        // Checks run in order: network, phone format, then non-empty password. Only when all three
        // pass is the dialog shown and the request sent. For example, a valid number with an empty
        // password field only shows the password toast.
        if (!tools.NetWork(this)) {
            Tools_2.Toast_S(this, "当前无网络连接.");
        } else {
            String phone_Number = et_Phone_Number.getText().toString();// 手机号码.
            String phone_pwd = et_phone_pwd.getText().toString();// 密码.

            // 手机号码格式不正确.
            if (!Tools_2.IsMobilePhoneNumber(phone_Number)) {

                Tools_2.Toast_S(this, "请输入正确的手机号码.");

            } else if (phone_pwd.length() <= 0) {

                // length() <= 0 means the field is empty; a password made only of spaces passes
                // this check.
                Tools_2.Toast_S(this, "请输入登录密码.");

            } else {
                //MD5摘要.
                phone_pwd = Tools_2.MD5(phone_pwd);

                //获取token.
                token = system_dal.GetSystem().token;

                // Shown before the request is sent so that whichever callback answers finds a
                // dialog to dismiss or update.
                loginDialog = ProgressDialog.show(this,"登录中","正在验证用户名密码,请稍后.");

                //开始登录.
                userService.LoginByPhoneAndPWD(phone_Number,phone_pwd,token,"2","1.1.1",this);
            }
        }
    }

    /**
     * Package-private accessors let the static LoginResultHandler reach this activity's dialog,
     * services and DAL objects through its owner reference.
     */
    ProgressDialog getLoginDialog() {
        return loginDialog;
    }

    LandLordService getLandLordService(){
        return landLordService;
    }

    DB.System getSystemDal() {
        return system_dal;
    }

    User getUserDal() {
        return user_dal;
    }

    /**
     * Runs the same profile-saving flow as onGetUserSuccess, but from a Message: what == 1 means
     * msg.obj holds the profile response as text, and any other what is treated as a network
     * failure. Push registration here goes through PublicMethod instead of MyXG.
     */
    static class LoginResultHandler extends Handler {
        final Phone_Pwd_Login owner;

        LoginResultHandler(Phone_Pwd_Login owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Dismissed first for every message, so the dialog must already exist on the owner.
            owner.getLoginDialog().dismiss();

            if (msg.what == 1) {

                // msg.obj is turned into a string with toString(), so a what of 1 needs a non-null
                // obj.
                String return_value = msg.obj.toString();
                String result = Tools_2.Json(return_value, "RESULT");

                if (result.equals("SUCCESS")) {

                    String userid = Tools_2.Json(return_value, "UserId");
                    String UserCode = Tools_2.Json(return_value, "UserCode");
                    String PhoneNumber = Tools_2.Json(return_value, "PhoneNumber");
                    String Email = Tools_2.Json(return_value, "Email");
                    String QQ = Tools_2.Json(return_value, "QQ");
                    Tools_2.Json(return_value, "CreateTime");
                    String NickName = Tools_2.Json(return_value, "NickName");
                    String Status = Tools_2.Json(return_value, "Status");
                    String RegisterPath = Tools_2.Json(return_value, "RegisterPath");
                    String Signature = Tools_2.Json(return_value, "Signature");
                    String Address = Tools_2.Json(return_value, "Address");
                    Tools_2.Json(return_value, "IconUpdateTime");
                    String ICon = Tools_2.Json(return_value, "ICon");

                    Model.User user_md = owner.getUserDal().GetUser();

                    user_md.user_id = userid;
                    user_md.user_code = UserCode;
                    user_md.phone_number = PhoneNumber;
                    user_md.email = Email;
                    user_md.qq = QQ;
                    user_md.nick_name = NickName;
                    user_md.status = Integer.parseInt(Status);
                    user_md.register_path = Integer.parseInt(RegisterPath);
                    user_md.signature = Signature;
                    user_md.address = Address;
                    user_md.icon = ICon;
                    user_md.password = "Y";

                    Model.System system_md = owner.getSystemDal().GetSystem();
                    system_md.login_status = 1;

                    // Same short-circuit rule as in onGetUserSuccess: the user row is written only
                    // if the System update returned 1.
                    if (owner.getSystemDal().UpdateSystem(system_md) == 1
                            && owner.getUserDal().UpdateUser(user_md) == 1) {

                        //注册信鸽.
                        PublicMethod publicMethod = new PublicMethod(owner.getApplicationContext());
                        publicMethod.XG_Register();

                        //获取业主绑定信息.
                        owner.getLandLordService().GetBindLandLord(true, false);

                        //获取通知.
                        owner.getLandLordService().GetNoticeListByTenantId();

                        //获取账单信息.
                        owner.getLandLordService().GetBillByTenantIdAndBillId();

                        //关闭活动.
                        ActivityControl.RemoveAll();

                        //跳转至首页.
                        Intent to_me = new Intent(owner, Index.class);

                        //选中下标为1的页面.
                        to_me.putExtra("TabIndex", 1);

                        owner.startActivity(to_me);

                    } else {
                        Tools_2.Toast_S(owner, "登陆时发生异常,请重启租客利器再试.");
                    }

                } else if (result.equals("NOTFOUND")) {

                    Tools_2.Toast_S(owner, "访问服务器异常,请稍后再试");

                } else {

                    Tools_2.Toast_S(owner, "访问服务器异常,请稍后再试");
                }
            } else {

                // Any what other than 1, for example 0, produces the network-failure toast.
                Tools_2.Toast_S(owner, "访问服务器失败,请检查您的网络设置.");
            }
        }
    }
}
