/*
 * Drives a DownRefresh list with synthetic touch gestures on a real activity, counting calls to
 * the refresh listener and reading the header's height as the list's first child. Each gesture is
 * a down, a run of moves ten pixels apart and an up. The paused main looper is then drained so
 * that posted layout and state changes land before the assertions.
 */
package RefreshListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pull-to-refresh as House uses it: a long enough pull refreshes once, and the header stays until
 * onRefreshComplete.
 */
@RunWith(RobolectricTestRunner.class)
public class DownRefreshTest {
    private DownRefresh list;
    /**
     * Bumped by the listener set in setUp; it is the only sign of a refresh the tests read.
     */
    private int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DownRefresh(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"A", "B", "C"}));
        list.setonRefreshListener(new DownRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        activity.setContentView(list);
        // Drains the main looper so the list is laid out before the first header measurement.
        idle();
    }

    @Test
    public void pullPastTheHeaderRefreshesOnceUntilComplete() {
        assertEquals(0, headerHeight());
        // A 20-pixel pull sends moves at 10, 20 and 30, which is too short: there is no refresh
        // and the header stays collapsed.
        pull(20);
        assertEquals(0, refreshes);
        assertEquals(0, headerHeight());

        pull(600);
        assertEquals(1, refreshes);
        assertTrue(headerHeight() > 0);
        // A second long pull while a refresh is still showing must not call the listener again.
        pull(600);
        assertEquals(1, refreshes);
        assertTrue(headerHeight() > 0);

        // Completing twice in a row must still leave the list ready for the next pull; the idle
        // lets the header collapse back to zero height.
        list.onRefreshComplete();
        list.onRefreshComplete();
        idle();
        assertEquals(0, headerHeight());
        pull(600);
        assertEquals(2, refreshes);
    }

    private void pull(int distance) {
        touch(MotionEvent.ACTION_DOWN, 10);
        // Moves run from 10 to 10 plus the distance in 10-pixel steps, so a distance of 600 sends
        // 61 moves.
        for (int y = 10; y <= 10 + distance; y += 10) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        touch(MotionEvent.ACTION_UP, 10 + distance);
        idle();
    }

    private void touch(int action, float y) {
        // x stays at 50, so only the vertical position changes; the event is recycled after
        // dispatch because obtain draws from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 50, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private int headerHeight() {
        // The header is the list's first child, so its height is 0 while hidden and positive while
        // refreshing.
        return list.getChildAt(0).getHeight();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
