package com.pelsavio.socialprivacyscanner.inter;

/**
 * A screen that may handle the back key itself: onBackPressed returns true when it did.
 */
public interface BackListener {
    boolean onBackPressed();
}
