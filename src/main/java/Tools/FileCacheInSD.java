package Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The picture cache on the SD card: dirName/fileName under external storage. ImageHelp and
 * Common.ImageFromFileCache keep their pictures here.
 */
public class FileCacheInSD {

    /**
     * The cached picture, or null when there is none.
     */
    public static Bitmap getImage(String dirName, String fileName) {
        // A missing file or an unreadable card ends in the IOException branch, giving null; a file
        // that is not a picture gives null from decodeStream.
        File file = new File(new File(Environment.getExternalStorageDirectory(), dirName), fileName);
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveImage(String dirName, String fileName, Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed in finally, so a failing compress still releases the file.
            out.close();
        }
    }
}
