package com.pelsavio.tmmssuite.uninstallprotection;

/**
 * The screen that wraps a system uninstall attempt while its password is checked (uninstall mode
 * 2 of PasswordCheckActivity). No caller opens the check in that mode, so there is never one to
 * finish.
 */
public class UninstallCheckWrapper {
    public static void finishCurrent() {
    }
}
