/*
 * Result of a verify-code login: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface LoginByVerifyCodeCallBack {
    void onLoginByVerifyCodeSuccess(String data);
    void onLoginByVerifyCodeFailure(String message);
}
