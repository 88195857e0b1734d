package com.pelsavio.tmmssuite.broadcast;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * From Android 8 the implicit broadcasts below no longer reach receivers declared in the manifest:
 * each of the app's receivers declared for them is registered at run time instead, for as long as
 * the caller keeps them.
 */
public class ReceiverRegistrar {

    public interface Listener {
        void onError(Throwable ex);

        void onRegistered(List<BroadcastReceiver> receivers);
    }

    private static final String[] ACTIONS = {
            ConnectivityManager.CONNECTIVITY_ACTION,
            Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_REPLACED,
            Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_UNMOUNTED,
            Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED,
            "android.net.wifi.STATE_CHANGE", "android.net.wifi.WIFI_STATE_CHANGED"};

    /**
     * The data scheme an action's broadcasts carry, or null.
     */
    private static String schemeOf(String action) {
        if (action.startsWith("android.intent.action.PACKAGE_")) {
            return "package";
        }
        return action.startsWith("android.intent.action.MEDIA_") ? "file" : null;
    }

    /**
     * Receivers run on the main thread when handler is null; the listener gets the registered
     * receivers, or the error that stopped the registration.
     */
    public static void register(Application app, Listener listener, Handler handler) {
        List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
        try {
            Map<String, IntentFilter> filters = new LinkedHashMap<String, IntentFilter>();
            for (String action : ACTIONS) {
                String scheme = schemeOf(action);
                Intent intent = new Intent(action).setPackage(app.getPackageName());
                if (scheme != null) {
                    intent.setData(Uri.parse(scheme + ":" + app.getPackageName()));
                }
                for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                    String key = info.activityInfo.name + "|" + scheme;
                    IntentFilter filter = filters.get(key);
                    if (filter == null) {
                        filter = new IntentFilter();
                        if (scheme != null) {
                            filter.addDataScheme(scheme);
                        }
                        filters.put(key, filter);
                    }
                    filter.addAction(action);
                }
            }
            for (Map.Entry<String, IntentFilter> entry : filters.entrySet()) {
                String className = entry.getKey().substring(0, entry.getKey().indexOf('|'));
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(className).newInstance();
                app.registerReceiver(receiver, entry.getValue(), null, handler);
                receivers.add(receiver);
            }
        } catch (Exception ex) {
            unregister(app, receivers);
            listener.onError(ex);
            return;
        }
        listener.onRegistered(receivers);
    }

    public static void unregister(Context context, List<BroadcastReceiver> receivers) {
        for (BroadcastReceiver receiver : receivers) {
            context.unregisterReceiver(receiver);
        }
        receivers.clear();
    }
}
