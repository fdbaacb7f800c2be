/*
 * Result of a password check: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface VerifyPWDCallBack {
    void onVerifyPWDSuccess(String data);
    void onVerifyPWDFailure(String message);
}
