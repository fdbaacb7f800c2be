/*
 * Exercises the user service's account calls against the test backend: each call writes its JSON
 * answer into a Reply, and the test picks fields from it with json(text, key). phoneLogin and
 * getUser wrap the two calls the tests repeat most. Passwords are hashed with Tools_2.MD5 before
 * every call, so tests keep plain passwords while the backend compares hashes. Accounts and codes
 * come from the inherited signUp, sendCode and signedIn, and backend.state is read directly to see
 * what the server kept. Calls that answer nothing are checked through the local DB.System row and
 * the backend's lists, polled with await.
 */
package Server.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Common.Tools_2;
import Server.BackendCase;
import Tools.ImageHelp;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

import synorel.com.tenant.App;

/**
 * The account calls of the login, code login, profile, version and feedback screens.
 */
public class UserServiceTest extends BackendCase {

    private String phoneLogin(String phone, String password) {
        Reply reply = new Reply();
        // "tok" is the token the backend stores on the account, as phonePasswordLogin checks; the
        // other two strings stay the same for every login here.
        userService.LoginByPhoneAndPWD(phone, Tools_2.MD5(password), "tok", "2", "1.2.1", reply);
        return reply.get();
    }

    private String getUser(String userId) {
        Reply reply = new Reply();
        userService.GetUserAllByUserId(userId, reply);
        return reply.get();
    }

    @Test
    public void phonePasswordLogin() {
        String userId = signUp("13800138000", "secret1");
        String reply = phoneLogin("13800138000", "secret1");
        assertEquals("SUCCESS", json(reply, "RESULT"));
        assertEquals(userId, json(reply, "USERID"));
        // The login answers the user code the backend holds for the account and stores the token
        // it was sent.
        assertEquals(backend.state.user(userId).userCode, json(reply, "USERCODE"));
        assertEquals("tok", backend.state.user(userId).token);
        // A wrong password and an unknown phone both give NOT_FOUND, so the reply does not say
        // which of the two was wrong.
        assertEquals("NOT_FOUND", json(phoneLogin("13800138000", "secret2"), "RESULT"));
        assertEquals("NOT_FOUND", json(phoneLogin("13900139000", "secret1"), "RESULT"));
    }

    @Test
    public void emailPasswordLogin() {
        String userId = signUp("wang@mail.example", "secret1");
        Reply reply = new Reply();
        userService.LoginByEmailAndPWD("wang@mail.example", Tools_2.MD5("secret1"), "", "2", "1.2.1", reply);
        assertEquals(userId, json(reply.get(), "USERID"));
        reply = new Reply();
        userService.LoginByEmailAndPWD("wang@mail.example", Tools_2.MD5("secret2"), "", "2", "1.2.1", reply);
        assertEquals("NOT_FOUND", json(reply.get(), "RESULT"));
    }

    @Test
    public void codeLoginMakesTheAccountAndAsksForAPassword() {
        String code = sendCode("13800138000");
        Reply reply = new Reply();
        // Appending a digit makes a code one digit longer than the one sent, so it cannot match;
        // this call answers NOTFOUND, spelled without the underscore that the password logins use.
        userService.PhoneVerification("13800138000", code + "0", "", "2", "1.2.1", reply);
        assertEquals("NOTFOUND", json(reply.get(), "RESULT"));

        reply = new Reply();
        userService.PhoneVerification("13800138000", code, "", "2", "1.2.1", reply);
        assertEquals("SUCCESS", json(reply.get(), "RESULT"));
        // An account made by a code login has no password yet, so the reply asks for one with "Y",
        // and the stored account records register path 1.
        assertEquals("Y", json(reply.get(), "ReSetPassword"));
        assertEquals("1", json(getUser(json(reply.get(), "USERID")), "RegisterPath"));
    }

    @Test
    public void codeLoginToAnAccountWithAPasswordDoesNotAsk() {
        String userId = signUp("wang@mail.example", "secret1");
        Reply reply = new Reply();
        userService.EmailVerification("wang@mail.example", sendCode("wang@mail.example"), "", "2", "1.2.1", reply);
        assertEquals(userId, json(reply.get(), "USERID"));
        // The account was signed up with a password, so the same code login answers "N".
        assertEquals("N", json(reply.get(), "ReSetPassword"));
    }

    @Test
    public void getUser() {
        String userId = signUp("13800138000", "secret1");
        String user = getUser(userId);
        assertEquals("SUCCESS", json(user, "RESULT"));
        assertEquals("13800138000", json(user, "PhoneNumber"));
        assertEquals(backend.state.user(userId).userCode, json(user, "UserCode"));
        // Status comes back as text and parses to 1; a new account has an empty ICon.
        assertEquals(1, Integer.parseInt(json(user, "Status")));
        assertEquals("", json(user, "ICon"));
        // "999" is an id that no account in this test has.
        assertEquals("NOTFOUND", json(getUser("999"), "RESULT"));
    }

    @Test
    public void passwordChangesAfterTheOldOneIsVerified() {
        String userId = signUp("13800138000", "secret1");
        Reply reply = new Reply();
        userService.VerifyPWD(userId, Tools_2.MD5("wrong1"), reply);
        // Only SUCCESS is ruled out, so any failure code passes.
        assertFalse(json(reply.get(), "RESULT").equals("SUCCESS"));
        reply = new Reply();
        userService.VerifyPWD(userId, Tools_2.MD5("secret1"), reply);
        assertEquals("SUCCESS", json(reply.get(), "RESULT"));

        reply = new Reply();
        // UpdatePassword takes only the new hash; checking the old one is the separate VerifyPWD
        // call before it.
        userService.UpdatePassword(userId, Tools_2.MD5("secret2"), reply);
        assertEquals("SUCCESS", json(reply.get(), "RESULT"));
        assertEquals("SUCCESS", json(phoneLogin("13800138000", "secret2"), "RESULT"));
        assertEquals("NOT_FOUND", json(phoneLogin("13800138000", "secret1"), "RESULT"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileAndIconAreReadBack() {
        String userId = signUp("13800138000", "secret1");
        Reply reply = new Reply();
        // The signature holds &, < and >, which have meaning in markup, to check that they come
        // back unchanged.
        userService.UpdateUserInfo(userId, "小王", "签名 & <个性>", "广东省 深圳市 南山区", reply);
        assertEquals("SUCCESS", json(reply.get(), "RESULT"));
        reply = new Reply();
        // A blank 40 by 30 bitmap sent as Base64; the native graphics mode gives a real encode and
        // decode.
        userService.UpdateICon(userId, ImageHelp.bitmapToBase64(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)), reply);
        assertEquals("SUCCESS", json(reply.get(), "RESULT"));
        assertFalse(json(reply.get(), "IconUpdateTime").isEmpty());

        String user = getUser(userId);
        assertEquals("小王", json(user, "NickName"));
        assertEquals("签名 & <个性>", json(user, "Signature"));
        assertEquals("广东省 深圳市 南山区", json(user, "Address"));
        // The height read back is 30, not the width of 40, so the image was not turned on its way
        // through.
        assertEquals(30, ImageHelp.String2Bitmap(json(user, "ICon")).getHeight());
    }

    @Test
    public void newerVersionIsStoredInSystem() {
        backend.state.latestVersion = "1.3.0";
        backend.state.oldestVersion = "1.3.0";
        // GetVersion answers nothing and writes the backend's version into the local System row in
        // the background, so the row is polled.
        userService.GetVersion();
        final DB.System dal = new DB.System(App.getAppContext());
        await(() -> dal.GetSystem().new_version.equals("1.3.0"));
        assertEquals(1, dal.GetSystem().need_update);
    }

    @Test
    public void feedbackAndLogsReachTheServer() {
        Reply reply = new Reply();
        userService.AddFeedBack("厨房漏水", "13800138000", reply);
        // The feedback reply is the bare text SUCCESS, not JSON.
        assertEquals("SUCCESS", reply.get());
        assertEquals("厨房漏水", backend.state.feedback.get(0).get("feedbackcontent"));

        String userId = signedIn("13800138000");
        userService.ActiviUserLog();
        userService.AddOperation("修改个人资料", "修改密码");
        final DB.System dal = new DB.System(App.getAppContext());
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Both calls answer nothing: the wait holds until the open date is today's yyyy-MM-dd and
        // one operation has reached the backend.
        await(() -> dal.GetSystem().last_open_time.equals(today) && backend.state.operations.size() == 1);
        // The active day is kept as the user id and the date joined by one space.
        assertTrue(backend.state.activeDays.contains(userId + " " + today));
        // The second argument of AddOperation is what the backend stores as value.
        assertEquals("修改密码", backend.state.operations.get(0).get("value"));
    }
}
