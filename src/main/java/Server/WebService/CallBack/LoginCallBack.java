/*
 * Result of a login request: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface LoginCallBack {
    void onLoginSuccess(String data);
    void onLoginFailure(String message);
}
