package Common;

import Tools.FileCacheInSD;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * LoadUrlImageCache's cache, keyed by the picture's url: the same folder and file names as
 * ImageHelp.SaveHttpImage(url, "Tenant/House", callBack), so either finds what the other saved.
 */
public class ImageFromFileCache {
    private static final String DIR = "Tenant/House";

    /**
     * The file name is the url's MD5, so every url maps to one 32-character hex name in the
     * folder.
     */
    public static Bitmap getImage(String url) {
        return FileCacheInSD.getImage(DIR, Tools_2.MD5(url));
    }

    public static void saveBitmap(String url, Bitmap bitmap) throws IOException {
        FileCacheInSD.saveImage(DIR, Tools_2.MD5(url), bitmap);
    }
}
