/*
 * Shared by ChatApi's TSL get and post: reply JSON text, or failure message.
 */
package Server.RestApi.CallBack;

public interface TSLCallBack {
    void onTSLSuccess(String message);
    void onTSLFailure(String message);
}
