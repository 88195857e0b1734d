/*
 * Holds the shared state of one overlay detection: whether an overlay was found, whether its
 * warning window is showing, and which package drew over which. Every accessor is synchronized on
 * the instance, so the engine's worker threads and the main-thread alert code each see whole
 * values, though a sequence of setter calls is not atomic as a group.
 */
package com.pelsavio.billingsecurity.overlaydetect;

public class OverlayDetectionState {
    /**
     * While true, the engine drops incoming accessibility events until reset clears it.
     */
    private boolean overlayDetected = false;
    private boolean alertShowing = false;
    private String basePackage = "";
    private String overlayPackage = "";
    private String overlayAppName = "";

    public synchronized void setBasePackage(String basePackage) {
        this.basePackage = basePackage;
    }

    public synchronized void setOverlayDetected(boolean overlayDetected) {
        this.overlayDetected = overlayDetected;
    }

    public synchronized boolean isOverlayDetected() {
        return overlayDetected;
    }

    public synchronized String getOverlayPackage() {
        return overlayPackage;
    }

    public synchronized void setOverlayAppName(String overlayAppName) {
        this.overlayAppName = overlayAppName;
    }

    public synchronized void setAlertShowing(boolean alertShowing) {
        this.alertShowing = alertShowing;
    }

    public synchronized String getOverlayAppName() {
        return overlayAppName;
    }

    public synchronized void setOverlayPackage(String overlayPackage) {
        this.overlayPackage = overlayPackage;
    }

    public synchronized boolean isAlertShowing() {
        return alertShowing;
    }

    /**
     * Clears the flags and package names; overlayAppName keeps its last value until
     * setOverlayAppName is called again.
     */
    public synchronized void reset() {
        this.basePackage = "";
        this.overlayDetected = false;
        this.alertShowing = false;
        this.overlayPackage = "";
    }
}
