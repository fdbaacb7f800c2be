/*
 * Drives the me tab and each screen it opens through the app's own activities under Robolectric,
 * checking both what is shown and what reached the backend's recorded state. PlaceNames replaces
 * Geocoder lookups, so a test chooses the places any coordinate resolves to. Most tests start from
 * meTab, which logs in, edits the stored user and switches to the me tab; profile goes one step
 * further to the user info screen. Icons are checked by colour: solid bitmaps go in, and the
 * centre pixel of what is shown comes out. The last two tests cover the launch's daily log and
 * version check, and the push token sent after a login.
 */
package synorel.com.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Common.Tools_2;

import Tools.ImageHelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import synorel.com.tenant.userLogin.UserLogin;

/**
 * The me tab and what it leads to: profile, settings, system notices; and the background jobs of a
 * launch and a login.
 */
@Config(shadows = MeTest.PlaceNames.class)
public class MeTest extends AppCase {

    /**
     * The host's Geocoder, naming every place as the test says.
     */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        /**
         * Starts empty, so a lookup made before a test assigns it finds no place.
         */
        static List<Address> addresses = new ArrayList<Address>();

        /**
         * Ignores the coordinates and max, and returns the whole list even when it holds more than
         * max entries.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return addresses;
        }
    }

    /**
     * Set by meTab from loggedIn and used as the key into backend.state for the assertions.
     */
    private String userId;

    /**
     * The user row is edited before launch(), so the tab shows these values when it is first
     * built. Most callers pass empty strings; the icon is a base64 bitmap, as
     * ImageHelp.bitmapToBase64 makes it.
     */
    private Activity meTab(String nickName, String signature, String icon) throws Exception {
        userId = loggedIn("13800138000", "secret1");
        DB.User dal = new DB.User(App.getAppContext());
        Model.User user = dal.GetUser();
        user.nick_name = nickName;
        user.signature = signature;
        user.icon = icon;
        dal.UpdateUser(user);
        Activity index = next(launch());
        click(index, R.id.rbtn_me);
        return tab(index);
    }

    /**
     * With the login state left by loggedIn, the login row opens UserInfo; the first test checks
     * this.
     */
    private Activity profile() throws Exception {
        Activity me = meTab("", "", "");
        click(me, R.id.ll_item_login);
        return next(me);
    }

    /** The screen comes back into view after the one it opened closes. */
    private static void back(Activity screen) {
        // Runs onRestart so the covered screen reloads what the closed screen changed; idling then
        // runs any work that was posted.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * eraseColor fills every pixel, so any sampled point has exactly this colour.
     */
    private static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * JPEG at quality 90 is lossy. The tests therefore never compare against this file's colour:
     * each crop answer uses a different solid colour, which proves that the cropped picture, not
     * the photo, is what gets uploaded and shown.
     */
    private static void write(Bitmap bitmap, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Reads the shown bitmap's middle pixel; for a 60 by 60 icon that is (30, 30).
     */
    private static int centre(ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /**
     * Reads the system row afresh on each call, so the await lambdas see updates written by
     * background work.
     */
    private static Model.System system() {
        return new DB.System(App.getAppContext()).GetSystem();
    }

    @Test
    public void meTabShowsTheProfileAndOpensItOrTheLogin() throws Exception {
        // The 13-character nickname is shown as its first 12 plus "...", and the 16-letter
        // signature as "abcdefghijkl...". Both lengths sit just past a 12-character cut.
        Activity me = meTab("一二三四五六七八九十甲乙丙", "abcdefghijklmnop", ImageHelp.bitmapToBase64(solid(60, 0xFF3366CC)));
        assertEquals(Arrays.asList("我", "一二三四五六七八九十甲乙...", "abcdefghijkl...", "系统通知", "设置"), texts(me));
        // A blue icon decoded from the stored base64 must be what the tab shows.
        assertEquals(0xFF3366CC, centre((ImageView) me.findViewById(R.id.iv_user_icon)));

        click(me, R.id.ll_item_login);
        assertEquals(UserInfo.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        Model.System system = system();
        // Setting login_status to -1 makes the same row open UserLogin instead of UserInfo.
        system.login_status = -1;
        new DB.System(App.getAppContext()).UpdateSystem(system);
        click(me, R.id.ll_item_login);
        assertEquals(UserLogin.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nicknameAndSignatureAreSavedAndShown() throws Exception {
        Activity info = profile();
        click(info, R.id.ll_nickname);
        final Activity nickname = next(info);
        // An empty nickname is refused with a toast and the screen stays open; only the second
        // save closes it.
        type(nickname, R.id.et_text, "");
        click(nickname, R.id.btn_save);
        assertEquals("昵称不能为空.", ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());
        type(nickname, R.id.et_text, "Tom");
        click(nickname, R.id.btn_save);
        await(nickname::isFinishing);
        // The info screen is restarted before the next click, as it would be when the phone
        // returns to it.
        back(info);
        click(info, R.id.ll_signature);
        final Activity signature = next(info);
        type(signature, R.id.et_text, "Quiet tenant");
        click(signature, R.id.btn_save);
        await(signature::isFinishing);
        back(info);

        // Both edits must reach the backend as well as the refreshed info screen.
        assertEquals("Tom", backend.state.user(userId).nickName);
        assertEquals("Quiet tenant", backend.state.user(userId).signature);
        assertTrue(texts(info).containsAll(Arrays.asList("Tom", "Quiet tenant")));
    }

    /** Picks the source in the icon dialog; returns the request that the app made of it. */
    private static Intent source(Activity info, int which) {
        click(info, R.id.ll_icon);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(info).getNextStartedActivityForResult().intent;
    }

    /** Answers the crop screen's request with a cropped picture of color, and waits for the upload. */
    private void crop(Activity info, int color) {
        // The crop answer carries a 180-pixel bitmap in its "data" extra. Resetting the toast
        // makes the next crop wait for a new "更新成功" rather than this one. The uploaded icon must
        // keep width 180 and its colour at the centre (90, 90).
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", request.getAction());
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", solid(180, color)));
        await(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        Bitmap uploaded = ImageHelp.String2Bitmap(backend.state.user(userId).icon);
        assertEquals(180, uploaded.getWidth());
        assertEquals(color, uploaded.getPixel(90, 90));
        assertEquals(color, centre((ImageView) info.findViewById(R.id.iv_user_icon)));
    }

    @Test
    public void iconFromTheGalleryOrTheCameraIsCroppedUploadedAndShown() throws Exception {
        Activity info = profile();
        // The gallery answers with a file Uri to a red 600-pixel JPEG in the cache directory.
        File photo = new File(App.getAppContext().getCacheDir(), "photo.jpg");
        write(solid(600, 0xFFCC3333), photo);
        shadowOf(info).receiveResult(source(info, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(info, 0xFF33CC66);

        Intent camera = source(info, 1);
        // The camera request names its output file in EXTRA_OUTPUT. The test writes the photo
        // there and answers with no data, so the app must read the file itself.
        write(solid(600, 0xFFCC3333), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        crop(info, 0xFF3333CC);
        // Whitespace is stripped from the stored icon first, so line breaks inside the base64 text
        // do not spoil the comparison with the backend's copy.
        assertEquals(backend.state.user(userId).icon, new DB.User(App.getAppContext()).GetUser().icon.replaceAll("\\s", ""));
    }

    @Test
    public void addressComesFromThePhonesLocation() throws Exception {
        Activity info = profile();
        // The shown address joins admin area, locality and sub-locality with single spaces, in
        // that order.
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("广东省");
        place.setLocality("深圳市");
        place.setSubLocality("南山区");
        PlaceNames.addresses = Arrays.asList(place);
        click(info, R.id.ll_address);
        final Activity location = next(info);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.93);
        // Delivers a network fix to the app's location listeners; idling lets the geocoding and
        // the view update run before saving.
        shadowOf((LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        click(location, R.id.btn_save);
        await(location::isFinishing);
        back(info);
        assertEquals("广东省 深圳市 南山区", backend.state.user(userId).address);
        assertEquals("广东省 深圳市 南山区", ((TextView) info.findViewById(R.id.tv_address)).getText().toString());

        // On the second visit no fix is simulated, so after 12 seconds of simulated time the
        // screen shows the failure text and a toast.
        click(info, R.id.ll_address);
        Activity nowhere = next(info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("定位失败.", ((TextView) nowhere.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("暂时无法定位,请稍后再试.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShareRateAndSendFeedback() throws Exception {
        Activity me = meTab("", "", "");
        click(me, R.id.ll_item_set);
        Activity settings = next(me);
        // Targets in the order the share sheet lists them. Each tap must also close the sheet.
        String[] targets = {"QQ好友", "微信好友", "朋友圈", "QQ空间"};
        for (String target : targets) {
            click(settings, R.id.ll_item_Share);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(tap(sheet.getWindow().getDecorView(), target));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(sheet.isShowing());
        }
        List<String> sent = new ArrayList<String>();
        // Only the two share libraries' log tags are kept. The first and fourth targets log under
        // one tag, and the middle two under the other.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Tencent") || item.tag.equals("WXAPI")) {
                sent.add(item.tag);
            }
        }
        assertEquals(Arrays.asList("Tencent", "WXAPI", "WXAPI", "Tencent"), sent);
        // Each share also records one operation, and its value joined after the name. The first
        // target's recorded value differs from its sheet label, while the other three match.
        await(() -> backend.state.operations.size() == 4);
        List<String> logged = new ArrayList<String>();
        for (Map<String, String> operation : backend.state.operations) {
            logged.add(operation.get("operationName") + " " + operation.get("value"));
        }
        assertEquals(Arrays.asList("分享软件 QQ", "分享软件 微信好友", "分享软件 朋友圈", "分享软件 QQ空间"), logged);

        click(settings, R.id.ll_item_Evaluation);
        // Rating opens a market details URI for the app's package.
        assertEquals("market://details?id=synorel.com.tenant", shadowOf(settings).getNextStartedActivity().getDataString());
        // With activity checking on, a start that nothing resolves fails, so the app's no-market
        // toast runs; checking is turned off again afterwards.
        shadowOf(settings.getApplication()).checkActivities(true); // a phone with no app store
        click(settings, R.id.ll_item_Evaluation);
        assertEquals("未找到应用市场.", ShadowToast.getTextOfLatestToast());
        shadowOf(settings.getApplication()).checkActivities(false);

        click(settings, R.id.ll_item_Feedback);
        final Activity feedback = next(settings);
        type(feedback, R.id.et_FeedbackContent, "The hot water fails.");
        // A 10-digit number is refused with a toast; the 11-digit one is accepted and the feedback
        // is sent.
        type(feedback, R.id.et_Phone, "1380013800");
        click(feedback, R.id.btn_save);
        assertEquals("请输入正确的手机号码.", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_Phone, "13800138000");
        click(feedback, R.id.btn_save);
        await(feedback::isFinishing);
        assertEquals(1, backend.state.feedback.size());
        assertEquals("The hot water fails.", backend.state.feedback.get(0).get("feedBackContent"));
        assertEquals("13800138000", backend.state.feedback.get(0).get("phone"));
    }

    @Test
    public void noticesOpenLinksInsideAndBackLeavesAtTheList() throws Exception {
        Activity me = meTab("", "", "");
        click(me, R.id.ll_item_notice);
        Activity notices = next(me);
        WebView web = (WebView) notices.findViewById(R.id.wv_system_notice);
        // The notice screen opens its list page first.
        assertEquals("http://notice.example/noticelist.html", web.getUrl());
        // The host's WebView keeps no history of its own: each page that loads is entered, as the engine does.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // The client claims both links. It loads the http link in the same view, but the file: URL
        // leaves the current page unchanged.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "http://notice.example/notice1.html"));
        assertEquals("http://notice.example/notice1.html", web.getUrl());
        shadowOf(web).pushEntryToHistory(web.getUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///data/secret"));
        assertEquals("http://notice.example/notice1.html", web.getUrl());

        // The first back steps the web history back to the list and keeps the screen. The second
        // finds no earlier page and finishes it.
        click(notices, R.id.actionbar_back);
        assertEquals("http://notice.example/noticelist.html", web.getUrl());
        assertFalse(notices.isFinishing());
        click(notices, R.id.actionbar_back);
        assertTrue(notices.isFinishing());
    }

    @Test
    public void launchLogsTheDayOnceAndOffersTheNewVersion() throws Exception {
        String id = loggedIn("13800138000", "secret1");
        // The backend reports 1.3.0 as the latest version, and the launch must store it and
        // today's date.
        backend.state.latestVersion = "1.3.0";
        Activity splash = launch();
        final String today = Tools_2.getStringDate(new Date(), "yyyy-MM-dd");
        await(() -> system().last_open_time.equals(today) && system().new_version.equals("1.3.0"));
        // The launch records exactly one active day for this user.
        assertEquals(Collections.singleton(id + " " + today), backend.state.activeDays);
        Activity index = next(splash);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到有新版本,是否立即更新?", shadowOf(update).getMessage());
        // An optional update keeps its negative button; the positive button opens Update_Page,
        // which then starts a view of the download site.
        assertEquals(View.VISIBLE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity page = next(index);
        assertTrue(page instanceof Update_Page);
        assertEquals("http://www.tenant-app.example", shadowOf(page).getNextStartedActivity().getDataString());

        // The active days are cleared, and the oldest allowed version is raised to 1.3.0, which
        // must set need_update to 1.
        backend.state.activeDays.clear();
        backend.state.oldestVersion = "1.3.0";
        splash = launch();
        await(() -> system().need_update == 1);
        next(splash);
        update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前版本已过时,请更新至最新版本!", shadowOf(update).getMessage());
        // A forced update hides the negative button and cannot be cancelled.
        assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(update).isCancelable());
        // The second launch on the same day records no further active day, so the day is logged
        // once.
        assertTrue(backend.state.activeDays.isEmpty());
    }

    @Test
    public void loginRegistersForPushAndSendsTheToken() throws Exception {
        // The backend account stores the MD5 of the password, which the login must match.
        backend.state.add(1, "13900139000").password = Tools_2.MD5("secret1");
        Activity guide = next(launch());
        guide.findViewById(R.id.btn_next).performClick();
        Activity login = next(guide);
        type(login, R.id.activity_login_user_edt, "13900139000");
        type(login, R.id.activity_login_password_edt, "secret1");
        click(login, R.id.activity_login_center_btn);
        // The token is first stored on the phone, then the same value must reach the backend user
        // record.
        await(() -> !system().token.isEmpty());
        final String token = system().token;
        final String id = new DB.User(App.getAppContext()).GetUser().user_id;
        await(() -> token.equals(backend.state.user(id).token));
    }
}
