package CustomControls.TitlePopup;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a TitlePopup: its icon, its title and the name its listener dispatches on.
 */
public class ActionItem {
    public Drawable drawable;
    public String title;
    public String itemName;

    public ActionItem(Context context, String title, int drawableId, String itemName) {
        // Loaded once here; TitlePopup resizes this same drawable when the item is added.
        this.drawable = context.getResources().getDrawable(drawableId);
        this.title = title;
        this.itemName = itemName;
    }
}
