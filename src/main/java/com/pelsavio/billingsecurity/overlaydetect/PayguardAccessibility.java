/*
 * Adapts the base accessibility handler so that overlay detection receives its events. The
 * constructor adds event types, flags and the unknown and unsafe package sets to the service info,
 * builds one OverlayDetectionEngine, and then publishes itself through a static weak reference
 * that the engine's static reload methods use to re-register packages. needToHandleEvent filters
 * each event before onAccessibilityEvent passes it to the engine, and onDestroy releases the
 * engine and drops the reference.
 */
package com.pelsavio.billingsecurity.overlaydetect;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.wtp.browseroper.AccessibilityEventHandler;
import com.pelsavio.tmmssuite.wtp.browseroper.BaseAccessibility;

import java.lang.ref.WeakReference;

/**
 * Custom version of PayGuard wrapper for the Accessibility Service API
 */
public class PayguardAccessibility extends BaseAccessibility implements AccessibilityEventHandler {
    private static final String TAG = "PayguardAccessibility";

    // Event types that are passed on to the detection engine
    private static int DEFAULT_EVENTS = AccessibilityEvent.TYPE_VIEW_CLICKED
            | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
            | AccessibilityEvent.TYPE_WINDOWS_CHANGED;
    // SDK level passed to the base handler
    public static final int WORK_ON_SDK = 16;
    /**
     * Weak, so getInstance can hand out the live handler without keeping it reachable; onDestroy
     * also clears it explicitly.
     */
    private static WeakReference<PayguardAccessibility> sInstance;
    private Context mContext;
    private OverlayDetectionEngine mDetectionEngine;

    public PayguardAccessibility(AccessibilityService svc, AccessibilityServiceInfo info) {
        super(svc, WORK_ON_SDK);

        Logger.info(TAG, "PayguardAccessibility create");
        mContext = m_Service.getApplicationContext();
        setServiceConfig(info);

        InitializeDetectionEngine();

        // Set only after the engine is built, so the package refreshes triggered by the engine's
        // constructor see the previous instance or none.
        sInstance = new WeakReference<PayguardAccessibility>(this);
    }

    /**
     * Builds the engine at most once; if construction or register throws, the error is logged and
     * mDetectionEngine stays null.
     */
    private void InitializeDetectionEngine() {
        if (mDetectionEngine == null) {
            try {
                mDetectionEngine = new OverlayDetectionEngine(mContext);
                mDetectionEngine.register();
            } catch (Exception e) {
                Log.e(TAG, "Failed to init detection engine", e);
            }
        }
    }

    public static PayguardAccessibility getInstance() {
        // Returns null both when no instance was ever published and when the referent has been
        // cleared.
        return (sInstance != null && sInstance.get() != null) ? sInstance.get() : null;
    }

    @Override
    public boolean needToHandleEvent(AccessibilityEvent e) {
        boolean result = false;
        if (super.needToHandleEvent(e)) {
            int eventType = e.getEventType();
            // String concatenation turns a null package name into the text "null", which
            // shouldHandlePackage then checks against its sets like any other name.
            String packageName = "" + e.getPackageName();
            // Matches when the event type shares any bit with the mask, for example
            // TYPE_WINDOW_STATE_CHANGED.
            if ((eventType & DEFAULT_EVENTS) != 0) {
                // With an expired license the engine is never consulted and the result stays
                // false.
                if (!LicenseManager.isExpired(mContext.getApplicationContext())) {
                    // Besides deciding, shouldHandlePackage stores the current foreground package
                    // in the engine for the worker task to use.
                    result = mDetectionEngine.shouldHandlePackage(packageName);
                }
            }
        }
        return result;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
            String eventText = "" + AccessibilityEvent.eventTypeToString(event.getEventType());
            String packageName = "" + event.getPackageName();
            Logger.warn(TAG, "Received: " + packageName + ", " + eventText);
            mDetectionEngine.handleAccessibilityEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDetectionEngine.release();
        if (sInstance != null) {
            sInstance.clear();
            sInstance = null;
        }
    }

    public void setServiceConfig(AccessibilityServiceInfo info) {
        Logger.info(TAG, "PayguardAccessibility setServiceConfig");
        // Add the event types, feedback type and flags this handler needs
        // Note: events are filtered from the actual Accessibility Service automatically
        //     using these filters. But we filter inside the custom handler for convenience.
        info.eventTypes |= DEFAULT_EVENTS;
        int flag_feedback_generic = 0x10;
        // OR-ing keeps the feedback types and flags already present in info.
        info.feedbackType |= flag_feedback_generic;
        int flag_include_not_important_views = 0x00000002;
        info.flags |= flag_include_not_important_views;

        // Equals the 32 that the engine's refreshServiceRegistration passes when unregistering and
        // re-registering, so both paths address the same package group.
        int package_flag = 0x00000020;
        // Register unknown application packages
        preparePackage(OverlayDetectionEngine.unknownPackages, package_flag, info);
        // Register unsafe application packages
        preparePackage(OverlayDetectionEngine.unsafePackages, package_flag, info);
    }
}
