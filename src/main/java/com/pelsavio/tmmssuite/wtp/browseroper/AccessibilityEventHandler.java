/*
 * Contract for one accessibility event consumer: decide whether to take an event, handle it, and
 * release resources at shutdown.
 */
package com.pelsavio.tmmssuite.wtp.browseroper;

import android.view.accessibility.AccessibilityEvent;

public interface AccessibilityEventHandler {
	void onAccessibilityEvent(AccessibilityEvent sourceEvent);
	boolean needToHandleEvent(AccessibilityEvent sourceEvent);
	void onDestroy();
}
