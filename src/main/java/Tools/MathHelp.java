package Tools;

import java.math.BigDecimal;

public class MathHelp {

    /**
     * Plain decimal text that Double.parseDouble and SQLite's sum read back, e.g. 12.5 gives
     * "12.5": no grouping and no locale comma.
     */
    public static String getDoubleStr(double v) {
        return BigDecimal.valueOf(v).toPlainString();
    }

    /**
     * v1 / v2 rounded half up to scale decimals.
     */
    public static double divide(double v1, double v2, int scale) {
        // A v2 of zero throws ArithmeticException. For example, 10, 3 and 2 give 3.33.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
