/*
 * Result of a user update: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface UpdateUserCallBack {
    void onUpdateUserSuccess(String data);
    void onUpdateUserFailure(String message);
}
