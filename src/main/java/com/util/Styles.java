package com.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Text styles shared by the app's dialogs.
 */
public class Styles {

    /**
     * The app's prime colour (R.color.PrimeColor), here as a value so the text can be styled
     * without a Context.
     */
    private static final int DIALOG_BUTTON_COLOR = 0xFF1E6FB8;

    /**
     * The button text in bold and in the prime colour, the same on every dialog theme.
     */
    public static CharSequence getStyledDialogButtonText(CharSequence text) {
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new ForegroundColorSpan(DIALOG_BUTTON_COLOR), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }
}
