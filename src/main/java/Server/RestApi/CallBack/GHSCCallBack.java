/*
 * Callback pair: success receives an int status, failure receives no data.
 */
package Server.RestApi.CallBack;

public interface GHSCCallBack {
    void onGHSCSuccess(int status);
    void onGHSCFailure();
}
