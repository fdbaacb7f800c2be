/*
 * Receives the outcome of ChatApi.IM_Token_Get: reply JSON text, or failure message.
 */
package Server.RestApi.CallBack;

public interface IMTokenCallBack {
    void onIMTokenSuccess(String message);
    void onIMTokenFailure(String message);
}
