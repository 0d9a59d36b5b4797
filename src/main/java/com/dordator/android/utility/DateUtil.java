package com.dordator.android.utility;

import java.util.Calendar;
import java.util.Date;

/**
 * Date comparisons in the device's time zone.
 */
public class DateUtil {

    /**
     * True when both dates fall on the same calendar day (same year and day of year).
     */
    public static boolean isSameDay(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return false;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
