/*
 * Wraps each account, login, verification, feedback and logging request as a call to a SOAP web
 * service. A method copies its arguments into a HashMap keyed by the server's parameter names. It
 * then hands that map to WebServiceUtil.WebService with an endpoint constant and an operation
 * name, and passes the reply on to the caller's callback. On success the caller gets the reply
 * object's toString(), and on failure it gets WebServiceUtil's message unchanged. Every method
 * except LoginByQQ creates a fresh WebServiceUtil per request. AddOperation, GetVersion and
 * ActiviUserLog take no caller callback and instead read or update the locally stored System
 * record through DB.System.
 */
package Server.WebService;

import DB.DB_Helper;
import DB.User;

import Server.WebService.CallBack.FeedBackCallBack;
import Server.WebService.CallBack.GetUserCallBack;
import Server.WebService.CallBack.LoginByVerifyCodeCallBack;
import Server.WebService.CallBack.LoginCallBack;
import Server.WebService.CallBack.UpdateIconCallBack;
import Server.WebService.CallBack.UpdatePasswordCallBack;
import Server.WebService.CallBack.UpdateUserCallBack;
import Server.WebService.CallBack.VerificationCallBack;
import Server.WebService.CallBack.VerifyPWDCallBack;

import Tools.JsonHelp;

import android.util.Log;

import synorel.com.tenant.App;

import java.util.Date;
import java.util.HashMap;

public class UserService {

    /**
     * Used only by LoginByQQ. WebServiceUtil keeps one callback per instance, replaced by each
     * call and read when the reply is delivered, so replies on this shared instance go to the
     * callback of the latest LoginByQQ.
     */
    private WebServiceUtil qqLoginService = new WebServiceUtil();

    /**
     * Every argument becomes a string property of the request, so a null argument makes
     * WebServiceUtil report a failure instead of sending anything.
     */
    public void LoginByQQ(String qq, String nickName, String signature, String icon, String address, String os, String token, String version, final LoginCallBack callBack) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("qq", qq);
        parameters.put("nickName", nickName);
        parameters.put("signature", signature);
        parameters.put("icon", icon);
        parameters.put("address", address);
        parameters.put("os", os);
        parameters.put("token", token);
        parameters.put("version", version);
        // Keys are sent as SOAP property names exactly as written, so their spelling and case must
        // match the server operation. This call sends lower-case os and version, while the phone
        // and email logins send OS and Version.
        qqLoginService.WebService(WebServiceUtil.reg_webservice_url, "LoginByQQ", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                // data is the SOAP response object, and its toString() is the text the login
                // callback receives.
                callBack.onLoginSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onLoginFailure(message);
            }
        });
    }

    /**
     * 根据phone登陆
     */
    public void LoginByPhoneAndPWD(String phoneNumber,String pwd,String token,String os, String version,final LoginCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("phoneNumber", phoneNumber);
        parameters.put("password", pwd);
        parameters.put("token", token);
        parameters.put("OS", os);
        parameters.put("Version", version);
        webServiceUtil.WebService(WebServiceUtil.reg_webservice_url, "LoginByPhoneAndPWD", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onLoginSuccess(data.toString());
                // Both outcomes are also written to the error-level log, with the raw reply or the
                // failure message.
                Log.e("登陆成功",data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onLoginFailure(message);
                Log.e("登陆失败",message);
            }
        });
    }

    /**
     * 根据email登陆
     */
    public void LoginByEmailAndPWD(String email, String password, String token, String OS, String Version,final LoginCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("email", email);
        parameters.put("password", password);
        parameters.put("token", token);
        parameters.put("OS", OS);
        parameters.put("Version", Version);
        // Same flow as the phone login, with email as the identifying key.
        webServiceUtil.WebService(WebServiceUtil.reg_webservice_url, "LoginByEmailAndPWD", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onLoginSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onLoginFailure(message);
            }
        });
    }

    /**
     * 根据user_id 获取信息
     */
    public void GetUserAllByUserId(String userId, final GetUserCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("userId", userId);
        // The user record arrives as whatever text the service returns, and parsing it is left to
        // GetUserCallBack.
        webServiceUtil.WebService(WebServiceUtil.reg_webservice_url, "GetUserAllByUserId", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onGetUserSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onGetUserFailure(message);
            }
        });
    }

    /**
     * 更改密码
     */
    public void UpdatePassword(String userId, String password, final UpdatePasswordCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("userId", userId);
        parameters.put("password", password);
        // Sends userId and the new password as given. VerifyPWD is the separate call that checks
        // an existing password.
        webServiceUtil.WebService(WebServiceUtil.reg_webservice_url, "UpdatePassword", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onUpdatePasswordSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onUpdatePasswordFailure(message);
            }
        });
    }

    /**
     * 记录操作
     */
    public void AddOperation(String operationName, String value) {
        // The outcome is only logged, so callers get no signal whether the operation was recorded.
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        DB.System dal_system = new DB.System(App.getAppContext());
        // The token is read synchronously from the local System record before the request is
        // built.
        String token = dal_system.GetSystem().token;
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("operationName", operationName);
        parameters.put("value", value);
        parameters.put("Token", token);
        // appStore and appVersion are fixed literals, the same pair AddFeedBack sends.
        // GetVersion's versionCode uses the same version string, so a version change means editing
        // all three places.
        parameters.put("appStore", "网盘");
        parameters.put("appVersion", "1.2.1");
        // Goes to the operation-log endpoint, not the registration endpoint that the login and
        // profile calls use.
        webServiceUtil.WebService(WebServiceUtil.operation_log_webservice_url, "AddOperation", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.e("TENANT","webservice AddOperation onSuccess");
            }

            @Override
            public void onFailure(String message) {
                Log.e("TENANT","webservice AddOperation onFailure");
            }
        });
    }

    /**
     * 版本更新
     */
    public void GetVersion() {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        // Declared final so the anonymous callback can reuse the same DB.System accessor when the
        // reply arrives.
        final DB.System dal_system = new DB.System(App.getAppContext());
        HashMap<String, Object> parameters = new HashMap<>();
        // Both values are fixed literals rather than read from the installed package.
        parameters.put("os", "2");
        parameters.put("versionCode", "1.2.1");
        webServiceUtil.WebService(WebServiceUtil.version_webservice_url, "GetNewVersion", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                // The reply is treated as JSON text. A null reply changes nothing, and only a
                // RESULT of SUCCESS leads to any local change.
                if (data != null && JsonHelp.Json(data.toString(), "RESULT").equals("SUCCESS")) {
                    // The System record is read again here rather than captured earlier, so fields
                    // changed while the request was in flight are not overwritten by a stale copy.
                    Model.System system = dal_system.GetSystem();
                    system.new_version = JsonHelp.Json(data.toString(), "VersionCode");
                    // NeedUpdate must be an integer string. Otherwise parseInt throws
                    // NumberFormatException, and that happens inside the Handler's dispatch.
                    system.need_update = Integer.parseInt(JsonHelp.Json(data.toString(), "NeedUpdate"));
                    // new_version and need_update are persisted only through this write, and
                    // nothing is returned to a caller.
                    dal_system.UpdateSystem(system);
                }
            }

            @Override
            public void onFailure(String message) {
                Log.e("TENANT","webservice GetVersion onFailure");
            }
        });
    }

    /**
     * 记录登陆日志
     */
    public void ActiviUserLog() {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        User dal_user = new User(App.getAppContext());
        final DB.System dal_system = new DB.System(App.getAppContext());
        final Model.System system = dal_system.GetSystem();
        final String userid = dal_user.GetUser().user_id;
        // A request is sent only when the stored last_open_time differs from today's yyyy-MM-dd
        // string and a user id is present. Because last_open_time is written only on success, a
        // failed request leaves it unchanged and the next call that day tries again. Two calls
        // made before the first reply arrives both send.
        if (!system.last_open_time.equals(DB_Helper.getStringDate(new Date(), "yyyy-MM-dd")) && !userid.equals("")) {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("userid", userid);
            webServiceUtil.WebService(WebServiceUtil.operation_log_webservice_url, "ActiviUserLog_New", parameters, new WebServiceUtil.WebServiceCallBack() {
                @Override
                public void onSuccess(Object data) {
                    // Re-reads the record instead of using the captured system. It also stamps the
                    // date current at reply time, so a reply that arrives after midnight records
                    // the new day.
                    Model.System system = dal_system.GetSystem();
                    system.last_open_time = DB_Helper.getStringDate(new Date(), "yyyy-MM-dd");
                    dal_system.UpdateSystem(system);
                }

                @Override
                public void onFailure(String message) {
                    // On failure the stored date is untouched, which keeps the next call eligible
                    // to send.
                    Log.e("TENANT","webservice ActiviUserLog onFailure");
                }
            });
        }
    }

    /**
     * 意见反馈
     */
    public void AddFeedBack(String feedbackContent, String phone, final FeedBackCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("feedBackContent", feedbackContent);
        parameters.put("phone", phone);
        // The feedback goes to its own endpoint, with the same fixed appStore and appVersion
        // literals that AddOperation uses.
        parameters.put("appStore", "网盘");
        parameters.put("appVersion", "1.2.1");
        webServiceUtil.WebService(WebServiceUtil.feedback_webservice_url, "AddFeedBack", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onFeedBackSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onFeedBackFailure(message);
            }
        });
    }

    /**
     * 更改头像
     */
    public void UpdateICon(String userId, String icon, final UpdateIconCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("userId", userId);
        parameters.put("icon", icon);
        // icon is passed through as whatever string the caller built.
        webServiceUtil.WebService(WebServiceUtil.reg_webservice_url, "UpdateICon", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onUpdateIconSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onUpdateIconFailure(message);
            }
        });
    }

    /**
     * 验证老密码
     */
    public void VerifyPWD(String userId, String password, final VerifyPWDCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("userId", userId);
        parameters.put("password", password);
        webServiceUtil.WebService(WebServiceUtil.reg_webservice_url, "VerifyPWD", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Success only means the service replied without error. Whether the password
                // matched is carried in the reply text, which the callback must inspect.
                callBack.onVerifyPWDSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onVerifyPWDFailure(message);
            }
        });
    }

    /**
     * 更改用户基本信息
     */
    public void UpdateUserInfo(String userId, String nickName, String signature, String address, final UpdateUserCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("userId", userId);
        parameters.put("nickName", nickName);
        parameters.put("signature", signature);
        parameters.put("address", address);
        // All three profile fields are sent together, so a field the caller leaves unchanged must
        // still be passed, because a null value fails the request.
        webServiceUtil.WebService(WebServiceUtil.reg_webservice_url, "UpdateUserInfo", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onUpdateUserSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onUpdateUserFailure(message);
            }
        });
    }

    /**
     * 验证邮箱验证码
     */
    public void EmailVerification(String email, String verifyCode, String token, String OS, String Version, final VerificationCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("email", email);
        parameters.put("verifyCode", verifyCode);
        parameters.put("token", token);
        parameters.put("OS", OS);
        parameters.put("Version", Version);
        // Sends the code together with the device token, OS and Version, the same extra fields the
        // password logins send.
        webServiceUtil.WebService(WebServiceUtil.reg_webservice_url, "EmailVerification", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onVerificationSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onVerificationFailure(message);
            }
        });
    }

    /**
     * 验证手机验证码
     */
    public void PhoneVerification(String phoneNumber, String verifyCode, String token, String OS, String Version, final VerificationCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("phoneNumber", phoneNumber);
        parameters.put("verifyCode", verifyCode);
        parameters.put("token", token);
        parameters.put("OS", OS);
        parameters.put("Version", Version);
        // Phone counterpart of EmailVerification, reporting through the same VerificationCallBack
        // methods.
        webServiceUtil.WebService(WebServiceUtil.reg_webservice_url, "PhoneVerification", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onVerificationSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onVerificationFailure(message);
            }
        });
    }

    /**
     * 根据验证码登陆
     */
    public void PhoneLoginByVerifyCode(String phoneNumber, final LoginByVerifyCodeCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("phoneNumber", phoneNumber);
        // Only the phone number is sent. The operation name LoginByVerifyCode differs from this
        // method's name, while the email variant below calls EmailLoginByVerifyCode.
        webServiceUtil.WebService(WebServiceUtil.reg_webservice_url, "LoginByVerifyCode", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onLoginByVerifyCodeSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onLoginByVerifyCodeFailure(message);
            }
        });
    }

    /**
     * Email counterpart of PhoneLoginByVerifyCode, reporting through the same
     * LoginByVerifyCodeCallBack methods.
     */
    public void EmailLoginByVerifyCode(String email, final LoginByVerifyCodeCallBack callBack) {
        WebServiceUtil webServiceUtil = new WebServiceUtil();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("email", email);
        webServiceUtil.WebService(WebServiceUtil.reg_webservice_url, "EmailLoginByVerifyCode", parameters, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void onSuccess(Object data) {
                callBack.onLoginByVerifyCodeSuccess(data.toString());
            }

            @Override
            public void onFailure(String message) {
                callBack.onLoginByVerifyCodeFailure(message);
            }
        });
    }

}
