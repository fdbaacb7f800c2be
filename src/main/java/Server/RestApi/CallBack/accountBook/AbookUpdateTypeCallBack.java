/*
 * Callback pair without arguments, marking only success or failure.
 */
package Server.RestApi.CallBack.accountBook;

public interface AbookUpdateTypeCallBack {
    void onUPdateTypeSuccess();
    void onUPdateTypeFailure();
}
