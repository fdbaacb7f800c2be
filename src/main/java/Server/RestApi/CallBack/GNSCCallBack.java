/*
 * Callback pair reporting an outcome as a message string either way.
 */
package Server.RestApi.CallBack;

public interface GNSCCallBack {
    void onGNSCSuccess(String message);
    void onGNSCFailure(String message);
}
