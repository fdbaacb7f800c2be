package Common;

import android.graphics.Bitmap;

/**
 * URL pictures without the file cache; only its callback type is used (LoadUrlImageCache does the
 * loading).
 */
public class LoadUrlImage {

    /**
     * Implemented by callers of LoadUrlImageCache to receive the loaded picture.
     */
    public interface ImageCallBack {
        public void getBitmap(Bitmap bitmap);
    }
}
