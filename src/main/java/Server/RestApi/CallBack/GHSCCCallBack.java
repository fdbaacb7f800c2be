/*
 * Callback pair taking a message string on success or on failure.
 */
package Server.RestApi.CallBack;

public interface GHSCCCallBack {
    void onGHSCCSuccess(String message);
    void onGHSCCFailure(String message);
}
