/*
 * Joins path segments into one path string by nesting java.io.File objects. It skips null or empty
 * segments after the first, and returns null when the array is null, the first segment is empty,
 * or building fails.
 */
package com.pelsavio.socialprivacyscanner.util;

import android.text.TextUtils;

import java.io.File;

public class FilePath {
    public static String combine(String... input) {
        if (input == null) {
            return null;
        }

        if (TextUtils.isEmpty(input[0])) {
            return null;
        }

        String ret;
        try {
            File dir = new File(input[0]);

            // Each non-empty segment is appended as a child, so ("a", "", "b") gives "a/b".
            for (int i = 1; i < input.length; i++) {
                if (!TextUtils.isEmpty(input[i])) {
                    dir = new File(dir, input[i]);
                }
            }

            ret = dir.getPath();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return ret;
    }
}
