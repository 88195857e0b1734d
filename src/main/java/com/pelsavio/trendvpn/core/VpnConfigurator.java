/*
 * Fills a VpnService.Builder for the tunnel and returns the same object without establishing it.
 * It sets a fixed private IPv4 /32 address, a fixed IPv6 /128 when IPv6 is on, DNS servers,
 * default routes, the MTU, per-app allow or deny rules and an optional configure intent. The
 * addresses are static and shared through the singleton. getIpv4Dns exposes a second IPv4 address
 * that configure never adds to the builder.
 */
package com.pelsavio.trendvpn.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.trendvpn.util.NetworkUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;

import kotlin.text.StringsKt;

public final class VpnConfigurator {
    private static String ipv4Address = "10.1.10.1";
    private static String ipv4Dns = "10.1.10.2";
    private static String ipv6Address = "fd00:1:fd00:1:fd00:1:fd00:1";
    /**
     * This flag gates the IPv6 address and the IPv6 default route, and decides whether non-IPv4
     * system DNS servers are passed on.
     */
    private static boolean useIpv6 = true;

    public static final VpnConfigurator instance = new VpnConfigurator();

    private VpnConfigurator() {
    }

    public final VpnService.Builder configure(VpnService.Builder builder, Context context, String sessionName, String targetActivityName, List<String> dnsServers, int mtu, List<String> includedPackages, boolean isAllow) {
        if ((sessionName != null) && !StringsKt.isBlank(sessionName)) {
            builder.setSession(sessionName);
            Log.i(ContentShieldService.Companion.getTag(), "Session Name: " + sessionName);
        }
        builder.addAddress(ipv4Address, 32);

        if (VpnConfigurator.useIpv6)
            builder.addAddress(ipv6Address, 128);

        // Servers given by the caller are added as they are, with no IPv6 filter; only the
        // fallback to the device's current DNS servers skips non-IPv4 addresses when IPv6 is off.
        if ((dnsServers != null) && !dnsServers.isEmpty()) {
            for (String dnsServer : dnsServers) {
                Log.i(ContentShieldService.Companion.getTag(), "Add Configed Dns Server: " + dnsServer);
                builder.addDnsServer(dnsServer);
            }
        } else {
            for (InetAddress address : NetworkUtil.INSTANCE.getDnsServers(context)) {
                if (!VpnConfigurator.useIpv6 && !(address instanceof Inet4Address)) {
                    continue;
                }
                Log.i(ContentShieldService.Companion.getTag(), "Add Default Dns Server: " + address);
                builder.addDnsServer(address);
            }
        }
        // Prefix length 0 sends every IPv4 destination into the tunnel, and the IPv6 route below
        // does the same for IPv6.
        builder.addRoute("0.0.0.0", 0);
        if (useIpv6)
            builder.addRoute("0:0:0:0:0:0:0:0", 0);

        builder.setMtu(mtu);

        if ((includedPackages != null) && !includedPackages.isEmpty()) {
            for (String pkg : includedPackages) {
                // From API 21 the builder enforces the list itself, and isAllow picks allow or
                // deny for every package. A package that is not installed is logged and skipped
                // while the rest are still applied.
                if (Build.VERSION.SDK_INT >= 21) {
                    try {
                        if (isAllow)
                            builder.addAllowedApplication(pkg);
                        else
                            builder.addDisallowedApplication(pkg);
                    } catch (PackageManager.NameNotFoundException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Before API 21 isAllow is not consulted; only a positive uid is added to the
                    // service's shared uid set.
                    int uid = NetworkUtil.INSTANCE.getPackageUid(pkg, context);
                    if (uid > 0)
                        ContentShieldService.Companion.getSAppsUid().add(uid);
                }
                Log.d(ContentShieldService.Companion.getTag(), "Allow: " + isAllow + ", pkg: " + pkg);
            }
        }
        if (!TextUtils.isEmpty(targetActivityName)) {
            try {

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. If the
                // activity class cannot be loaded by name, the builder is left without a configure
                // intent.
                builder.setConfigureIntent(PendingIntent.getActivity(
                        context, 0, new Intent(context, Class.forName(targetActivityName)), PendingIntent.FLAG_UPDATE_CURRENT));
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        return builder;
    }

    public final String getIpv4Address() {
        return ipv4Address;
    }

    public final String getIpv4Dns() {
        return ipv4Dns;
    }
}
