package Tools;

import DB.DB_Helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelp {

    /**
     * Parses s with the pattern; null or text that does not parse gives null.
     */
    public static Date PraseDate(String s, String pattern) {
        try {
            // A new SimpleDateFormat on each call, because shared instances are not thread-safe.
            return new SimpleDateFormat(pattern).parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStringDate(Date d, String pattern) {
        return DB_Helper.getStringDate(d, pattern);
    }

    /**
     * The weekday character (日, 一 ... 六) of a "yyyy-MM-dd" date; any time part after it is
     * ignored. Callers have already written "星期" before it.
     */
    public static String getWeek(String createTime) {
        Date d = PraseDate(createTime.split(" ")[0], "yyyy-MM-dd");
        if (d == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Sunday gives substring(0, 1),
        // "日".
        return "日一二三四五六".substring(c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.DAY_OF_WEEK));
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The current month, 1 to 12.
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * Minutes from b to a, positive when a is later.
     */
    public static double diffMinute(Date a, Date b) {
        // For example, a gap of 90 seconds gives 1.5; the result is fractional, not rounded.
        return (a.getTime() - b.getTime()) / 60000.0;
    }
}
