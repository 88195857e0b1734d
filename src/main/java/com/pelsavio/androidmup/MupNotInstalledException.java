/*
 * Thrown by MupAgent requests when the launcher package is not installed or init has not named it.
 */
package com.pelsavio.androidmup;

public class MupNotInstalledException extends Exception {

    private static final long serialVersionUID = 1L;
}
