/*
 * Holds a message and a pass flag for one Wi-Fi check, both set by the constructor and read back
 * through getters.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info;

public class WifiCheckResult {
    private String message;
    private boolean passed;

    public WifiCheckResult(String msg, boolean passed) {
        this.message = msg;
        this.passed = passed;
    }

    public boolean isPassed() {
        return passed;
    }

    public String getMessage() {
        return message;
    }
}
