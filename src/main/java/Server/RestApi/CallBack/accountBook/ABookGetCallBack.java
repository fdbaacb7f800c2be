/*
 * Callback pair without arguments, signalling only success or failure.
 */
package Server.RestApi.CallBack.accountBook;

public interface ABookGetCallBack {
    void onGetAbookSuccess();
    void onGetAbookFailure();
}
