/*
 * Argument-free pair of methods marking success or failure only.
 */
package Server.RestApi.CallBack.accountBook;

public interface AbookDeleteTypeCallBack {
    void onDeleteTypeSuccess();
    void onDeleteTypeFailure();
}
