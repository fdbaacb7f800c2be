package synorel.com.tenant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import Common.Tools_2;

import Server.BackendCase;

import backend.Backend;
import backend.State;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app as its host runs it here, for the start and the screen tests: the backend stand-in up
 * around each test, the launcher activity created, the activities it starts followed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppCase.RealTabActivity.class, AppCase.RealTabHost.class, AppCase.RealTabSpec.class})
public abstract class AppCase {
    /**
     * Robolectric's own TabActivity and TabHost shadows only record the tabs; these empty ones let
     * Index's real tab host start its tab activities.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Each test gets a fresh backend, which the @After method stops.
        backend = new Backend().start();
        // Index's tabs are activities started by a LocalActivityManager. Robolectric's activity
        // thread has no system context for the SDK-sandbox check on that path: the check is off.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // Flags reads this static field, so setting it here turns the check off for everything
        // that runs after it.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        // The support library's broadcast manager is a static that outlives a test, with the
        // receivers of the screens that earlier tests left open: each test gets a fresh one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Creates the launcher activity that the manifest names and runs its splash delay.
     */
    protected static Activity launch() throws Exception {
        // The launcher class is read from the manifest, so the test follows whatever activity the
        // manifest names.
        Intent launcher = App.getAppContext().getPackageManager().getLaunchIntentForPackage(App.getAppContext().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // The main looper is paused, so idleFor moves the clock 5 s ahead. If the splash waited
        // longer, next(launch()) would find no started activity and return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return splash;
    }

    /**
     * Creates and shows the activity that from started last.
     */
    protected static Activity next(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so each start is handed out only once.
        // Returns null when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs the work that creating the activity posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A logged-in app: an account (phone and password) on the backend stand-in, stored on the phone
     * as a login stores it. Returns its user id.
     */
    protected String loggedIn(String phone, String password) {
        State.User account = backend.state.add(1, phone);
        // The server keeps the MD5 of the password, as the login calls send it.
        account.password = Tools_2.MD5(password);
        Model.User user = new Model.User();
        user.user_id = account.userId;
        user.user_code = account.userCode;
        user.phone_number = phone;
        user.register_path = 1;
        // The phone's copy of the user holds "Y" here, not the hash.
        user.password = "Y";
        new DB.User(App.getAppContext()).UpdateUser(user);
        DB.System dal = new DB.System(App.getAppContext());
        Model.System system = dal.GetSystem();
        // Marks the app as logged in. HouseTest relies on this when launch() leads on to the tab
        // activity.
        system.login_status = 1;
        dal.UpdateSystem(system);
        return account.userId;
    }

    /**
     * Runs the paused main looper until done holds, for at most 15 s, as replies come back from
     * the backend stand-in.
     */
    protected static void await(BooleanSupplier done) {
        BackendCase.await(done);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs what the click posted. type() does not idle, because setText posts nothing the
        // tests wait on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Waits until the latest toast says text.
     */
    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Taps the view showing text under view, or the row that holds it when the text itself takes
     * no clicks; false when no view shows it.
     */
    protected static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        // Searches depth first in child order, and the first view showing text wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The activity that Index shows in its current tab.
     */
    protected static Activity tab(Activity index) {
        return ((TabActivity) index).getLocalActivityManager().getCurrentActivity();
    }

    /**
     * The texts of the screen's visible text views, in layout order.
     */
    protected static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks the ancestors, so a hidden or gone group drops its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so the subList indexes in the tests count only views with text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static void draw(Activity screen, File png) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a width or height of 0, which a root that was never laid
        // out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
