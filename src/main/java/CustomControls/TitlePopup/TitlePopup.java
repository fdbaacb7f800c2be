/*
 * A PopupWindow whose content is a vertical list of TextView rows built from ActionItems, on a
 * dark grey background. addAction appends a row, and the row's position is the number of rows
 * added before it. A tap dismisses the popup and then calls the listener, if one is set.
 */
package CustomControls.TitlePopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Drop-down menu under a title-bar icon. A tapped entry closes the menu and is reported with its
 * position.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private Context context;
    private LinearLayout list;
    private OnItemOnClickListener listener;

    public TitlePopup(Context context, int width, int height) {
        super(width, height);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        setContentView(list);
        setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        // Being focusable and touchable outside, with a background set, lets a tap outside the
        // popup or Back dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addAction(final ActionItem item) {
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        // Read before the row is added, so the first entry gets 0 and the second gets 1.
        final int position = list.getChildCount();
        TextView row = new TextView(context);
        row.setText(item.title);
        row.setTextColor(Color.WHITE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setCompoundDrawablePadding(pad);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to 20 dp
        // square.
        item.drawable.setBounds(0, 0, pad * 2, pad * 2);
        row.setCompoundDrawables(item.drawable, null, null, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        list.addView(row);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
