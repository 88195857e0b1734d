/*
 * Works out which DNS servers to use, reads Android system properties and looks up package UIDs.
 * getDnsServers starts from up to two servers stored in the default shared preferences. When fewer
 * than two are accepted, it adds the servers from getSystemDnsServers, dropping loopback and
 * wildcard addresses and, when ip6 is off, IPv6 ones. When LAN and hosts filtering are both on,
 * replaceLocalDns swaps any server on a local subnet for a fixed public one. getSystemProperty
 * tries the SystemProperties class by reflection and falls back to running getprop.
 */
package com.pelsavio.trendvpn.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.BigInteger
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

object NetworkUtil {

    private val TAG = "TrendVpn.Util"

    /**
     * Edits listDns in place: it first collects every listed server that shares a subnet with an
     * up, non-loopback interface, then swaps each one for a public server of the same family.
     */
    private fun replaceLocalDns(listDns: ArrayList<InetAddress>, ip6: Boolean) {
        val listResolved = ArrayList<InetAddress>() // replace local dns
        try {
            val netIFs = NetworkInterface.getNetworkInterfaces()
            if (netIFs != null) {
                while (netIFs.hasMoreElements()) {
                    val netIF = netIFs.nextElement()
                    if (netIF != null && netIF.isUp && !netIF.isLoopback) {
                        // Check sub addresses
                        val ifAddrs = netIF.interfaceAddresses
                        if (ifAddrs != null) {
                            for (ifAddr in ifAddrs) {
                                val ipAddr = ifAddr.address
                                // Sign flag 1 reads the bytes as an unsigned number, so addresses
                                // with a high first byte don't become negative.
                                val ipVal = BigInteger(1, ipAddr.address)
                                val prefix = ifAddr.networkPrefixLength
                                val ipMask = BigInteger
                                        .valueOf(-1)
                                        .shiftLeft(ipAddr.address.size * 8 - prefix)
                                for (replDns in listDns) {
                                    // Only addresses of the same length are compared: 4 bytes for
                                    // IPv4, 16 bytes for IPv6.
                                    if (ipAddr.address.size == replDns.address.size) {
                                        val r = BigInteger(1, replDns.address)
                                        if (ipVal.and(ipMask) == r.and(ipMask)) {
                                            // IP in same network
                                            Log.i(TAG, "Local DNS server " + ipAddr + "/" + prefix + ", dns " + replDns)
                                            listResolved.add(replDns)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            Log.e(TAG, t.toString() + "\n" + Log.getStackTraceString(t))
        }

        val listOthers = ArrayList<InetAddress>()
        val listOthers6 = ArrayList<InetAddress>()
        try {
            listOthers.add(InetAddress.getByName("8.8.8.8"))
            listOthers.add(InetAddress.getByName("8.8.4.4"))
            // The IPv6 pool stays empty when ip6 is off, so no IPv6 replacement is offered.
            if (ip6) {
                listOthers6.add(InetAddress.getByName("2001:4860:4860::8888"))
                listOthers6.add(InetAddress.getByName("2001:4860:4860::8844"))
            }
        } catch (t: Throwable) {
            Log.e(TAG, t.toString() + "\n" + Log.getStackTraceString(t))
        }

        // Replace with public DNS server
        for (resolved in listResolved) {
            // Replacements are appended at the end, so list order changes. Once the pool for that
            // family runs out, further local servers are just dropped.
            listDns.remove(resolved)
            if (resolved is Inet4Address) {
                if (listOthers.isNotEmpty()) {
                    listDns.add(listOthers[0])
                    listOthers.removeAt(0)
                }
            } else {
                if (listOthers6.isNotEmpty()) {
                    listDns.add(listOthers6[0])
                    listOthers6.removeAt(0)
                }
            }
        }
    }

    /**
     * Always returns three strings: the first two system servers, or a fixed public fallback for
     * each one that is empty, then 9.9.9.9.
     */
    private fun getSystemDnsServers(ctx: Context): List<String> {
        var dns1 = ""
        var dns2 = ""

        // From API 26 the active network's link properties are used; older releases read the
        // net.dns1 and net.dns2 properties.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network: Network? = cm.activeNetwork
            if (network != null) {
                val linkProperties = cm.getLinkProperties(network)
                if (linkProperties != null) {
                    val dnsAddrs = linkProperties.getDnsServers()
                    if (dnsAddrs != null) {
                        if (dnsAddrs.size > 0) {
                            dns1 = dnsAddrs[0].hostAddress
                        }
                        if (dnsAddrs.size > 1) {
                            dns2 = dnsAddrs[1].hostAddress
                        }

                        for (addr in dnsAddrs) {
                            Log.i(TAG, "DNS in Link Properties: " + addr.hostAddress)
                        }
                    }
                }
            }
        } else {
            dns1 = getSystemProperty("net.dns1")
            dns2 = getSystemProperty("net.dns2")
        }

        val defaultDns = ArrayList<String>()

        if (TextUtils.isEmpty(dns1)) {
            dns1 = "8.8.8.8"
        }
        defaultDns.add(dns1)

        if (TextUtils.isEmpty(dns2)) {
            dns2 = "8.8.4.4"
        }
        defaultDns.add(dns2)

        defaultDns.add("9.9.9.9")

        return defaultDns
    }

    /**
     * Returns -1 when the package isn't installed.
     */
    fun getPackageUid(pkg: String, context: Context): Int {
        var uid = -1

        try {
            val ai = context.packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA).applicationInfo
            uid = ai!!.uid
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return uid
    }

    fun getSystemProperty(name: String): String {
        // Reflection gives null on any exception; the command path then returns its output or an
        // empty string.
        var ret = getPropertyByReflection(name)
        if (ret == null) {
            ret = getPropertyByCommand(name)
        }

        return ret
    }

    fun getDnsServers(context: Context): List<InetAddress> {
        val listDns = ArrayList<InetAddress>()

        val defaultDns = getSystemDnsServers(context)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // ip6 defaults to true, so IPv6 servers are kept unless the preference turns this off.
        val ip6 = prefs.getBoolean("ip6", true)
        val prefDns1 = prefs.getString("dns", null)
        val prefDns2 = prefs.getString("dns2", null)
        Log.i(TAG, "DefaultDNS " + defaultDns + ", DNS in Default Preferences " + prefDns1 + ", " + prefDns2)
        if (prefDns1 != null) {
            try {
                val addr = InetAddress.getByName(prefDns1)
                // A preference that fails to parse or resolve is skipped without being added.
                if (!addr.isLoopbackAddress && !addr.isAnyLocalAddress && (ip6 || addr is Inet4Address)) {
                    listDns.add(addr)
                }
            } catch (t: Throwable) {
            }
        }

        if (prefDns2 != null) {
            try {
                val addr = InetAddress.getByName(prefDns2)
                if (!addr.isLoopbackAddress && !addr.isAnyLocalAddress && (ip6 || addr is Inet4Address)) {
                    listDns.add(addr)
                }
            } catch (t: Throwable) {
                Log.e(TAG, t.toString() + "\n" + Log.getStackTraceString(t))
            }

        }

        // Add system DNS servers after the preferred DNS servers
        if (listDns.size <= 1) {
            for (defDns in defaultDns) {
                try {
                    val addr = InetAddress.getByName(defDns)
                    // contains() stops duplicates, for example when a preferred server equals the
                    // system's first server.
                    if (!listDns.contains(addr) && !addr.isLoopbackAddress && !addr.isAnyLocalAddress && (ip6 || addr is Inet4Address)) {
                        listDns.add(addr)
                    }
                } catch (t: Throwable) {
                    Log.e(TAG, t.toString() + "\n" + Log.getStackTraceString(t))
                }

            }
        }

        val lan = prefs.getBoolean("lan", false)
        val hosts = prefs.getBoolean("filter", false) && prefs.getBoolean("use_hosts", false)
        // Local servers are replaced only when LAN mode and the hosts filter (filter and
        // use_hosts) are all on.
        if (lan && hosts) {
            replaceLocalDns(listDns, ip6)
        }

        return listDns
    }

    fun getPropertyByReflection(name: String): String? {
        var ret: String? = null
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java, String::class.java)
            // get is static, so the receiver passed to invoke is ignored; the second argument is
            // the default value.
            ret = get.invoke(c, name, null) as String
            Log.d(TAG, "getprop by reflect, $name: $ret")
        } catch (e: Exception) {
        }

        return ret
    }

    /**
     * All output lines are joined with no separator; any failure leaves an empty string.
     */
    fun getPropertyByCommand(name: String): String {
        var ret = ""
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        try {
            // The single-string exec splits the command on whitespace, so a name containing spaces
            // would become several arguments.
            val proc = Runtime.getRuntime().exec(
                    "getprop $name")
            isr = InputStreamReader(proc.inputStream)
            br = BufferedReader(isr)
            var line: String?
            line = br.readLine()
            while (line != null) {
                Log.d(TAG, "getprop by cmd, $name: $line")
                ret += line
                line = br.readLine()
            }
        } catch (e: Exception) {
        } finally {
            // Each close is wrapped separately so that a failure on the reader still lets the
            // buffered reader close.
            try {
                isr?.close()
            } catch (e: Exception) {
            }

            try {
                br?.close()
            } catch (e: Exception) {
            }

        }

        return ret
    }

}
