/*
 * Builds a bottom sheet entirely in code: a grey title, then one tappable row per label with its
 * icon. Everything goes into a Dialog whose window sits at the bottom, spans the full width and
 * has a transparent background. Each show call builds a new Dialog and stores it in the dialog
 * field, so hide dismisses only the most recent one.
 */
package CustomControls.ActionSheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sheet of icon and label rows that rises from the bottom of the screen. A tapped row is reported
 * as its index in the labels.
 */
public class ActionSheet {
    private Context context;
    private Dialog dialog;

    public ActionSheet(Context context) {
        this.context = context;
    }

    /**
     * With hideOnSelect false the sheet stays up after a tap, and the callback hides it.
     */
    public void show(String title, String[] labels, int[] icons, final Method.Action1<Integer> onSelect, final boolean hideOnSelect) {
        // 12 dp in pixels. It is used for the padding, and icons are drawn three times this size,
        // square.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.GRAY);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        sheet.addView(titleView);
        for (int i = 0; i < labels.length; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(context);
            // icons is read at every index of labels, so it must be at least as long as labels.
            icon.setImageResource(icons[i]);
            row.addView(icon, new LinearLayout.LayoutParams(pad * 3, pad * 3));
            TextView label = new TextView(context);
            label.setText(labels[i]);
            label.setTextColor(Color.BLACK);
            label.setPadding(pad, 0, 0, 0);
            row.addView(label);
            // A final copy of i, so each listener keeps the index of the row it was built for.
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is hidden before the callback runs, so a callback that shows a new
                    // sheet does not have that new sheet dismissed by this tap.
                    if (hideOnSelect) {
                        hide();
                    }
                    onSelect.invoke(index);
                }
            });
            sheet.addView(row);
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(sheet);
        // Touching outside the sheet dismisses it without calling onSelect.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
