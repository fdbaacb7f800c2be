/*
 * Helpers the screens call for toasts, JSON, cursor reads, input checks, dates, bitmaps, SOAP
 * calls, hashing, cropping, downloads and QR codes. Many members hand straight on to JsonHelp,
 * DB_Helper, DateHelp or StringHelp, and the rest do their work inline. Toasts and the soft
 * keyboard are posted to the main looper, so callers may be on any thread. NetWork and WebService
 * are instance methods, so callers need an instance; every other public member is static. MD5
 * supplies ImageFromFileCache's file names, and SaveBitmapToSD, StartImageAction and
 * saveCropAvator make up the crop round trip.
 */
package Common;

import DB.DB_Helper;
import Tools.DateHelp;
import Tools.JsonHelp;
import Tools.StringHelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import synorel.com.tenant.App;

/**
 * The older helper class that most screens call. Where a Tools class does the same work, the
 * member here hands on to it.
 */
public class Tools_2 {

    /**
     * Toasts are posted to the main thread, since a few callers run on worker threads.
     */
    public static void Toast_S(Context ctx, String msg) {
        Toast(ctx, msg, Toast.LENGTH_SHORT);
    }

    public static void Toast_L(Context ctx, String msg) {
        Toast(ctx, msg, Toast.LENGTH_LONG);
    }

    private static void Toast(final Context ctx, final String msg, final int duration) {
        // Each call makes a new Handler on the main looper, and the Runnable captures ctx and msg,
        // so the toast appears after this method returns, even on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, duration).show();
            }
        });
    }

    public static String Json(String json, String key) {
        return JsonHelp.Json(json, key);
    }

    public static List<JSONObject> JsonArray(String json) {
        return JsonHelp.JsonArray(json);
    }

    public boolean NetWork() {
        // Takes the application context from App, so callers without a Context of their own can
        // still check.
        return NetWork(App.getAppContext());
    }

    public boolean NetWork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the absence of an active network both count as offline; a network
        // that exists but is not yet connected also gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Integer getIntegerCursor(Cursor c, String column) {
        return DB_Helper.getIntegerCursor(c, column);
    }

    public static String getStringCursor(Cursor c, String column) {
        return DB_Helper.getStringCursor(c, column);
    }

    /**
     * The picture, voice and video columns are written as text, so they are read back as text.
     */
    public static String getBlobCursor(Cursor c, String column) {
        return DB_Helper.getStringCursor(c, column);
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean IsMobilePhoneNumber(String s) {
        // A 1, then a digit from 3 to 9, then nine more digits: 13812345678 passes, while
        // 12812345678 fails on its second digit. Null gives false instead of throwing.
        return s != null && Pattern.matches("^1[3-9]\\d{9}$", s);
    }

    public static boolean isEmail(String s) {
        return s != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s);
    }

    /**
     * Brings the soft keyboard up once the screen has laid out its field.
     */
    public static void softkey(final Context ctx) {
        // The 300 ms delay gives the field time to take focus. toggleSoftInput toggles rather than
        // forces, so the result depends on whether the keyboard is already showing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);
    }

    public static int dipTopx(Context ctx, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 is 5.0, so the result is 5.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Date PraseDate(String s, String pattern) {
        return DateHelp.PraseDate(s, pattern);
    }

    public static String getStringDate(Date d, String pattern) {
        return DateHelp.getStringDate(d, pattern);
    }

    /**
     * A new bitmap with the corners rounded; null gives null.
     */
    public static Bitmap ToRoundCorner(Bitmap b, int radius) {
        if (b == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());
        // A transparent canvas, then an opaque rounded rectangle, then the source drawn with
        // SRC_IN. The source survives only where the rectangle covered, so this order of draws is
        // what forms the mask.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(b, rect, rect, paint);
        return output;
    }

    /**
     * Rounded as far as the shorter side allows.
     */
    public static Bitmap ToRoundCorner(Bitmap b) {
        // The radius is half the shorter side. A 200x120 bitmap gets a radius of 60, so a square
        // bitmap comes out as a circle.
        return b == null ? null : ToRoundCorner(b, Math.min(b.getWidth(), b.getHeight()) / 2);
    }

    /**
     * The synchronous SOAP call of the services: every parameter goes as text, and the reply's
     * result comes back.
     */
    public Object WebService(String url, String wsMethod, HashMap<String, Object> params) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", wsMethod);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Every value goes through toString, so each value must be non-null.
            request.addProperty(entry.getKey(), entry.getValue().toString());
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // The SOAPAction is the namespace followed by the method name, the same pair that names
        // the request element. The call blocks until the reply arrives, so it has to run off the
        // main thread.
        new HttpTransportSE(url).call("http://tempuri.org/" + wsMethod, envelope);
        return envelope.getResponse();
    }

    public static Bitmap zoomBitmap(Bitmap b, int width, int height) {
        // Stretches the bitmap to exactly width by height, with filtering on, and does not keep
        // the aspect ratio.
        return Bitmap.createScaledBitmap(b, width, height, true);
    }

    /**
     * Lower-case 32-digit hex MD5 of s.
     */
    public static String MD5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // x & 0xff turns the signed byte into 0..255, so -1 prints as ff. %02x pads each
                // byte to two digits, so 16 bytes always give 32 characters.
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes the bitmap as a JPEG on the SD card, for the crop screen to read.
     */
    public static Uri SaveBitmapToSD(Bitmap b) {
        // The file name never changes, so each call overwrites the picture the last call saved.
        File file = new File(Environment.getExternalStorageDirectory(), "crop_img.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            // Any failure while opening or writing the file gives null instead of a Uri.
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the system crop screen on uri; its result comes back under requestCode.
     */
    public static void StartImageAction(Uri uri, int outputX, int outputY, int requestCode, boolean returnData, Activity act) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect of 1 to 1 forces a square crop. With returnData true, the cropped bitmap comes
        // back in the result Intent, where saveCropAvator reads it.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", returnData);
        act.startActivityForResult(intent, requestCode);
    }

    public static byte[] getImageFromURL(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 20-second limits on connecting and on each read. An HTTP error status makes
        // getInputStream throw, so the caller gets an exception rather than an error body.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies 4 KB at a time until the end of the stream, keeping the whole body in memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            conn.disconnect();
        }
    }

    public static String DoubleFormat(double v, String pattern) {
        return StringHelp.DoubleFormat(v, pattern);
    }

    /**
     * The length of a chat text, a character outside ASCII counting 2.
     */
    public static int StrLength(String s) {
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            // Counts by UTF-16 char: "ab" gives 2 and two Chinese characters give 4. A character
            // outside the BMP is a surrogate pair, so it counts 4.
            length += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }

    public static Bitmap CreateQRCode(String text) {
        try {
            // Asks for 300 by 300, and the bitmap then takes the matrix's own size. Each matrix
            // cell becomes one black or white pixel, and any failure in encoding gives null.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The cropped picture that the crop screen returns in its "data" extra.
     */
    public static Bitmap saveCropAvator(Intent data) {
        // No extras gives null. The cast relies on the crop screen having put a Bitmap under
        // "data".
        return data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
    }
}
