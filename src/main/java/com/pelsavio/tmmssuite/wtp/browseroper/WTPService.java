/*
 * Runs as the app's accessibility service. Once connected, it builds a list of event handlers that
 * share one AccessibilityServiceInfo, applies that info, and starts a three-thread pool. Each
 * incoming event passes a few guards and is then copied to every handler whose needToHandleEvent
 * accepts it, running on the pool. Connection and destruction update a static running flag and
 * send a package-scoped status broadcast, which registerStatusReceiver lets components listen for.
 */
package com.pelsavio.tmmssuite.wtp.browseroper;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.browseroper.b.BrowserHistoryChecker;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(16)
public class WTPService extends AccessibilityService {

	/**
	 * Created in onServiceConnected and set to null in onDestroy. It stays null on unsupported
	 * platforms, where the isSupported guard in onAccessibilityEvent prevents iteration.
	 */
	private List<AccessibilityEventHandler> handlers;
	/**
	 * Static so isServiceRunning can read it without an instance; true only from the end of a
	 * successful onServiceConnected until onDestroy.
	 */
	private static boolean serviceRunning = false;

	private ExecutorService eventExecutor;

	/**
	 * The category is the app's package name, the same one sendStatusBroadcast adds, so this
	 * receiver only matches status broadcasts carrying it. Unregister with
	 * unregisterStatusReceiver on the same context.
	 */
	public static void registerStatusReceiver(Context appContext, BroadcastReceiver receiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_ACCESSIBILITY_STATUS_CHANGED");
		intentFilter.addCategory(appContext.getPackageName());
		appContext.registerReceiver(receiver, intentFilter);
	}

	public static void unregisterStatusReceiver(Context appContext, BroadcastReceiver receiver) {
		appContext.unregisterReceiver(receiver);
	}

	private void sendStatusBroadcast(Context appContext, boolean enabled) {
		Intent intent = new Intent("ACTION_ACCESSIBILITY_STATUS_CHANGED");
		intent.addCategory(appContext.getPackageName());
		intent.putExtra("EXTRA_STATUS", enabled);

		appContext.sendBroadcast(intent);
	}

	public static boolean isServiceRunning() {
		return serviceRunning;
	}

	/**
	 * JELLY_BEAN is API 16, so the min is 16 and this requires API level 16 or higher.
	 */
	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Math.min(
				16,
				Build.VERSION_CODES.JELLY_BEAN);
	}

	@TargetApi(16)
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();

		if (!isSupported()) {
			Logger.error("WTPService", "onServiceConnected, not supported");
			return;
		}
		Logger.info("WTPService", "onServiceConnected");

		// The same info object goes to every handler constructor and is applied by setServiceInfo
		// only after all handlers are built, so anything a handler sets on it takes effect.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();

		handlers = new ArrayList<AccessibilityEventHandler>();
		handlers.add(new BrowserEventHandlerC(this, info));

		handlers.add(new IMAccessibility(this, info));
		handlers.add(new ImBlockAccessibilityService(this, info));
		handlers.add(new GooglePlayAccessibility(this, info));
		handlers.add(new ForceStopAccessibility(this, info));

		// Loaded by class name with an (AccessibilityService, AccessibilityServiceInfo)
		// constructor. If the class is absent or construction fails, the error is logged and the
		// service runs with the other handlers.
		try {			
			Class<?> payguardAccessibility = Class.forName("com.pelsavio.billingsecurity.overlaydetect.PayguardAccessibility");
			Constructor<?> constructor = payguardAccessibility.getDeclaredConstructor(new Class[]{AccessibilityService.class, AccessibilityServiceInfo.class});
			AccessibilityEventHandler handler = (AccessibilityEventHandler) constructor.newInstance(this, info);
			handlers.add(handler);
		} catch (Exception e) {
			Logger.error("WTPService", "get PayguardAccessibility instance error");
			e.printStackTrace();
		}

		setServiceInfo(info);
		eventExecutor = Executors.newFixedThreadPool(3);

		sendStatusBroadcast(this, true);

		serviceRunning = true;
	}

	@Override
	public void onInterrupt() {
	}

	@TargetApi(16)
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (!isSupported())
			return;

		if (event == null)
			return;

		if (BrowserHistoryChecker.getInstance() == null) {
			return;
		}

		if (TextUtils.isEmpty(event.getPackageName()))
			return;

		// Runs on the calling thread before any handler is queued, so it records every event that
		// passed the guards, whether or not a handler accepts it.
		BaseAccessibility.setLastPackage(event);

		for (AccessibilityEventHandler handler : handlers) {
			if (handler.needToHandleEvent(event)) {
				dispatchEvent(handler, event);
			}
		}
	}

	/**
	 * The system may reuse the passed event after onAccessibilityEvent returns, so each handler
	 * gets its own copy from obtain. With three threads, handlers for the same or successive
	 * events can run concurrently and in any order. An exception from a handler is printed and
	 * does not stop the pool.
	 */
	private void dispatchEvent(final AccessibilityEventHandler handler,
			AccessibilityEvent sourceEvent) {
		final AccessibilityEvent event = AccessibilityEvent
				.obtain(sourceEvent);

		eventExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					handler.onAccessibilityEvent(event);
					event.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		Logger.info("WTPService", "onDestroy");
		serviceRunning = false;
		sendStatusBroadcast(this, false);
		if (handlers != null) {
			for (AccessibilityEventHandler handler : handlers) {
				handler.onDestroy();
			}
			handlers.clear();
			handlers = null;
		}

		if (eventExecutor != null) {
			try {
				eventExecutor.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
			eventExecutor = null;
		}
		
		BaseAccessibility.clearRegisteredPkgMap();
	}

	/**
	 * Returns true only if the global accessibility switch reads 1 and the enabled-services list
	 * contains this service's component name. A missing setting leaves the switch at 0 and yields
	 * false. The app context must be available under AppKeys.appContextKey.
	 */
	public static boolean isAccessibilityEnabled() {
		Context context = ActionRunner
				.<Context> getValue(AppKeys.appContextKey);
		String service = context.getPackageName() + "/" + WTPService.class.getCanonicalName();

		int accessibilityEnabled = 0;
		try {
			accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
					android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
			Logger.verbose("WTPService","accessibilityEnabled = " + accessibilityEnabled);
		} catch (Settings.SettingNotFoundException e) {
			Logger.warn("WTPService", "Error finding setting, default accessibility to not found: " + e.getMessage());
		}
		// The setting is a colon-separated list. For example,
		// "a/A:pkg/com.pelsavio.tmmssuite.wtp.browseroper.WTPService" splits into two entries, and
		// for package "pkg" the second one matches, ignoring case.
		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

		if (accessibilityEnabled == 1) {
			Logger.verbose("WTPService", "***ACCESSIBILITY IS ENABLED*** -----------------");
			String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				mStringColonSplitter.setString(settingValue);
				while (mStringColonSplitter.hasNext()) {
					String accessibilityService = mStringColonSplitter.next();

					Logger.verbose("WTPService","-------------- > accessibilityService :: " + accessibilityService + " " + service);
					if (accessibilityService.equalsIgnoreCase(service)) {
						Logger.verbose("WTPService","We've found the correct setting - accessibility is switched on!");
						return true;
					}
				}
			}
		} else {
			Logger.verbose("WTPService", "***ACCESSIBILITY IS DISABLED***");
		}
		return false;
	}
}
