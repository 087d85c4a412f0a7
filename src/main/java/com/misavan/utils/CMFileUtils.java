/*
 * Formats a byte count as text with a unit from B to GB.
 */
package com.misavan.utils;

import java.text.DecimalFormat;

public class CMFileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * A readable size: 512 gives "512B", 1536 gives "1.5KB".
     */
    public static String formatFileSize(long size) {
        double value = size;
        int unit = 0;
        // The loop stops at GB, so 2^40 bytes gives "1024GB", and a negative size never divides
        // and stays in B.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + UNITS[unit];
    }
}
