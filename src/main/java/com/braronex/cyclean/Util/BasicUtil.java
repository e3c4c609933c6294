package com.braronex.cyclean.Util;

import java.text.DecimalFormat;

public class BasicUtil {

    /** A whole number with thousands separators: "12345" gives "12,345". */
    public static String moneyFormatToWon(String number) {
        return new DecimalFormat("#,##0").format(Long.parseLong(number));
    }
}
