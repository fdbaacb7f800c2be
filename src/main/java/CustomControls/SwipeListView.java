package CustomControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * List whose SwipeItemLayout rows open their menu on a left swipe. Touching another row closes
 * the open one; other rows, and taps, behave as in a plain list.
 */
public class SwipeListView extends ListView {
    private int touchSlop;
    private float downX, downY;
    private SwipeItemLayout touchItem;
    private SwipeItemLayout openItem;
    private boolean swiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Records the down here too, so a row whose children handle touches is still tracked.
            // Returning true on a swipe takes the rest of the gesture from the child.
            startTouch(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && beginSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (beginSwipe(ev)) {
                    // The list stops tracking this touch, so it neither scrolls nor clicks.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // dx is measured from the down point, matching swipe's offset from startSwipe.
                    touchItem.swipe((int) (ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // A cancelled gesture also settles the row open or closed.
                    openItem = touchItem.endSwipe() ? touchItem : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Starts a swipe when the finger has moved mostly sideways over a SwipeItemLayout row.
     */
    private boolean beginSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // The move must pass the touch slop and be more sideways than vertical. Once swiping, this
        // returns false, so startSwipe runs once per gesture.
        if (swiping || touchItem == null || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
            return false;
        }
        swiping = true;
        touchItem.startSwipe();
        return true;
    }

    /**
     * Notes the row under the finger and closes an open row that is not that one.
     */
    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        // getChildAt counts only visible children, hence the subtraction.
        View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchItem = row instanceof SwipeItemLayout ? (SwipeItemLayout) row : null;
        // Touching the open row itself leaves it open so it can be swiped shut.
        if (openItem != null && openItem != touchItem) {
            openItem.close();
            openItem = null;
        }
    }
}
