/*
 * Result of a reward-detail request: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface RewardDetailCallBack {
    void onRewardDetailSuccess(String data);
    void onRewardDetailFailure(String message);
}
