package Tools;

import java.text.DecimalFormat;

public class StringHelp {

    /**
     * Formats with the given DecimalFormat pattern, e.g. 12.5 with "0.00" gives "12.50".
     */
    public static String DoubleFormat(double value, String pattern) {
        return new DecimalFormat(pattern).format(value);
    }

    /**
     * True for null and ""; a string of spaces counts as not empty.
     */
    public static boolean IsNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
