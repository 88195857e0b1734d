package com.pelsavio.socialprivacyscanner.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Text helpers of the privacy scanner screens. Roboto is the platform's sans-serif family.
 */
public class StringUtil {

    public static boolean isNotBlank(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static Typeface getRobotoRegularFont(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getRobotoLightFont(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
