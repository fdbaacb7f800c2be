/*
 * Result of an icon update: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface UpdateIconCallBack {
    void onUpdateIconSuccess(String data);
    void onUpdateIconFailure(String message);
}
