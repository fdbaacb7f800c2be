/*
 * Result of a password update: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface UpdatePasswordCallBack {
    void onUpdatePasswordSuccess(String data);
    void onUpdatePasswordFailure(String message);
}
