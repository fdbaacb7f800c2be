/*
 * Result of a verification request: data text on success, else a message.
 */
package Server.WebService.CallBack;

public interface VerificationCallBack {
    /**
     * Each of these interfaces has two methods, one per outcome, and the caller implements both.
     */
    void onVerificationSuccess(String data);
    void onVerificationFailure(String message);
}
