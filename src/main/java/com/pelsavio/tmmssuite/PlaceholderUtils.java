/*
 * Two static hooks with empty bodies, so calling them has no effect.
 */
package com.pelsavio.tmmssuite;

import android.content.Context;

public class PlaceholderUtils {
    // No-op.
    public static void configure(boolean noop) {
    }

    // No-op.
    public static void initContext(final Context context) {
    }
}
