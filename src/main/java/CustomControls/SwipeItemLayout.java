package CustomControls;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * List row that holds its content and, hidden to the right of it, a menu that a left swipe
 * reveals. SwipeListView drives the swipe; null interpolators mean the default ones.
 */
public class SwipeItemLayout extends FrameLayout {
    private View contentView;
    private View menuView;
    private Scroller openScroller;
    private Scroller closeScroller;
    private Scroller scroller;
    private int startScrollX;

    public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator, Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        openScroller = new Scroller(getContext(), openInterpolator);
        closeScroller = new Scroller(getContext(), closeInterpolator);
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    /**
     * Marks where a swipe starts, so swipe(dx) moves relative to it.
     */
    public void startSwipe() {
        scroller = null;
        startScrollX = getScrollX();
    }

    /**
     * Follows a finger that moved dx pixels since startSwipe (negative is left).
     */
    public void swipe(int dx) {
        scrollTo(Math.max(0, Math.min(menuView.getWidth(), startScrollX - dx)), 0);
    }

    /**
     * Opens or closes the row from where the finger left it, whichever it is nearer; true when
     * it opens.
     */
    public boolean endSwipe() {
        if (getScrollX() > menuView.getWidth() / 2) {
            open();
            return true;
        }
        close();
        return false;
    }

    private void open() {
        smoothScrollTo(openScroller, menuView.getWidth());
    }

    public void close() {
        smoothScrollTo(closeScroller, 0);
    }

    private void smoothScrollTo(Scroller s, int x) {
        scroller = s;
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
