/*
 * Callback pair with no arguments, signalling only success or failure.
 */
package Server.RestApi.CallBack.accountBook;

public interface AbookGetTypeCallBack {
    void onGetAbookTypeSuccess();
    void onGetAbookTypeFailure();
}
