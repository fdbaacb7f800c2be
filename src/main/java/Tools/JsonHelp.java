package Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's JSON replies. Neither method throws: a missing key or bad text gives "" or an
 * empty list, which the callers compare and count directly.
 */
public class JsonHelp {

    /**
     * The value of key as text: numbers as their digits, nested objects and arrays as JSON text.
     */
    public static String Json(String json, String key) {
        try {
            // A missing key, a null value or a reply that is not an object throws here and gives
            // "".
            return new JSONObject(json).getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    public static List<JSONObject> JsonArray(String json) {
        List<JSONObject> lst = new ArrayList<JSONObject>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object stops the loop, but the objects read before it
                // are still returned.
                lst.add(array.getJSONObject(i));
            }
        } catch (Exception e) {
            return lst;
        }
        return lst;
    }
}
