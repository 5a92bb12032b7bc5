/*
 * Parses an HTML string into a styled Spanned, choosing the Html.fromHtml overload that the
 * running Android version supports.
 */
package com.bellatia.libjee.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class BDHtml {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(final String source) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Html.fromHtml(source);
        } else {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
    }
}
