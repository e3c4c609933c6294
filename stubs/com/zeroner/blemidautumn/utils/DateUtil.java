// Stand-in for the band vendor's SDK (not served): date text.
package com.zeroner.blemidautumn.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Today as yyyyMMdd. */
    public String getSyyyyMMddDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
