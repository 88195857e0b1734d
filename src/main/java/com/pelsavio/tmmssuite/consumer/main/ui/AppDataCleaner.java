/*
 * Clears this app's user data on a background thread, optionally after a wait toast and a short
 * pause. Before the pause it restarts a watchdog aimed at the Login screen on older platforms. It
 * then deactivates the app's device-admin component. Last, it reflectively calls ActivityManager's
 * hidden clearApplicationUserData(String, IPackageDataObserver) for its own package with a
 * do-nothing observer. Every failure is printed and swallowed, so callers get no result or error
 * back.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.featurelocker.receiver.TMMSDeviceAdminReceiver;
import com.pelsavio.watchdog.WatchDogManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AppDataCleaner {
	/**
	 * Returns at once; all work runs on a new thread. With waitForExit false there is no toast, no
	 * watchdog restart and no pause, so the admin removal and data clear start straight away.
	 */
	public static void clearAppData(final Context context, final boolean waitForExit) {
		if (waitForExit) {
			// The toast is shown here on the calling thread, before the worker starts, so callers
			// should invoke this from a thread that can show toasts.
			Toast.makeText(context, R.string.wait, Toast.LENGTH_LONG).show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForExit) {
                    // Only below Lollipop is the watchdog killed and started again, with Login as
                    // its target; newer platforms skip this step.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        WatchDogManager.killWatchDog(context);
                        WatchDogManager.startWatchDog(context, true, Login.class.getName());
                    }

					// Gives the toast and the restarted watchdog 600 ms before the destructive
					// steps begin; an interrupt only cuts the pause short.
					try {
						Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
                // Wrapped in its own try so a failure to deactivate the admin still lets the data
                // clear run.
                try {
                    DevicePolicyManager devicePolicyManager =
                            (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName componentName =
                            new ComponentName(context, TMMSDeviceAdminReceiver.class);
                    devicePolicyManager.removeActiveAdmin(componentName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
				// Clear this app's user data through the hidden ActivityManager method.
				try {
					ActivityManager am =
							(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					Object activityManager = am;
					Method clearApplicationUserData = null;
					Class packageDataObserver;

					// Throws ClassNotFoundException, caught below, where the hidden observer
					// interface is absent.
					packageDataObserver = Class.forName("android.content.pm.IPackageDataObserver");

					// Looks the method up on the runtime class of the ActivityManager, with the
					// exact (String, observer) signature; a platform without it throws
					// NoSuchMethodException and nothing is cleared.
					clearApplicationUserData =
							activityManager.getClass().getMethod("clearApplicationUserData",
									new Class[] { String.class, packageDataObserver });
					// Every call on the proxy observer, including any completion callback, returns
					// null, so the result of the clear is never seen here.
					InvocationHandler handler = new InvocationHandler() {

						@Override
						public Object invoke(Object proxy, Method method, Object[] args)
								throws Throwable {
							return null;
						}
					};

					// Builds a dynamic proxy implementing the hidden interface, because that
					// interface cannot be implemented directly from app code.
					Object realObserver = Proxy.newProxyInstance(
							packageDataObserver.getClassLoader(),
							new Class[] { packageDataObserver },
							handler);

					// Clearing the app's own data also ends its process, which is why all other
					// steps come before this call.
					clearApplicationUserData.invoke(activityManager, context.getPackageName(),
							realObserver);

				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
