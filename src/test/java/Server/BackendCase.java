/*
 * Base class for tests that call the app's network services. Before each test it starts an
 * in-process Backend and a UserService, and after each test it stops the Backend. Replies arrive
 * on the main looper, which Robolectric keeps paused, so await spins that looper until a condition
 * holds, and Reply collects whichever callback fires into one string. The account helpers chain
 * sendCode, register and signUp to create real accounts on that backend, and signedIn also writes
 * the user row the app reads as the current login.
 */
package Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Common.Tools_2;
import Server.RestApi.CallBack.TSLCallBack;
import Server.RestApi.CallBack.accountBook.ABookGetCallBack;
import Server.RestApi.CallBack.accountBook.AbookAddCallBack;
import Server.RestApi.CallBack.accountBook.AbookAddTypeCallBack;
import Server.RestApi.CallBack.accountBook.AbookDeleteCallBack;
import Server.RestApi.CallBack.accountBook.AbookDeleteTypeCallBack;
import Server.RestApi.CallBack.accountBook.AbookGetTypeCallBack;
import Server.RestApi.CallBack.accountBook.AbookUpdateCallBack;
import Server.RestApi.CallBack.accountBook.AbookUpdateTypeCallBack;
import Server.RestApi.CallBack.userLogin.UserRegisterCallBack;
import Server.RestApi.LoginApi;
import Server.WebService.CallBack.BillDetailCallBack;
import Server.WebService.CallBack.BindCallBack;
import Server.WebService.CallBack.FeedBackCallBack;
import Server.WebService.CallBack.GetRewardCallBack;
import Server.WebService.CallBack.GetUserCallBack;
import Server.WebService.CallBack.LoginByVerifyCodeCallBack;
import Server.WebService.CallBack.LoginCallBack;
import Server.WebService.CallBack.NoticeDetailCallBack;
import Server.WebService.CallBack.RewardDetailCallBack;
import Server.WebService.CallBack.RewardNearCallBack;
import Server.WebService.CallBack.UpdateIconCallBack;
import Server.WebService.CallBack.UpdatePasswordCallBack;
import Server.WebService.CallBack.UpdateUserCallBack;
import Server.WebService.CallBack.VerificationCallBack;
import Server.WebService.CallBack.VerifyPWDCallBack;
import Server.WebService.UserService;
import Tools.JsonHelp;

import android.os.Looper;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import synorel.com.tenant.App;

/**
 * Runs each test against the backend stand-in, started in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendCase {
    /**
     * Its state field holds the server-side data (codes, users, rooms, notices, messages) that
     * tests assert against.
     */
    protected Backend backend;
    protected UserService userService;

    @Before
    public void startBackend() throws Exception {
        // A new backend for each test, so accounts, ids and session numbers start over every time.
        backend = new Backend().start();
        userService = new UserService();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Replies come to the paused main looper: idles it until done holds, for at most 15 s.
     */
    public static void await(BooleanSupplier done) {
        // 300 rounds of idling plus a 50 ms sleep give the 15 s limit; the sleep gives network
        // threads time to post their replies before the next idle, and the condition is tested
        // first, so one that already holds returns without idling.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Tested once more after the loop, so a condition that became true during the last round
        // still passes.
        assertTrue("no reply in time", done.getAsBoolean());
    }

    protected static String json(String data, String key) {
        // Reads one key from JSON text through the app's own helper, so replies are parsed the way
        // the screens parse them.
        return JsonHelp.Json(data, key);
    }

    /**
     * Asks for a code for the phone or e-mail address, as the register and code login screens do,
     * and reads it from the stand-in.
     */
    protected String sendCode(String target) {
        Reply reply = new Reply();
        // Phone numbers go to the phone code request and anything else to the e-mail one, the same
        // split register makes.
        if (Tools_2.IsMobilePhoneNumber(target)) {
            userService.PhoneLoginByVerifyCode(target, reply);
        } else {
            userService.EmailLoginByVerifyCode(target, reply);
        }
        // The request must succeed before the code is read back.
        assertEquals("SUCCESS", json(reply.get(), "RESULT"));
        // The code is taken from the backend's state rather than from a message to the phone or
        // mailbox.
        return backend.state.code(target);
    }

    protected static String register(String account, String password, String code) {
        Reply reply = new Reply();
        if (Tools_2.IsMobilePhoneNumber(account)) {
            // The password is sent as given, so callers pass the MD5 hash; the three fixed
            // arguments after the code are identical on both paths.
            new LoginApi().getPhoneResister(account, password, code, "", "2", "1.2.1", reply);
        } else {
            new LoginApi().getEmailResister(account, password, code, "", "2", "1.2.1", reply);
        }
        // Blocks through Reply.get until one of the register callbacks fires.
        return reply.get();
    }

    /**
     * A new account with the password's hash; its user id.
     */
    protected String signUp(String account, String password) {
        // The code must be requested before register uses it; the user id is read from the USERID
        // key of the success reply.
        return json(register(account, Tools_2.MD5(password), sendCode(account)), "USERID");
    }

    /**
     * A new account, stored on the phone as the signed-in user, as after a login; its user id.
     */
    protected String signedIn(String account) {
        Model.User user = new Model.User();
        user.user_id = signUp(account, "secret1");
        // Writing the user row makes its id the one Parameters.GetUserId reports, as
        // SystemUserTest checks.
        new DB.User(App.getAppContext()).UpdateUser(user);
        return user.user_id;
    }

    /**
     * Takes any of the services' callbacks: the text of a success ("SUCCESS" where the callback
     * has none), or "failure:" and the message.
     */
    public static class Reply implements LoginCallBack, LoginByVerifyCodeCallBack, VerificationCallBack,
            GetUserCallBack, UpdatePasswordCallBack, VerifyPWDCallBack, UpdateIconCallBack, UpdateUserCallBack,
            FeedBackCallBack, UserRegisterCallBack, BindCallBack, NoticeDetailCallBack, BillDetailCallBack,
            GetRewardCallBack, RewardDetailCallBack, RewardNearCallBack, TSLCallBack, ABookGetCallBack,
            AbookGetTypeCallBack, AbookAddCallBack, AbookUpdateCallBack, AbookDeleteCallBack, AbookAddTypeCallBack,
            AbookUpdateTypeCallBack, AbookDeleteTypeCallBack {
        /**
         * Stays null until a callback writes it; a second callback would overwrite the first, so
         * each call gets its own Reply.
         */
        private String text;

        public String get() {
            // Blocks the test thread through await until a callback has written text; later calls
            // return the same text at once.
            await(() -> text != null);
            return text;
        }

        public void onLoginSuccess(String data) { text = data; }
        /**
         * Failures are prefixed with "failure:" so tests can compare the server's message, such as
         * failure:NOTFOUND, as one string.
         */
        public void onLoginFailure(String message) { text = "failure:" + message; }
        public void onLoginByVerifyCodeSuccess(String data) { text = data; }
        public void onLoginByVerifyCodeFailure(String message) { text = "failure:" + message; }
        public void onVerificationSuccess(String data) { text = data; }
        public void onVerificationFailure(String message) { text = "failure:" + message; }
        public void onGetUserSuccess(String data) { text = data; }
        public void onGetUserFailure(String message) { text = "failure:" + message; }
        public void onUpdatePasswordSuccess(String data) { text = data; }
        public void onUpdatePasswordFailure(String message) { text = "failure:" + message; }
        public void onVerifyPWDSuccess(String data) { text = data; }
        public void onVerifyPWDFailure(String message) { text = "failure:" + message; }
        public void onUpdateIconSuccess(String data) { text = data; }
        public void onUpdateIconFailure(String message) { text = "failure:" + message; }
        public void onUpdateUserSuccess(String data) { text = data; }
        public void onUpdateUserFailure(String message) { text = "failure:" + message; }
        public void onFeedBackSuccess(String data) { text = data; }
        public void onFeedBackFailure(String message) { text = "failure:" + message; }
        public void onRegisterSuccess(String message) { text = message; }
        public void onRegsiterFailure(String message) { text = "failure:" + message; }
        public void onBindSuccess(String data) { text = data; }
        public void onBindFailure(String message) { text = "failure:" + message; }
        public void onNoticeDetailSuccess(String data) { text = data; }
        public void onNoticeDetailFailure(String message) { text = "failure:" + message; }
        public void onBillDetailSuccess(String data) { text = data; }
        public void onBillDetailFailure(String message) { text = "failure:" + message; }
        public void onGetRewardSuccess(String data) { text = data; }
        public void onGetRewardFailure(String message) { text = "failure:" + message; }
        public void onRewardDetailSuccess(String data) { text = data; }
        public void onRewardDetailFailure(String message) { text = "failure:" + message; }
        public void onRewardNearSuccess(String data) { text = data; }
        public void onRewardNearFailure(String message) { text = "failure:" + message; }
        public void onTSLSuccess(String message) { text = message; }
        public void onTSLFailure(String message) { text = "failure:" + message; }
        /**
         * Callbacks without a payload reduce to "SUCCESS" or a bare "failure:", which are the
         * exact texts the account book tests compare.
         */
        public void onGetAbookSuccess() { text = "SUCCESS"; }
        public void onGetAbookFailure() { text = "failure:"; }
        public void onGetAbookTypeSuccess() { text = "SUCCESS"; }
        public void onGetAbookTypeFailure() { text = "failure:"; }
        /**
         * The new record's id is kept as decimal text so tests can turn it back into an int with
         * Integer.parseInt.
         */
        public void onAddAbookSuccess(int id) { text = "" + id; }
        public void onAddAbookFailure() { text = "failure:"; }
        public void onUPdateSuccess() { text = "SUCCESS"; }
        public void onUPdateFailure() { text = "failure:"; }
        public void onDeleteSuccess() { text = "SUCCESS"; }
        public void onDeleteFailure() { text = "failure:"; }
        public void onAddAbookTypeSuccess() { text = "SUCCESS"; }
        public void onAddAbookTypeFailure() { text = "failure:"; }
        public void onUPdateTypeSuccess() { text = "SUCCESS"; }
        public void onUPdateTypeFailure() { text = "failure:"; }
        public void onDeleteTypeSuccess() { text = "SUCCESS"; }
        public void onDeleteTypeFailure() { text = "failure:"; }
    }
}
