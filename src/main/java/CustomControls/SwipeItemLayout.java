package CustomControls;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * List row that holds its content and, hidden to the right of it, a menu that a left swipe
 * reveals. SwipeListView drives the swipe; null interpolators mean the default ones.
 */
public class SwipeItemLayout extends FrameLayout {
    private View contentView;
    private View menuView;
    private Interpolator openInterpolator;
    private Interpolator closeInterpolator;
    private ValueAnimator animator;
    private int startScrollX;

    /**
     * The close interpolator comes before the open one.
     */
    public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator, Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        this.openInterpolator = openInterpolator;
        this.closeInterpolator = closeInterpolator;
        // AbsListView params, since this is used as a list row.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The row's height follows the content alone; the menu is forced to that height at its own
        // width.
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        // The menu sits past the right edge and is seen only by scrolling the row.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    /**
     * Marks where a swipe starts, so swipe(dx) moves relative to it.
     */
    public void startSwipe() {
        if (animator != null) {
            // A running open or close would otherwise fight the finger.
            animator.cancel();
        }
        startScrollX = getScrollX();
    }

    /**
     * Follows a finger that moved dx pixels since startSwipe (negative is left).
     */
    public void swipe(int dx) {
        // Scroll stays within 0 to the menu's width: with a 200px menu and start 0, dx -300 gives
        // 200 and dx +50 gives 0.
        scrollTo(Math.max(0, Math.min(menuView.getWidth(), startScrollX - dx)), 0);
    }

    /**
     * Opens or closes the row from where the finger left it, whichever it is nearer; true when
     * it opens.
     */
    public boolean endSwipe() {
        // With a 200px menu, a scroll above 100 opens; exactly 100 closes.
        if (getScrollX() > menuView.getWidth() / 2) {
            open();
            return true;
        }
        close();
        return false;
    }

    private void open() {
        scrollSmoothly(openInterpolator, menuView.getWidth());
    }

    public void close() {
        scrollSmoothly(closeInterpolator, 0);
    }

    private void scrollSmoothly(Interpolator interpolator, int x) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current scroll, so a partly swiped row animates only the remaining
        // distance in 250 ms.
        animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(250);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }
}
