/*
 * Takes a loaded bitmap and appends it to the detail screen's house-image column as a full-width,
 * 200dp-tall, center-cropped ImageView with a 5dp top margin.
 */
package synorel.com.tenant;

import Common.LoadUrlImageCache;
import Common.Tools_2;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

class HouseImageCallback implements LoadUrlImageCache.ImageCallBack {
    final Reward_Detail activity;

    HouseImageCallback(Reward_Detail activity) {
        this.activity = activity;
    }

    @Override
    public void getBitmap(Bitmap bitmap) {
        ImageView img = new ImageView(activity);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools_2.dipTopx(activity, 200));
        layoutParams.topMargin = Tools_2.dipTopx(activity, 5);
        img.setLayoutParams(layoutParams);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setImageBitmap(bitmap);

        // Each call adds a new view, so every delivered bitmap becomes one more row in the column.
        LinearLayout layout = Reward_Detail.getHouseImagesLayout(activity);
        layout.addView(img);
    }
}
