package Tools;

import Common.Tools_2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Pictures: Base64 text for the user's icon, bytes for chat, and URL pictures kept in
 * FileCacheInSD.
 */
public class ImageHelp {

    /**
     * The picture at url, from the cache under dirName when it is there, else downloaded and
     * cached; callBack gets it (null when it cannot be had) on the main thread.
     */
    public void SaveHttpImage(final String url, final String dirName, final UrlImageCallBack callBack) {
        // The handler is bound to the main looper, so the callback can touch views whichever
        // thread called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache file is named by the MD5 of the url, so the same url always maps to
                // the same file.
                Bitmap bitmap = FileCacheInSD.getImage(dirName, Tools_2.MD5(url));
                // On a cache miss the picture is downloaded and, if it decodes, saved under that
                // same MD5 name for next time.
                final Bitmap result = bitmap != null ? bitmap : download(url, Tools_2.MD5(url), dirName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.getBitmap(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Downloads url in the background into dirName/fileName.
     */
    public void SaveHttpImage(final String url, final String fileName, final String dirName) {
        // The caller chooses the file name here, and nothing is reported back; any failure ends
        // silently inside download.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, fileName, dirName);
            }
        }).start();
    }

    private static Bitmap download(String url, String fileName, String dirName) {
        try {
            byte[] bytes = Tools_2.getImageFromURL(url);
            // Bytes that are not a picture give null and nothing is saved. Any exception,
            // including a failed save of a decoded picture, also gives null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                FileCacheInSD.saveImage(dirName, fileName, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The picture in Base64 text, or null when the text is empty or not a picture.
     */
    public static Bitmap String2Bitmap(String base64) {
        try {
            // Bad Base64 text throws IllegalArgumentException, which the catch turns into null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        return Base64.encodeToString(Bitmap2Bytes(bitmap), Base64.DEFAULT);
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG keeps the bytes lossless and keeps any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public interface UrlImageCallBack {
        void getBitmap(Bitmap bmp);
    }
}
