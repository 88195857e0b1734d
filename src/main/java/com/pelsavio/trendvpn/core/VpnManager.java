package com.pelsavio.trendvpn.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Front of the Content Shield VPN: asks for the user's VPN consent, then starts or stops
 * ContentShieldService, and holds the settings the service and its native engine read.
 */
public final class VpnManager {
    public static final int STATUS_STOP = 0;
    public static final int STATUS_PRE_START = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_START_FAIL = 3;

    public static final int PROTOCOL_TCP = 6;

    public static boolean CHECK_TCP_ONLY = false;
    public static int LOG_LEVEL = 0;
    public static String BLOCK_SERVER = "";
    public static final SparseIntArray BLOCK_REDIRECT_PORTS = new SparseIntArray();
    public static int BLOCK_REDIRECT_PORT_DEFAULT = 80;

    private VpnManager() {
    }

    /** Loads the packet engine (libtrendvpn) behind ContentShieldService's jni_start/jni_stop. */
    public static void init() {
        System.loadLibrary("trendvpn");
        CHECK_TCP_ONLY = false;
        BLOCK_REDIRECT_PORTS.clear();
        BLOCK_REDIRECT_PORT_DEFAULT = 80;
    }

    public static void setCheckTcpOnly(boolean tcpOnly) {
        CHECK_TCP_ONLY = tcpOnly;
    }

    public static void setBlockPortRedirectDefault(int port) {
        BLOCK_REDIRECT_PORT_DEFAULT = port;
    }

    public static void setBlockPortRedirect(int port, int redirectPort) {
        BLOCK_REDIRECT_PORTS.put(port, redirectPort);
    }

    public static boolean isHttp(int port) {
        return port == 80 || port == 8080;
    }

    /**
     * Asks for VPN consent; the answer comes back to the activity's onActivityResult with
     * requestCode. When consent was given before, the service starts at once.
     */
    public static void start(Activity activity, int requestCode, String sessionName, ArrayList<String> apps,
                             ArrayList<String> dns, boolean allow) {
        Intent consent = VpnService.prepare(activity);
        if (consent != null) {
            activity.startActivityForResult(consent, requestCode);
        } else {
            onVpnDataCallback(activity, sessionName, apps, dns, allow, true);
        }
    }

    public static void onVpnDataCallback(Activity activity, String sessionName, List<String> apps,
                                         List<String> dns, boolean allow, boolean async) {
        Intent intent = new Intent(activity, ContentShieldService.class);
        intent.putExtra(ContentShieldService.Companion.getExtraAction(), ContentShieldService.ServiceAction.ACTION_START.ordinal());
        intent.putExtra(ContentShieldService.Companion.getExtraSessionName(), sessionName);
        intent.putExtra(ContentShieldService.Companion.getExtraPackageName(), activity.getPackageName());
        intent.putExtra(ContentShieldService.Companion.getExtraActivityName(), activity.getClass().getName());
        intent.putStringArrayListExtra(ContentShieldService.Companion.getExtraApps(), apps == null ? null : new ArrayList<String>(apps));
        intent.putStringArrayListExtra(ContentShieldService.Companion.getExtraDns(), dns == null ? null : new ArrayList<String>(dns));
        intent.putExtra(ContentShieldService.Companion.getExtraAllowApp(), allow);
        intent.putExtra(ContentShieldService.Companion.getExtraAsync(), async);
        activity.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, ContentShieldService.class);
        intent.putExtra(ContentShieldService.Companion.getExtraAction(), ContentShieldService.ServiceAction.ACTION_STOP.ordinal());
        context.startService(intent);
    }
}
