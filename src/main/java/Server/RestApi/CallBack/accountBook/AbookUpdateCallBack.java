/*
 * Argument-free callback pair that only reports success or failure.
 */
package Server.RestApi.CallBack.accountBook;

public interface AbookUpdateCallBack {
    void onUPdateSuccess();
    void onUPdateFailure();
}
