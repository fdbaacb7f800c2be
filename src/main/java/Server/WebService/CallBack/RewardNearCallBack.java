/*
 * Result of a reward-near request: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface RewardNearCallBack {
    void onRewardNearSuccess(String data);
    void onRewardNearFailure(String message);
}
