// Stand-in for the outside file-size formatter: a byte count as a readable size.
package com.android.iac.util.file;

import java.util.Locale;

public class Formater {

    private static final String[] UNITS = { "KB", "MB", "GB" };

    /**
     * 500 -> "500 B", 1536 -> "1.5 KB", larger sizes in MB or GB with one decimal.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
