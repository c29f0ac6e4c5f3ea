package com.ralbedor.burgerking.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;

/**
 * Html helpers that pick the API matching the running Android version.
 */
public class AUtils {

    /**
     * HTML text from the server as styled text; null gives empty text.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) {
            return new SpannedString("");
        }
        // FROM_HTML_MODE_LEGACY keeps the output of the older one-argument method on API 24 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
