/*
 * Result of a get-user request: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface GetUserCallBack {
    void onGetUserSuccess(String data);
    void onGetUserFailure(String message);
}
