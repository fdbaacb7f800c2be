/*
 * Result of a get-reward request: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface GetRewardCallBack {
    void onGetRewardSuccess(String data);
    void onGetRewardFailure(String message);
}
