package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * Text with smileys for display. The app packs no smiley pictures, so the text is shown as it is
 * written (emoji characters draw themselves at the text's size).
 */
public class SmileUtils {

    public static Spannable getSmiledTextByIconSize(Context context, CharSequence text, int iconSizeDp) {
        return new SpannableString(text == null ? "" : text);
    }
}
