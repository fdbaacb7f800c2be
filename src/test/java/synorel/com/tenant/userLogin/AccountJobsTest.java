package synorel.com.tenant.userLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Common.ActivityControl;
import Common.Tools_2;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import SDK.XG_PUSH.MyXG;

import backend.State;

import com.tencent.tauth.Tencent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import synorel.com.tenant.App;
import synorel.com.tenant.AppCase;
import synorel.com.tenant.Confirm_Password;
import synorel.com.tenant.Email_Forget_Password;
import synorel.com.tenant.Index;
import synorel.com.tenant.LoginList;
import synorel.com.tenant.Me;
import synorel.com.tenant.Phone_Forget_Password;
import synorel.com.tenant.R;
import synorel.com.tenant.Set_Password;
import synorel.com.tenant.UserInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * The account jobs from their screens: register, password, QQ and code login, forgotten and
 * changed password, log out.
 */
public class AccountJobsTest extends AppCase {
    /** The screens whose 60 s code wait runs. */
    private final List<Activity> waiting = new ArrayList<Activity>();

    /**
     * As on a phone, the screens that the app finishes all at once (ActivityControl.RemoveAll) are
     * destroyed soon after, so that their receivers go: Robolectric only marks them finishing.
     */
    @Before
    public void destroyFinishedScreens() {
        // The map is swapped into ActivityControl's static field lst by reflection, so the app's
        // own clear calls reach this subclass; since it is set anew in each @Before, screens held
        // by an earlier test are dropped too.
        ReflectionHelpers.setStaticField(ActivityControl.class, "lst", new HashMap<String, Activity>() {
            @Override
            public void clear() {
                for (Activity screen : values()) {
                    // Each destroy is posted to the main looper instead of being run inside clear,
                    // so it happens on a later pass of the looper and not in the middle of the
                    // app's call.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // Screens destroyed already are skipped so that callActivityOnDestroy is
                        // not run twice on them; child screens, whose getParent is set, are left
                        // to their parent.
                        if (!screen.isDestroyed() && screen.getParent() == null) {
                            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
                        }
                    });
                }
                // The lambdas have already captured each screen, so emptying the map afterwards
                // loses none of them; calling super.clear first would leave values() empty and
                // post nothing.
                super.clear();
            }
        });
    }

    /**
     * The QQ account signed out; the code waits' timers, which outlive their screens, stopped, so
     * that no tick reaches a later test.
     */
    @After
    public void leaveNothingRunning() {
        // qqLogin's first click expects nothing to happen when no account is set, so an account
        // left over from one test must not reach the next.
        Tencent.setAccount(null, null);
        // Every screen in waiting was seen counting down in askCode; cancelling its timer stops
        // ticks that would otherwise still run against that screen in a later test.
        for (Activity screen : waiting) {
            ((Timer) ReflectionHelpers.getField(screen, "timer")).cancel();
        }
    }

    /** Waits for the activity that from starts next and shows it. */
    private static Activity opened(Activity from) throws Exception {
        // peekNextStartedActivity leaves the intent queued so that next(from) can still take it;
        // the start may come only after the app's network call returns, so it is polled rather
        // than checked once.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    private static Activity loginScreen() {
        // setup() takes the screen through create, start and resume, so its views and listeners
        // exist before anything is typed or clicked.
        return Robolectric.buildActivity(UserLogin.class).setup().get();
    }

    private static int rows(String table) {
        // A fresh helper is opened for every count and closed in finally, so each poll in await
        // sees rows written since the last one.
        DB.DB_Helper db = new DB.DB_Helper(App.getAppContext());
        try {
            return (int) DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
        } finally {
            db.close();
        }
    }

    /** Asks for a code on a register or code-login screen; the button then waits 60 s. */
    private String askCode(Activity screen, String account) {
        type(screen, R.id.et_User_Name, account);
        click(screen, R.id.btn_get_verifyCode);
        // The button turns unclickable only once the countdown has begun; waiting for this keeps
        // the code from being read before the backend has issued it.
        await(() -> !screen.findViewById(R.id.btn_get_verifyCode).isClickable());
        // The label still reads 60, so no second has been counted off between the start and this
        // check.
        assertEquals("重新获取(60)", ((TextView) screen.findViewById(R.id.btn_get_verifyCode)).getText().toString());
        waiting.add(screen);
        // The code is read from the backend state for this account, so the test can type the exact
        // code that was issued.
        return backend.state.code(account);
    }

    private Activity register(String account, boolean rightCode) throws Exception {
        Activity login = loginScreen();
        click(login, R.id.activity_login_register_tv);
        Activity register = next(login);
        String code = askCode(register, account);
        // With rightCode false, a 0 is appended to the issued code, which then no longer matches
        // it; registerRefusesAWrongCodeAndAnAccountThatExists expects this to give "未找到该验证码.".
        type(register, R.id.et_verifycode, rightCode ? code : code + "0");
        type(register, R.id.et_password, "secret1");
        // The register screen is returned without waiting, so each caller can wait either for the
        // next screen or for a refusal toast.
        click(register, R.id.btn_User_Register);
        return register;
    }

    /** Logs in on UserLogin with account and password and returns what opens. */
    private Activity passwordLogin(String account, String password) throws Exception {
        Activity login = loginScreen();
        type(login, R.id.activity_login_user_edt, account);
        type(login, R.id.activity_login_password_edt, password);
        click(login, R.id.activity_login_center_btn);
        return opened(login);
    }

    private static void setPassword(Activity screen, String password) {
        // Checking the screen type first makes a flow that opened some other screen fail here,
        // rather than on a view that is missing.
        assertTrue(screen instanceof Set_Password);
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_confrim_password, password);
        click(screen, R.id.btn_Set_Password);
    }

    @Test
    public void registerByPhoneAndByEmail() throws Exception {
        // Both accounts go through the same flow; the check on user.phone then chooses whether the
        // local phone_number or email field must hold the account.
        for (String account : new String[]{"13800138000", "tenant@example.com"}) {
            Activity index = opened(register(account, true));
            assertTrue(index instanceof Index);
            assertTrue(tab(index) instanceof Me);
            // The user id is taken from the app's local user, so finding it in the backend also
            // checks that the app stored the id it was given.
            State.User user = backend.state.users.get(new DB.User(App.getAppContext()).GetUser().user_id);
            // The backend holds the MD5 of the typed password, so the app hashes it before sending
            // it.
            assertEquals(Tools_2.MD5("secret1"), user.password);
            Model.User local = new DB.User(App.getAppContext()).GetUser();
            assertTrue(account.equals(user.phone) ? account.equals(local.phone_number) : account.equals(local.email));
            // Locally, the password column holds "Y" and not the hash.
            assertEquals("Y", local.password);
            assertEquals(1, new DB.System(App.getAppContext()).GetSystem().login_status);
        }
    }

    @Test
    public void registerRefusesAWrongCodeAndAnAccountThatExists() throws Exception {
        register("13800138000", false);
        awaitToast("未找到该验证码.");
        // Path 2 is the e-mail path, as EMAIL in Accounts, so this account exists before its
        // registration is attempted; users.size() of 1 then shows that neither refused attempt
        // added a user.
        backend.state.add(2, "tenant@example.com");
        register("tenant@example.com", true);
        awaitToast("账号已存在，无法重复注册.");
        assertEquals(1, backend.state.users.size());
    }

    @Test
    public void passwordLoginSyncsThenOpensMe() throws Exception {
        State.User account = backend.state.add(1, "13800138000");
        account.email = "tenant@example.com";
        account.password = Tools_2.MD5("secret1");
        // Room C1 and one account-book record (id 5) give the login's sync data to copy: one
        // ACCOUNTBOOK row is expected as soon as Index opens, while the LANDLORD, NOTICE and BILL
        // rows are only awaited, since they can arrive later.
        backend.state.rooms.get("C1").put("TenantId", account.userId);
        account.details.put(5, new JSONObject().put("Id", 5).put("TemplateId", 1).put("Money", 20).put("Remark", "午饭").put("RecordTime", "2016-01-05 12:00:00"));

        // The login is by e-mail, yet the local user gets the phone number, so the full profile is
        // stored after login.
        Activity index = passwordLogin("tenant@example.com", "secret1");
        assertTrue(tab(index) instanceof Me);
        assertEquals("13800138000", new DB.User(App.getAppContext()).GetUser().phone_number);
        assertEquals(1, rows("ACCOUNTBOOK"));
        await(() -> rows("LANDLORD") == 1 && rows("NOTICE") == 2 && rows("BILL") > 0);
    }

    @Test
    public void passwordLoginRefusals() throws Exception {
        backend.state.add(1, "13800138000").password = Tools_2.MD5("secret1");
        Activity login = loginScreen();
        type(login, R.id.activity_login_user_edt, "13800138000");
        type(login, R.id.activity_login_password_edt, "secret2");
        click(login, R.id.activity_login_center_btn);
        awaitToast("用户名或登录密码错误.");

        // Clearing the dialog left by the refused backend login lets the null check below see only
        // dialogs from the two refusals that follow.
        ShadowDialog.reset();
        type(login, R.id.activity_login_password_edt, "");
        click(login, R.id.activity_login_center_btn);
        // An empty password is refused without any backend call, so the toast is there at once and
        // is not awaited.
        assertEquals("请输入登录密码.", ShadowToast.getTextOfLatestToast());
        // A ten-digit number is refused as an account in the same way.
        type(login, R.id.activity_login_user_edt, "1380013800");
        type(login, R.id.activity_login_password_edt, "secret1");
        click(login, R.id.activity_login_center_btn);
        assertEquals("请输入正确的账号.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void qqLogin() throws Exception {
        Activity login = loginScreen();
        // With no QQ account set, the click shows no dialog and starts nothing.
        click(login, R.id.activity_login_qq_layout);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());

        // With this icon URL, the login ends in the network-failure toast, and its progress dialog
        // must already be dismissed.
        Tencent.setAccount("QQ-OPENID-1", new JSONObject().put("nickname", "小王").put("figureurl_qq_2", "http://images.example:6001/images/none.png"));
        click(login, R.id.activity_login_qq_layout);
        awaitToast("访问服务器失败,请检查您的网络设置.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Tencent.setAccount("QQ-OPENID-1", new JSONObject().put("nickname", "小王").put("figureurl_qq_2", "http://images.example:6001/images/landlord_l1.png").put("province", "广东").put("city", "深圳"));
        click(login, R.id.activity_login_qq_layout);
        Activity index = opened(login);
        assertTrue(tab(index) instanceof Me);
        Model.User user = new DB.User(App.getAppContext()).GetUser();
        assertEquals("QQ-OPENID-1", user.qq);
        assertEquals("小王", user.nick_name);
        // Path 3 is QQ, as in Accounts, where an unknown QQ id makes a new user.
        assertEquals(3, user.register_path);
        // The backend address is the province followed directly by the city.
        assertEquals("广东深圳", backend.state.users.get(user.user_id).address);
        // The local icon must be the standard Base64 of the image file's bytes, with no line
        // breaks, read from the backend's images folder.
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/backend/images/landlord_l1.png"))), user.icon);
    }

    @Test
    public void codeLoginGivesANewNumberAnAccountAndAFirstPassword() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.activity_login_fastlogin_layout);
        Activity fast = next(login);
        type(fast, R.id.et_verifycode, askCode(fast, "13800138000"));
        click(fast, R.id.btn_User_Login);
        // A new number gets an account with no password, so the code login leads to Set_Password
        // before Index.
        Activity set = opened(fast);
        setPassword(set, "secret1");
        assertTrue(tab(opened(set)) instanceof Me);
        // Path 1 is the phone path; the stored password is the MD5 of the one set on Set_Password.
        assertEquals(Tools_2.MD5("secret1"), backend.state.find(1, "13800138000").password);
    }

    @Test
    public void codeLoginFailuresCloseTheProgressDialog() throws Exception {
        Activity login = loginScreen();
        click(login, R.id.activity_login_fastlogin_layout);
        Activity fast = next(login);
        // Only the e-mail code request is made to throw, so the phone code asked for below still
        // works.
        backend.soap("EmailLoginByVerifyCode", r -> {
            throw new IllegalStateException("down");
        });
        type(fast, R.id.et_User_Name, "tenant@example.com");
        click(fast, R.id.btn_get_verifyCode);
        awaitToast("访问服务器失败,请检查您的网络设置.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String code = askCode(fast, "13800138000");
        // The code check now succeeds, but fetching the profile afterwards throws, so the failure
        // comes after the code login.
        backend.soap("GetUserAllByUserId", r -> {
            throw new IllegalStateException("down");
        });
        type(fast, R.id.et_verifycode, code);
        // The same toast text was shown earlier in this test, so the count is taken first and a
        // new toast is awaited, rather than the text.
        int toasts = ShadowToast.shownToastCount();
        click(fast, R.id.btn_User_Login);
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("访问服务器失败,请检查您的网络设置.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void olderLoginScreensOpenAndThePhonePasswordOneLogsIn() throws Exception {
        backend.state.add(1, "13800138000").password = Tools_2.MD5("secret1");
        Activity list = Robolectric.buildActivity(LoginList.class).setup().get();
        Tencent.setAccount("QQ-OPENID-1", new JSONObject().put("nickname", "小王").put("figureurl_qq_2", "http://images.example:6001/images/none.png"));
        // QQ login from LoginList must also end with its progress dialog dismissed after the
        // network failure.
        click(list, R.id.ll_item_qq_login);
        awaitToast("访问服务器失败,请检查您的网络设置.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(list, R.id.ll_item_Phone_Login);
        Activity login = next(list);
        click(login, R.id.tv_forget_pwd);
        assertTrue(next(login) instanceof Phone_Forget_Password);
        // The e-mail forgotten-password screen is only built and checked for a click listener on
        // its login button.
        assertTrue(Robolectric.buildActivity(Email_Forget_Password.class).setup().get().findViewById(R.id.btn_Email_Login).hasOnClickListeners());
        type(login, R.id.et_Phone_Number, "13800138000");
        type(login, R.id.et_phone_pwd, "secret1");
        click(login, R.id.btn_Phone_Login);
        assertTrue(opened(login) instanceof Index);
    }

    @Test
    public void forgottenPasswordIsSetAgain() throws Exception {
        // Unlike a new number, this account already has a password, yet the forgotten-password
        // path still leads to Set_Password.
        backend.state.add(1, "13800138000").password = Tools_2.MD5("secret1");
        Activity login = loginScreen();
        click(login, R.id.activity_login_numberforget_tv);
        Activity fast = next(login);
        type(fast, R.id.et_verifycode, askCode(fast, "13800138000"));
        click(fast, R.id.btn_User_Login);
        Activity set = opened(fast);
        setPassword(set, "secret2");
        assertTrue(opened(set) instanceof Index);
        // The new password is accepted on the login screen, so the backend hash was replaced.
        assertTrue(passwordLogin("13800138000", "secret2") instanceof Index);
    }

    @Test
    public void changePassword() throws Exception {
        loggedIn("13800138000", "secret1");
        Activity index = opened(launch());
        click(index, R.id.rbtn_me);
        Activity me = tab(index);
        click(me, R.id.ll_item_login);
        Activity info = opened(me);
        assertTrue(info instanceof UserInfo);
        click(info, R.id.ll_password);
        Activity confirm = opened(info);
        assertTrue(confirm instanceof Confirm_Password);
        type(confirm, R.id.et_password, "secret9");
        click(confirm, R.id.btn_Next);
        // A wrong old password keeps the user on Confirm_Password with a toast; the right one then
        // opens Set_Password.
        awaitToast("原密码错误,请重新输入.");
        type(confirm, R.id.et_password, "secret1");
        click(confirm, R.id.btn_Next);
        Activity set = opened(confirm);
        setPassword(set, "secret2");
        // Setting the password finishes both the Set_Password and the Confirm_Password screens.
        await(() -> set.isFinishing() && confirm.isFinishing());
        assertTrue(passwordLogin("13800138000", "secret2") instanceof Index);
    }

    @Test
    public void logOut() throws Exception {
        State.User account = backend.state.add(1, "13800138000");
        account.password = Tools_2.MD5("secret1");
        backend.state.rooms.get("C1").put("TenantId", account.userId);
        account.details.put(5, new JSONObject().put("Id", 5).put("TemplateId", 1).put("Money", 20).put("Remark", "午饭").put("RecordTime", "2016-01-05 12:00:00"));
        Activity index = passwordLogin("13800138000", "secret1");
        await(() -> rows("LANDLORD") == 1 && rows("NOTICE") == 2 && rows("BILL") > 0);
        // A message from L1 is fed in until it is received and a chat row is stored, so that
        // CHATMESSAGE is among the tables logging out must empty.
        await(() -> RongIMClient.receive(new Message("L1", "你好", 0)) && rows("CHATMESSAGE") > 0);
        String token = new DB.System(App.getAppContext()).GetSystem().token;
        // The push token is kept, to compare with the one registered after logging out.
        assertFalse(token.isEmpty());

        Activity me = tab(index);
        click(me, R.id.ll_item_login);
        Activity info = opened(me);
        click(info, R.id.ll_logout);
        assertTrue(opened(info) instanceof UserLogin);
        Model.System system = new DB.System(App.getAppContext()).GetSystem();
        // Logging out sets login_status to -1 and empties the token and the local user id.
        assertEquals(-1, system.login_status);
        assertEquals("", system.token);
        assertEquals("", new DB.User(App.getAppContext()).GetUser().user_id);
        for (String table : new String[]{"LANDLORD", "NOTICE", "BILL", "ACCOUNTBOOK", "ACCOUNTTYPE", "CHATMESSAGE"}) {
            assertEquals(table, 0, rows(table));
        }
        // Registering for push again must give a token other than the one before logging out.
        new MyXG(App.getAppContext()).XG_Register();
        assertFalse(token.equals(new DB.System(App.getAppContext()).GetSystem().token));
        // With isFirstIn set false, a fresh launch of the logged-out app is expected to go
        // straight to UserLogin.
        App.getAppContext().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        assertTrue(next(launch()) instanceof UserLogin);
    }
}
