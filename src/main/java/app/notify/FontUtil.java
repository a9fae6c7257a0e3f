/*
 * Hands out the platform's default bold and regular typefaces for text styling.
 */
package app.notify;

import android.graphics.Typeface;

public class FontUtil {

    public static Typeface getBoldTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getRegularTypeface() {
        return Typeface.DEFAULT;
    }
}
