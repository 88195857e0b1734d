/*
 * Stand-in for an outside library known only by its obfuscated name, initialised once in the Application's
 * onCreate (see README). Nothing needs initialising here.
 */
package com.a.a;

import android.content.Context;

public class a_2 {
    public static void a(Context context) {
    }
}
