/*
 * Puts a loaded bitmap into the map preview view of the given Reward_Detail, reached through its
 * static accessor; each call replaces the previous image.
 */
package synorel.com.tenant;

import Common.LoadUrlImage;

import android.graphics.Bitmap;
import android.widget.ImageView;

class LocationImageCallback implements LoadUrlImage.ImageCallBack {
    final Reward_Detail activity;

    LocationImageCallback(Reward_Detail activity) {
        this.activity = activity;
    }

    @Override
    public void getBitmap(Bitmap bitmap) {
        ImageView imageView = Reward_Detail.getLocationImageView(activity);
        imageView.setImageBitmap(bitmap);
    }
}
