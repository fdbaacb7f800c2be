/*
 * Result of a feedback request: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface FeedBackCallBack {
    void onFeedBackSuccess(String data);
    void onFeedBackFailure(String message);
}
