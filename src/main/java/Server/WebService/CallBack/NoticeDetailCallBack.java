/*
 * Result of a notice-detail request: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface NoticeDetailCallBack {
    void onNoticeDetailSuccess(String data);
    void onNoticeDetailFailure(String message);
}
