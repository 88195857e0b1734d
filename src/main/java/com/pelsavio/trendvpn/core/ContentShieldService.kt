/*
 * Runs an Android VpnService that builds a tunnel, passes its file descriptor to native code
 * through jni_start, and sends per-connection decisions to an IVpnService bound in another
 * package. These decisions cover TCP connects, DNS queries, HTTP requests and responses, and
 * parsed client-hello hosts. onStartCommand reads the session settings from intent extras.
 * startConnectionAndJni then clears any earlier session, binds the callback service, establishes
 * the tunnel and starts native code; stopConnectionAndJni undoes these steps. Resolved DNS names
 * go into DnsCache under a fair read/write lock so that connection checks can attach host names to
 * an IP, and HTTP request URLs wait per socket in mSocketUrl until the response check takes them.
 */
package com.pelsavio.trendvpn.core

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import com.pelsavio.trendvpn.IBlockRecord
import com.pelsavio.trendvpn.IVpnService
import com.pelsavio.trendvpn.cache.DnsCache
import com.pelsavio.trendvpn.util.HttpBlockResponse
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock

class ContentShieldService : VpnService() {

    companion object {

        private val TAG = "ContentShieldService"


        private val ACTION_SERVER = "com.pelsavio.trendvpn.server"

        /**
         * Used both for the tunnel builder and for jni_start, so the tunnel and native code agree
         * on packet size.
         */
        private val MTU = 10000

        /**
         * Intent extra keys; callers reach them through the getters below, so the intents they
         * build match what onStartCommand reads.
         */
        private val EXTRA_SESSEION_NAME = "extra_session_name"
        private val EXTRA_PACKAGENAME = "extra_package_name"
        private val EXTRA_ACTION = "extra_action"
        private val EXTRA_ACTIVITY_NAME = "extra_activity_name"
        private val EXTRA_APPS = "extra_apps"
        private val EXTRA_ALLOW_APP = "extra_allow_app"
        private val EXTRA_DNS = "extra_dns"
        private val EXTRA_ASYNC = "extra_async"

        fun getTag(): String{
            return TAG
        }

        fun getExtraSessionName(): String {
            return EXTRA_SESSEION_NAME
        }

        fun getExtraPackageName(): String {
            return EXTRA_PACKAGENAME
        }

        fun getExtraAction(): String{
            return EXTRA_ACTION
        }

        fun getExtraActivityName(): String{
            return EXTRA_ACTIVITY_NAME
        }

        fun getExtraApps(): String{
            return EXTRA_APPS
        }

        fun getExtraAllowApp(): String{
            return EXTRA_ALLOW_APP
        }

        fun getExtraDns(): String{
            return EXTRA_DNS
        }

        fun getExtraAsync(): String{
            return EXTRA_ASYNC
        }

        /**
         * UIDs consulted by needToCheckApp on API levels below 21; this class only reads and
         * clears it.
         */
        var sAppsUid = ArrayList<Int>()

        /**
         * Moves to PRE_START in onCreate, RUNNING after jni_start, START_FAIL on a failed start,
         * and STOP in onDestroy.
         */
        var sStatus = VpnManager.STATUS_STOP

    }

    internal var mTunFd: ParcelFileDescriptor? = null
    private var mServiceProxy: IVpnService? = null
    /**
     * Fair lock around DnsCache: dnsResolved writes under the write lock, and checkConnection
     * reads under the read lock.
     */
    private val mRWLock = ReentrantReadWriteLock(true)

    private var mSessionName: String? = null
    private var mPkgName: String? = null
    private var mActivityName: String? = null

    private var mConnection: ServiceConnection? = null

    private var mApps: ArrayList<String>? = null

    private var mAllow = true
    private var mAsync = true

    private var mDns: MutableList<String>? = null

    /**
     * Socket number to URL, filled by checkHttpRequest and consumed by checkHttpResponse.
     */
    private val mSocketUrl = SparseArray<String>()
    /**
     * Created on the thread that constructs the service; vpnExit posts its stop call here.
     */
    private val mHandler = Handler()


    /**
     * mConnection must already be set, which startConnectionAndJni does first; if no service is
     * bound, mServiceProxy stays null and every check returns false or null.
     */
    private fun bindServer() {
        if (!TextUtils.isEmpty(mPkgName)) {
            var intent = Intent(ACTION_SERVER)
            intent.setPackage(mPkgName)
            bindService(intent, mConnection!!, BIND_AUTO_CREATE)
        }
    }


    /**
     * Returns false unless the remote service says otherwise; any exception from the remote call
     * is logged and also yields false.
     */
    private fun checkConnection(uid: Int, dstIp: String?, dstPort: Int, protocol: Int): Boolean {
        var ret = false

        if (VpnManager.CHECK_TCP_ONLY) {
            if (protocol != VpnManager.PROTOCOL_TCP) {
                return ret
            }
        }

        if (!needToCheckApp(uid)) {
            return ret
        }

        var list: ArrayList<String>? = null
        mRWLock.readLock().lock()
        // Known names for the IP are sent as list.toString(), for example "[a.com, b.com]", or as
        // null when the cache has none.
        if (dstIp != null && !TextUtils.isEmpty(dstIp)) {
            list = DnsCache.instance.getNames(dstIp)
        }
        mRWLock.readLock().unlock()

        try {
            if (mServiceProxy != null) {
                ret = mServiceProxy!!.checkConnection(uid, dstIp, dstPort, if (list == null) null else list.toString(), protocol)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ret
    }

    /**
     * Unlike the other checks, this applies no needToCheckApp filter before asking the remote
     * service.
     */
    private fun checkDNSQuery(uid: Int, domainName: String): Boolean {
        var ret = false

        try {
            if (mServiceProxy != null) {
                ret = mServiceProxy!!.checkDNSQuery(uid, domainName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ret
    }

    private fun checkHttpRequest(uid: Int, socket: Int, srcIp: String, host: String?, path: String?,
                                 port: Int): ByteArray? {

        try {
            if (needToCheckApp(uid)) {
                var url: String?
                val new_host = host!!.trim()
                val new_path = path!!.trim()
                if (new_path.length > 0 && new_path != "/") {
                    url = "http://" + new_host + new_path
                } else {
                    url = "http://" + new_host
                }

                // Stored before the remote call so that the later response check on this socket
                // can find the URL.
                mSocketUrl.put(socket, url)

                var block: IBlockRecord? = null
                if (mServiceProxy != null) {
                    block = mServiceProxy!!.checkHttpRequest(uid, socket, srcIp.trim(), url, port)
                }

                // A non-null record is turned into bytes by HttpBlockResponse; null lets the
                // request through.
                if (block != null) {
                    return HttpBlockResponse.buildResponse(this@ContentShieldService, block)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    private fun checkHttpResponse(uid: Int, socket: Int, port: Int): ByteArray? {

        try {
            if (needToCheckApp(uid)) {
                // Get plus remove consumes the entry, so each stored URL feeds at most one
                // response check; without a stored URL the remote service is not asked.
                val url = mSocketUrl.get(socket)
                mSocketUrl.remove(socket)

                var block: IBlockRecord? = null
                if (mServiceProxy != null && url != null) {
                    block = mServiceProxy!!.checkHttpResponse(uid, socket, url, port)
                }

                if (block != null) {
                    return HttpBlockResponse.buildResponse(this@ContentShieldService, block)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    private fun clientHelloParsed(uid: Int, host: String?, dstIp: String?) {
        try {
            if (host == null) {
                return
            }

            if (needToCheckApp(uid)) {
                if (mServiceProxy != null) {
                    mServiceProxy!!.clientHelloParsed(uid, host, dstIp)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Records ip to name under the write lock; a null name or IP is ignored.
     */
    private fun dnsResolved(name: String?, ip: String?) {
        if (name != null && ip != null) {
            mRWLock.writeLock().lock()

            DnsCache.instance.addName(ip, name)

            mRWLock.writeLock().unlock()
        }
    }

    /**
     * After the setup in startConnectionAndJni, 8443 and 443 both map to 443; ports with no entry
     * fall back to BLOCK_REDIRECT_PORT_DEFAULT.
     */
    private fun getBlockRedirectPort(port: Int): Int {
        return VpnManager.BLOCK_REDIRECT_PORTS.get(port, VpnManager.BLOCK_REDIRECT_PORT_DEFAULT)
    }

    /**
     * Uses the fields filled by the latest start intent, so it must run after onStartCommand has
     * read them.
     */
    private fun getMBuilder(): Builder {
        return VpnConfigurator.instance.configure(
                Builder(), this, mSessionName, mActivityName, mDns, MTU, mApps, mAllow)
    }

    // Answers the native layer's numeric info requests
    private fun getStringEx(type: Int): String {
        // Any type not listed yields an empty string.
        when (type) {
            1 -> return VpnConfigurator.instance.ipv4Address

            2 -> return VpnConfigurator.instance.ipv4Dns

            11 -> return VpnManager.BLOCK_SERVER

            13 -> return "8.8.8.8"

            255 -> {
                return "255.255.255.0"
            }
        }
        return ""
    }

    private external fun jni_start(sdk: Int, uid: Int, tunFd: Int, mtu: Int, logLevel: Int, checkTcpOnly: Boolean, async: Boolean)

    private external fun jni_stop()

    /**
     * On API 21 and above every uid is checked. Below 21, uids of zero or less are never checked;
     * mAllow true checks only listed uids, and mAllow false checks only unlisted ones.
     */
    private fun needToCheckApp(uid: Int): Boolean {

        return Build.VERSION.SDK_INT >= 21
                || mAllow && uid > 0 && sAppsUid.contains(uid)
                || !mAllow && uid > 0 && !sAppsUid.contains(uid)

    }

    @Throws(IOException::class)
    private fun startConnectionAndJni() {
        // Releases any earlier binding and tunnel so that a repeated start does not leak them.
        stopConnectionAndJni()

        mConnection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                // Copies the log level and block server IP into VpnManager once the asynchronous
                // bind completes.
                mServiceProxy = IVpnService.Stub.asInterface(iBinder)

                VpnManager.LOG_LEVEL = mServiceProxy!!.logLevel
                VpnManager.BLOCK_SERVER = mServiceProxy!!.blockServerIp

                Log.i(getTag(), "Connected to callback service")
            }

            // Only logs; mServiceProxy keeps the old binder, and failing calls on it are caught by
            // the check methods.
            override fun onServiceDisconnected(componentName: ComponentName) {
                Log.i(getTag(), "Disconnected from callback service")
            }


        }

        bindServer()

        mTunFd = startVPN(getMBuilder())

        // establish returns null, for example when VPN permission has not been prepared;
        // onStartCommand catches this throw.
        if (mTunFd == null) {
            throw Exception("Failed to create VPN tunnel")
        }


        // These settings are applied before jni_start, which receives CHECK_TCP_ONLY as an
        // argument.
        VpnManager.setCheckTcpOnly(true)
        VpnManager.setBlockPortRedirectDefault(80)
        VpnManager.setBlockPortRedirect(8443, 443)
        VpnManager.setBlockPortRedirect(443, 443)

        jni_start(Build.VERSION.SDK_INT, Process.myUid(), mTunFd!!.fd, MTU, VpnManager.LOG_LEVEL, VpnManager.CHECK_TCP_ONLY, mAsync)
        sStatus = VpnManager.STATUS_RUNNING
    }

    /**
     * Posts the stop to the handler's thread instead of running it on the caller's thread.
     */
    private fun vpnExit(reason: String) {
        Log.e(TAG, "vpn so exit for " + reason)

        mHandler.post({
            try {
                VpnManager.stop(this@ContentShieldService)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }


    override fun onCreate() {
        Log.i(TAG, "onCreate")

        sStatus = VpnManager.STATUS_PRE_START

        VpnManager.init()

        super.onCreate()
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")

        // Tears down the binding and tunnel, then resets the shared status and uid list so the
        // next session starts clean.
        super.onDestroy()

        try {
            stopConnectionAndJni()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        sStatus = VpnManager.STATUS_STOP

        mConnection = null

        sAppsUid.clear()
    }

    override fun onRevoke() {
        Log.i(TAG, "onRevoke")

        super.onRevoke()

        try {
            // Stopping the service leads to onDestroy, which performs the teardown.
            stopSelf()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Defaults to stop, so a null intent, such as a sticky restart, or an out-of-range ordinal
        // shuts the service down.
        var action = ServiceAction.ACTION_STOP
        if (intent != null) {
            val actionOrdinal = intent!!.getIntExtra(EXTRA_ACTION, ServiceAction.ACTION_STOP.ordinal)
            if (actionOrdinal >= 0 && actionOrdinal < ServiceAction.values().size) {
                action = ServiceAction.values()[actionOrdinal]
            }
        }

        Log.i(TAG, "onStartCommand " + action + ", ver: 1.2.2(1221009)")

        if (action == ServiceAction.ACTION_STOP) {
            stopConnectionAndJni()

            stopSelf()

            return START_NOT_STICKY
        } else {
            // Every start overwrites all session settings from the new intent.
            mSessionName = intent!!.getStringExtra(EXTRA_SESSEION_NAME)
            mPkgName = intent!!.getStringExtra(EXTRA_PACKAGENAME)
            mActivityName = intent!!.getStringExtra(EXTRA_ACTIVITY_NAME)
            mApps = intent!!.getStringArrayListExtra(EXTRA_APPS)
            mAsync = intent!!.getBooleanExtra(EXTRA_ASYNC, true)

            mAllow = intent!!.getBooleanExtra(EXTRA_ALLOW_APP, true)

            // A missing app list becomes empty, so the configurator always receives a list.
            if (mApps == null) {
                mApps = ArrayList<String>()
            }

            mDns = intent!!.getStringArrayListExtra(EXTRA_DNS)

            try {
                startConnectionAndJni()
            } catch (ex: Exception) {
                // On failure, records START_FAIL, releases whatever was set up, and stops without
                // asking for a restart.
                sStatus = VpnManager.STATUS_START_FAIL

                ex.printStackTrace()

                Log.e(TAG, "Failed to start vpn service")

                stopConnectionAndJni()

                stopSelf()

                return START_NOT_STICKY
            }

        }

        return START_STICKY
    }

    @Throws(IOException::class)
    private fun stopConnectionAndJni() {
        try {
            if (mConnection != null) {
                // Clears the proxy before unbinding so that checks stop using it; unbinding a
                // connection that never registered throws IllegalArgumentException, which is
                // logged.
                mServiceProxy = null
                try {
                    unbindService(mConnection!!)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }

            mConnection = null

            if (mTunFd != null) {
                // Native code is stopped before the tunnel descriptor it uses is closed.
                jni_stop()
                mTunFd!!.close()
                mTunFd = null
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * SecurityException is passed to the caller; any other failure is logged and reported as null.
     */
    @Throws(SecurityException::class)
    private fun startVPN(builder: Builder): ParcelFileDescriptor? {
        var ret: ParcelFileDescriptor? = null

        try {
            ret = builder.establish()
        } catch (e: SecurityException) {
            throw e
        } catch (e: Throwable) {
            Log.e(TAG, e.toString() + "\n" + Log.getStackTraceString(e))
        }

        return ret
    }

    /**
     * Sent as an ordinal int extra, so constant order matters: ACTION_STOP is 0 and ACTION_START
     * is 1.
     */
    enum class ServiceAction {
        ACTION_STOP,
        ACTION_START
    }

}
