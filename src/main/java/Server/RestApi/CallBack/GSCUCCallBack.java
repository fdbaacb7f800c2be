/*
 * Callback pair handing a message string to success or failure.
 */
package Server.RestApi.CallBack;

public interface GSCUCCallBack {
    void onGSCUCSuccess(String message);
    void onGSCUCFailure(String message);
}
