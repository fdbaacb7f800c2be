/*
 * A ListView with a 50 dp header that negative top padding keeps hidden. onTouchEvent turns a
 * downward drag made at the top of the list into the states DONE, PULL, RELEASE or REFRESHING.
 * setState records the state, pads the header so that many pixels show, and sets the matching
 * text. The listener runs when the finger lifts in RELEASE, and only onRefreshComplete brings the
 * header back to DONE.
 */
package RefreshListView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh list. Pulling the top of the list down past the header's height and releasing
 * shows the "refreshing" header and calls onRefresh once; the header stays until
 * onRefreshComplete. A shorter pull springs back without a refresh.
 */
public class DownRefresh extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * While dragging, the state moves between PULL and RELEASE. Lifting in RELEASE gives
     * REFRESHING, and a shorter pull, a cancel or onRefreshComplete gives DONE.
     */
    private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    /** Finger travel per pixel of header shown. */
    private static final int RATIO = 2;

    private LinearLayout header;
    private TextView tv_state;
    private int headerHeight;
    private int state = DONE;
    /**
     * -1 means no pull is being tracked. A start point is taken only while the first row is
     * visible.
     */
    private float startY = -1;
    private OnRefreshListener refreshListener;

    public DownRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        tv_state = new TextView(context);
        tv_state.setGravity(Gravity.CENTER);
        tv_state.setTextColor(Color.GRAY);
        header.addView(tv_state, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
        // Not selectable, so tapping the header produces no item click.
        addHeaderView(header, null, false);
        setState(DONE, 0);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void onRefreshComplete() {
        setState(DONE, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower down in the list starts tracking once the top comes into
                // view, measured from that point on.
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (state != REFRESHING && startY >= 0) {
                    // Example at density 2: the header is 100 px, so a 150 px drag shows 75 (PULL)
                    // and a 200 px drag shows 100 (RELEASE).
                    int pulled = (int) (ev.getY() - startY) / RATIO;
                    if (pulled > 0) {
                        setState(pulled >= headerHeight ? RELEASE : PULL, pulled);
                        // Holds the list at its top while the header grows. Returning true keeps
                        // the list from scrolling as well.
                        setSelection(0);
                        return true;
                    } else if (state != DONE) {
                        setState(DONE, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // A cancel never starts a refresh; a pulled header only springs back.
                if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                    setState(REFRESHING, headerHeight);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    return true;
                } else if (state == PULL || state == RELEASE) {
                    setState(DONE, 0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * shown is how many pixels of the header are pulled into view.
     */
    private void setState(int newState, int shown) {
        state = newState;
        // The padding runs from -headerHeight (hidden) to 0 (fully shown), and shown is capped at
        // the height: with a 100 px header, 40 shown gives -60.
        header.setPadding(0, Math.min(shown, headerHeight) - headerHeight, 0, 0);
        if (state == RELEASE) {
            tv_state.setText("松开刷新");
        } else if (state == REFRESHING) {
            tv_state.setText("正在刷新...");
        } else {
            tv_state.setText("下拉刷新");
        }
    }
}
