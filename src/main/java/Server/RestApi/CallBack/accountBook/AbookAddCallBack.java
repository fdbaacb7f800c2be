/*
 * Success carries an int userbookId; failure carries no data at all.
 */
package Server.RestApi.CallBack.accountBook;

public interface AbookAddCallBack {
    void onAddAbookSuccess(int userbookId);
    void onAddAbookFailure();
}
