/*
 * Argument-free callback pair that only signals success or failure.
 */
package Server.RestApi.CallBack.accountBook;

public interface AbookAddTypeCallBack {
    void onAddAbookTypeSuccess();
    void onAddAbookTypeFailure();
}
