/*
 * Turns a byte count into a two-decimal value and a unit from B to TB.
 */
package app.notify;

import java.util.Locale;

public class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * 4194304 gives "4.00 MB".
     */
    public static String format(long size) {
        String[] parts = formatParts(size);
        return parts[0] + " " + parts[1];
    }

    /**
     * 4194304 gives {"4.00", "MB"}.
     */
    public static String[] formatParts(long size) {
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB: 1536 gives 1.50 KB,
        // while 2^50 stays 1024.00 TB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        return new String[]{String.format(Locale.US, "%.2f", value), UNITS[unit]};
    }
}
