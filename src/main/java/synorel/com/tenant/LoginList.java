/*
 * Runs the login chooser: phone and email buttons open their own password screens, while the QQ
 * button runs a login chain through the Tencent SDK. In that chain, the SDK login yields an
 * openid, a profile request yields nickname, avatar URL and region, and a background thread
 * downloads the avatar and calls UserService.LoginByQQ. The login result is posted to
 * login_handler on the UI thread, which asks the server for the full profile with
 * GetUserAllByUserId and this activity as callback. onGetUserSuccess then writes the profile into
 * the local user row, sets login_status to 1, starts the messaging and push SDKs, refreshes
 * landlord data and opens Index. loginDialog is shared by every step and is dismissed on each exit
 * path after it is shown.
 */
package synorel.com.tenant;

import Common.ActivityControl;
import Common.PublicMethod;
import Common.Tools_2;

import DB.User;

import SDK.RongIM.Connect;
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
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Registered as GetUserCallBack so the profile request made in login_handler reports back to
 * onGetUserSuccess or onGetUserFailure.
 */
public class LoginList extends Activity implements GetUserCallBack {
    DB.System dal_system;
    private User dal_user;
    private LinearLayout ll_item_Phone_Login;
    private LinearLayout ll_item_Email_Login;
    private LinearLayout ll_item_qq_login;
    private OnclickListenner onclickListenner;
    private Tencent mTencent;
    private UserService userService;
    private LandLordService landLordService;
    private com.tencent.connect.UserInfo minfo;
    private Tools_2 tools;
    /**
     * Null until the QQ login completes, because it is created only in the first onComplete; every
     * later callback dismisses this same instance.
     */
    ProgressDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_list);
        Init();
    }

    private void Init() {
        // Registering under "LoginList" lets the ActivityControl.RemoveAll call after a successful
        // login close this screen along with the other registered ones.
        ActivityControl.Add("LoginList", this);
        ll_item_Phone_Login = (LinearLayout) findViewById(R.id.ll_item_Phone_Login);
        ll_item_Email_Login = (LinearLayout) findViewById(R.id.ll_item_Email_Login);
        ll_item_qq_login = (LinearLayout) findViewById(R.id.ll_item_qq_login);
        onclickListenner = new OnclickListenner();
        ll_item_Phone_Login.setOnClickListener(onclickListenner);
        ll_item_Email_Login.setOnClickListener(onclickListenner);
        ll_item_qq_login.setOnClickListener(onclickListenner);
        userService = new UserService();
        landLordService = new LandLordService();
        mTencent = Tencent.createInstance("1104307136", this);
        // The profile helper is built once here from the token object of the same Tencent instance
        // that later performs the login.
        minfo = new com.tencent.connect.UserInfo(this, mTencent.getQQToken());
        dal_user = new User(this);
        dal_system = new DB.System(this);
        tools = new Tools_2();
    }

    private class OnclickListenner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The three layout items share one listener and are told apart by view id; ids not
            // listed fall through to default and do nothing.
            switch (v.getId()) {
                case R.id.ll_item_Phone_Login:
                    Intent to_phone_login = new Intent(LoginList.this, Phone_Pwd_Login.class);
                    startActivity(to_phone_login);
                    break;
                case R.id.ll_item_Email_Login:
                    Intent to_email_login = new Intent(LoginList.this, Email_Pwd_Login.class);
                    startActivity(to_email_login);
                    break;
                case R.id.ll_item_qq_login:
                    QQLogin();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onGetUserSuccess(String data) {
        loginDialog.dismiss();
        String result = Tools_2.Json(data, "RESULT");
        if (result.equals("SUCCESS")) {
            String userid = Tools_2.Json(data, "UserId");
            String UserCode = Tools_2.Json(data, "UserCode");
            String PhoneNumber = Tools_2.Json(data, "PhoneNumber");
            String Email = Tools_2.Json(data, "Email");
            String QQ = Tools_2.Json(data, "QQ");
            String CreateTime = Tools_2.Json(data, "CreateTime");
            String NickName = Tools_2.Json(data, "NickName");
            String Status = Tools_2.Json(data, "Status");
            String RegisterPath = Tools_2.Json(data, "RegisterPath");
            String Signature = Tools_2.Json(data, "Signature");
            String Address = Tools_2.Json(data, "Address");
            String IconUpdateTime = Tools_2.Json(data, "IconUpdateTime");
            String ICon = Tools_2.Json(data, "ICon");
            // The stored user row is loaded and its fields are overwritten, so any field not
            // assigned below keeps its old value.
            Model.User user = dal_user.GetUser();
            user.user_id = userid;
            user.user_code = UserCode;
            user.phone_number = PhoneNumber;
            user.email = Email;
            user.qq = QQ;
            user.nick_name = NickName;
            // Status and RegisterPath go through Integer.parseInt, so an empty or non-numeric
            // value throws NumberFormatException here, before anything is saved.
            user.status = Integer.parseInt(Status);
            user.register_path = Integer.parseInt(RegisterPath);
            user.signature = Signature;
            user.address = Address;
            user.icon = ICon;
            user.password = "Y";
            Model.System system = dal_system.GetSystem();
            // Me reads login_status == 1 to choose between the user info screen and the login
            // screen, and to decide whether to show profile data.
            system.login_status = 1;
            // The system row is written before the user row, and each update must return 1. If the
            // second update fails, login_status has already been stored as 1, and only a toast is
            // shown.
            if (dal_system.UpdateSystem(system) == 1) {
                if (dal_user.UpdateUser(user) == 1) {
                    //SDK ->融云即时通讯
                    Connect.Init(LoginList.this);

                    //SDK ->信鸽推送
                    MyXG xg = new MyXG(getApplicationContext());
                    xg.XG_Register();
                    // Landlord bindings, notices and bills are requested once the local user row
                    // holds the new user id.
                    landLordService.GetBindLandLord(true, false);
                    landLordService.GetNoticeListByTenantId();
                    landLordService.GetBillByTenantIdAndBillId();
                    // Registered activities are closed, including this one from Init, before Index
                    // opens on tab 1.
                    ActivityControl.RemoveAll();
                    Intent to_me = new Intent(LoginList.this, Index.class);
                    to_me.putExtra("TabIndex", 1);
                    startActivity(to_me);
                } else {
                    Tools_2.Toast_S(this, "登陆时发生异常,请重启租客利器再试.");
                }
            } else {
                Tools_2.Toast_S(this, "登陆时发生异常,请重启租客利器再试.");
            }

        } else if (result.equals("NOTFOUND")){
            Tools_2.Toast_S(this, "访问服务器异常,请稍后再试");
        } else {
            Tools_2.Toast_S(this, "访问服务器异常,请稍后再试");
        }
    }

    @Override
    public void onGetUserFailure(String message) {
        // Transport failure of the profile request: the dialog is hidden and no local data
        // changes.
        loginDialog.dismiss();
        Tools_2.Toast_S(this, "访问服务器失败,请检查您的网络设置.");
    }

    /**
     * QQ登陆
     */
    private void QQLogin() {
        // Network availability is checked before the SDK login starts, so with no connection the
        // SDK is never called.
        if (!tools.NetWork(this)) {
            Tools_2.Toast_S(this, "当前无网络连接.");
        } else {
            // The "all" scope is passed to the SDK login. Only onComplete continues the chain; the
            // empty onError and onCancel below have no dialog to hide, because none exists yet.
            mTencent.login(this, "all", new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // The progress dialog appears only after QQ authorization succeeds, and stays
                    // up through the profile fetch, the server login and the full-profile request.
                    loginDialog = ProgressDialog.show(LoginList.this, "登陆中", "正在使用QQ登陆,请稍后.");
                    // The openid comes from the SDK login response and is captured for the later
                    // LoginByQQ call.
                    final String openId = Tools_2.Json(o.toString(), "openid");
                    minfo.getUserInfo(new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            final Object userinfo = o;
                            // The avatar download and the server login run on a new thread, off
                            // the UI thread. Their outcome returns through login_handler, which
                            // handles it on the main looper.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final String nickname = Tools_2.Json(userinfo.toString(), "nickname");
                                        final String icon_url = Tools_2.Json(userinfo.toString(), "figureurl_qq_2");
                                        // Province and city are joined with no separator, so
                                        // "Hubei" and "Wuhan" give "HubeiWuhan"; if both are
                                        // missing, the result is built from whatever Tools_2.Json
                                        // returns for absent keys.
                                        final String address = Tools_2.Json(userinfo.toString(), "province") + Tools_2.Json(userinfo.toString(), "city");
                                        final String signature = "个性签名";
                                        String icon = "";
                                        // With an empty avatar URL, icon stays "", and the server
                                        // receives no image. Otherwise the downloaded bytes are
                                        // sent as Base64 with the DEFAULT flags, which break lines
                                        // every 76 characters.
                                        if (icon_url.length() > 0) {
                                            icon = Base64.encodeToString(Tools_2.getImageFromURL(icon_url), Base64.DEFAULT);
                                        }
                                        // The token stored in the local system row is sent with
                                        // the QQ login.
                                        String token = dal_system.GetSystem().token;
                                        if (!tools.NetWork(LoginList.this)) {
                                            loginDialog.dismiss();
                                            Tools_2.Toast_S(LoginList.this, "当前无网络连接");
                                        } else {
                                            // The server call is made only when the second network
                                            // check passes.
                                            userService.LoginByQQ(openId, nickname, signature, icon, address, "2", token, "1.1.1", new LoginCallBack() {
                                                // One Message per callback object carries the
                                                // outcome: what 1 with the response text in obj, or
                                                // what -1 with no payload.
                                                Message msg = new Message();

                                                @Override
                                                public void onLoginSuccess(String data) {
                                                    msg.what = 1;
                                                    msg.obj = data;
                                                    login_handler.sendMessage(msg);
                                                }

                                                @Override
                                                public void onLoginFailure(String message) {
                                                    msg.what = -1;
                                                    login_handler.sendMessage(msg);
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // A failed avatar download or any other error ends the login as a failure.
                                        login_handler.sendEmptyMessage(-1);
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onError(UiError uiError) {
                            loginDialog.dismiss();
                            Tools_2.Toast_S(LoginList.this, "QQ登陆时发生异常,请检查您的网络设置.");
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling the profile request hides the dialog without a message.
                            loginDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Package-private accessors used by the static LoginHandler, which cannot reach the private
     * fields directly.
     */
    User getDalUser() {
        return dal_user;
    }

    LandLordService getLandLordService() {
        return landLordService;
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, and handleMessage runs there. That allows the dialog and toast calls made from the
     * worker thread's results.
     */
    private Handler login_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The server login response uses upper-case keys (RESULT, USERID, USERCODE), unlike
            // the mixed-case keys of the full profile read in onGetUserSuccess.
            if (msg.what == 1) {
                String return_value = msg.obj.toString();
                String result = Tools_2.Json(return_value, "RESULT");
                String userId = Tools_2.Json(return_value, "USERID");
                String userCode = Tools_2.Json(return_value, "USERCODE");
                if (result.equals("SUCCESS")) {
                //3、获取他登陆后的用户信息
                loginDialog.setMessage("正在拉取个人信息,请稍后.");
                if (!tools.NetWork(LoginList.this)) {
                    loginDialog.dismiss();
                    Tools_2.Toast_S(LoginList.this, "当前无网络连接");
                } else {
                    userService.GetUserAllByUserId(userId,LoginList.this);
                }
                } else {
                    loginDialog.dismiss();
                    Tools_2.Toast_S(LoginList.this, "登陆时发生异常,请重启租客利器再试.");
                }
            } else {
                loginDialog.dismiss();
                Tools_2.Toast_S(LoginList.this, "访问服务器失败,请检查您的网络设置.");
            }
        }
    };

    /**
     * Static handler that keeps an explicit LoginList reference. It handles a full-profile
     * response with the same field mapping and save order as onGetUserSuccess, but dismisses the
     * dialog first and registers push through PublicMethod without starting the messaging SDK.
     */
    static class LoginHandler extends Handler {
      final LoginList loginList;

      LoginHandler(LoginList loginList) {
        this.loginList = loginList;
      }

      @Override
      public void handleMessage(Message msg) {
        // The dialog is dismissed before any branch, so every outcome below ends with it hidden.
        loginList.loginDialog.dismiss();
        if (msg.what == 1) {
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
            Model.User user = loginList.getDalUser().GetUser();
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
            user.password = "Y";
            // dal_system is reached as a field directly, since it is package-private, while the
            // user store goes through getDalUser.
            Model.System system = loginList.dal_system.GetSystem();
            system.login_status = 1;
            if (loginList.dal_system.UpdateSystem(system) == 1) {
              if (loginList.getDalUser().UpdateUser(user) == 1) {

                //SDK ->信鸽推送
                PublicMethod publicMethod = new PublicMethod(loginList.getApplicationContext());
                publicMethod.XG_Register();
                loginList.getLandLordService().GetBindLandLord(true, false);
                loginList.getLandLordService().GetNoticeListByTenantId();
                loginList.getLandLordService().GetBillByTenantIdAndBillId();
                ActivityControl.RemoveAll();
                Intent to_me = new Intent(loginList, Index.class);
                to_me.putExtra("TabIndex", 1);
                loginList.startActivity(to_me);
              } else {
                Tools_2.Toast_S(loginList, "登陆时发生异常,请重启租客利器再试.");
              }
            } else {
              Tools_2.Toast_S(loginList, "登陆时发生异常,请重启租客利器再试.");
            }

          } else if (result.equals("NOTFOUND")){
            Tools_2.Toast_S(loginList, "访问服务器异常,请稍后再试");
          } else {
            Tools_2.Toast_S(loginList, "访问服务器异常,请稍后再试");
          }
        } else {
          // Messages with any what other than 1 show only the network-failure toast.
          Tools_2.Toast_S(loginList, "访问服务器失败,请检查您的网络设置.");
        }
      }
    }
}
