package com.talsalio.h5lib.util;

import java.util.Locale;

public class SizeUtils {
    /**
     * Bytes as text: 512 gives "512B", 1536 gives "1.50KB", then MB and GB.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
