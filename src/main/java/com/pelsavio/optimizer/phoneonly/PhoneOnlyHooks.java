package com.pelsavio.optimizer.phoneonly;

import android.content.Context;

/**
 * Hooks invoked when phone only mode is turned on or off.
 */
public class PhoneOnlyHooks {
    /**
     * Fully qualified name of this class.
     */
    public final static String CLASS_NAME = PhoneOnlyHooks.class.getName();

    /**
     * Called when phone only mode is turned on; does nothing.
     *
     * @param context current context
     */
	public static void applyPhoneOnly(Context context) {
		
    }

    /**
     * Called when phone only mode is turned off; does nothing.
     *
     * @param context current context
     */
	public static void restorePhoneOnly(Context context) {
		
    }
}
