package Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Common.Tools_2;
import Server.RestApi.CallBack.userLogin.UserRegisterCallBack;
import Server.RestApi.LoginApi;
import Server.WebService.CallBack.FeedBackCallBack;
import Server.WebService.CallBack.GetUserCallBack;
import Server.WebService.CallBack.LoginByVerifyCodeCallBack;
import Server.WebService.CallBack.LoginCallBack;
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

/**
 * Runs each test against the backend stand-in, started in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendCase {
    protected Backend backend;
    protected UserService userService;

    @Before
    public void startBackend() throws Exception {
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
    protected static void await(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("no reply in time", done.getAsBoolean());
    }

    protected static String json(String data, String key) {
        return JsonHelp.Json(data, key);
    }

    /**
     * Asks for a code for the phone or e-mail address, as the register and code login screens do,
     * and reads it from the stand-in.
     */
    protected String sendCode(String target) {
        Reply reply = new Reply();
        if (Tools_2.IsMobilePhoneNumber(target)) {
            userService.PhoneLoginByVerifyCode(target, reply);
        } else {
            userService.EmailLoginByVerifyCode(target, reply);
        }
        assertEquals("SUCCESS", json(reply.get(), "RESULT"));
        return backend.state.code(target);
    }

    protected static String register(String account, String password, String code) {
        Reply reply = new Reply();
        if (Tools_2.IsMobilePhoneNumber(account)) {
            new LoginApi().getPhoneResister(account, password, code, "", "2", "1.2.1", reply);
        } else {
            new LoginApi().getEmailResister(account, password, code, "", "2", "1.2.1", reply);
        }
        return reply.get();
    }

    /**
     * A new account with the password's hash; its user id.
     */
    protected String signUp(String account, String password) {
        return json(register(account, Tools_2.MD5(password), sendCode(account)), "USERID");
    }

    /**
     * Takes any of the services' callbacks: the text of a success, or "failure:" and the message.
     */
    public static class Reply implements LoginCallBack, LoginByVerifyCodeCallBack, VerificationCallBack,
            GetUserCallBack, UpdatePasswordCallBack, VerifyPWDCallBack, UpdateIconCallBack, UpdateUserCallBack,
            FeedBackCallBack, UserRegisterCallBack {
        private String text;

        public String get() {
            await(() -> text != null);
            return text;
        }

        public void onLoginSuccess(String data) { text = data; }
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
    }
}
