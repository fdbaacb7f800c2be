/*
 * Two TextViews of equal width sit side by side, built in code. The selected one is painted in the
 * accent colour with white text, and the other gets the reverse. setSegmentText sets the listener,
 * both labels and the selection in one call. A tap goes through onClick, which selects the segment
 * first and then reports it.
 */
package CustomControls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import synorel.com.tenant.Adapter.ClickInterface.MyItemClickListener;

/**
 * Two-segment toggle. A tap highlights its segment and reports onItemClick(0, index), index 0
 * being the left one; setting the segments up reports nothing.
 */
public class SegmentView extends LinearLayout implements View.OnClickListener {
    private static final int COLOR_ON = Color.rgb(0x2B, 0x9C, 0xE8);
    private TextView[] segments = new TextView[2];
    private MyItemClickListener listener;

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new TextView(context);
            segments[i].setGravity(Gravity.CENTER);
            segments[i].setPadding(pad, pad, pad, pad);
            segments[i].setOnClickListener(this);
            // A width of 0 with weight 1 on each segment splits the row in half, whatever the
            // length of each label.
            addView(segments[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setSegmentText(MyItemClickListener listener, String leftText, String rightText, int selectedIndex) {
        this.listener = listener;
        segments[0].setText(leftText);
        segments[1].setText(rightText);
        select(selectedIndex);
    }

    public void setSegmentTextSize(int size) {
        for (TextView segment : segments) {
            segment.setTextSize(size);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two segments carry this listener, so any view other than the left segment is
        // treated as the right one.
        int index = v == segments[0] ? 0 : 1;
        select(index);
        if (listener != null) {
            // The first argument is always 0, so listeners read the tapped segment from the second
            // argument.
            listener.onItemClick(0, index);
        }
    }

    private void select(int index) {
        for (int i = 0; i < segments.length; i++) {
            // An index other than 0 or 1 leaves both segments unselected and painted white.
            segments[i].setSelected(i == index);
            segments[i].setBackgroundColor(i == index ? COLOR_ON : Color.WHITE);
            segments[i].setTextColor(i == index ? Color.WHITE : COLOR_ON);
        }
    }
}
