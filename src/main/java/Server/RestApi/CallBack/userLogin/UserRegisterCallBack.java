/*
 * Receives LoginApi registration outcomes: reply text on success, a reason text on failure.
 */
package Server.RestApi.CallBack.userLogin;

public interface UserRegisterCallBack {
    void onRegisterSuccess(String message);
    void onRegsiterFailure(String message);
}
