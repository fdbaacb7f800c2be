/*
 * Callback pair with no arguments, reporting only success or failure.
 */
package Server.RestApi.CallBack.accountBook;

public interface AbookDeleteCallBack {
    void onDeleteSuccess();
    void onDeleteFailure();
}
