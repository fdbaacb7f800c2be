/*
 * Result of a bill-detail request: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface BillDetailCallBack {
    void onBillDetailSuccess(String data);
    void onBillDetailFailure(String message);
}
