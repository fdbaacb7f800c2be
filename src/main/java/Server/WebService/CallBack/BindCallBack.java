/*
 * Result of a bind request: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface BindCallBack {
    void onBindSuccess(String data);
    void onBindFailure(String message);
}
