/*
 * Bound service that the VPN layer calls back into for each connection, each HTTP request or
 * response, and each TLS client hello. Every callback first checks isProtectionEnabled and stops
 * the VPN when protection is off. Non-HTTP connections are matched by domain through checkDomain,
 * which chooses a whitelist test, a cached score or a deduplicated live check through
 * DomainChecker. HTTP traffic is tested by full URL in checkHttp. Blocked results go to
 * BlockNotifier, and onBind and onDestroy broadcast the VPN state, with onDestroy also clearing
 * the shared caches.
 */
package com.pelsavio.tmmssuite.consumer.vpn;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.consumer.wtp.common.BlockNotifier;
import com.pelsavio.tmmssuite.consumer.wtp.startup.WtpStartup;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.CounterTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlScore;
import com.pelsavio.tmmssuite.wtp.urlcheck.WtpTester;
import com.pelsavio.trendvpn.IBlockRecord;
import com.pelsavio.trendvpn.IVpnService;
import com.pelsavio.trendvpn.core.VpnManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VpnUrlChecker extends Service {
	private static final String TAG = "VpnUrlChecker";

	/**
	 * Time of the last block notification per domain, used to throttle notifications; cleared in
	 * onDestroy.
	 */
	private static Map<String, Long> lastCheckTimes = new HashMap<String, Long>();

	private IBinder binder = new IVpnService.Stub() {
		@Override
		public boolean checkConnection(int uid, String ip, int port, String host, int protocol)
				throws RemoteException {
			// Returns true when the connection should be redirected, i.e. when the domain's result
			// is blocked.
			long startTime = System.currentTimeMillis();
			boolean redirection = false;
			if (isProtectionEnabled()) {
				logConnection("checkConnection", uid, host, ip, port, protocol);

				// Risky ports and HTTP ports return false without any domain check.
				if (VpnUtil.isRiskyPort(port) || VpnManager.isHttp(port)) {
					return redirection;
				}

				String domain = extractDomain(host, ip, port);
				if (TextUtils.isEmpty(domain)) {
					return redirection;
				}

				UrlResult result = checkDomain(uid, ip, port, domain);
				// be attention when use UrlResult to judge whether to redirect,
				// because this result may be a base result.
				redirection = result != null && result.isBlocked();
				// A block notification for the same domain is shown at most once per 15 s; see
				// isCheckDue.
				if (redirection && isCheckDue(domain)) {
					lastCheckTimes.put(domain, System.currentTimeMillis());
					VpnUtil.showBlockedNotification(VpnUrlChecker.this,
							VpnUtil.getProtocolForPort(port) + domain, result);
				}
				logCost("checkConnection: " + ip
						+ ", domain: " + domain + ", redirection: " + redirection,
						System.currentTimeMillis() - startTime);
			} else {
				VpnUtil.stopVpn(VpnUrlChecker.this);
			}
			return redirection;
		}

		@Override
		public boolean checkDNSQuery(int uid, String domain)
				throws RemoteException {
			if (!isProtectionEnabled()) {
				VpnUtil.stopVpn(VpnUrlChecker.this);
			}
			Logger.info(TAG, "checkDNSQuery, uid: " + uid + ", domain: "
					+ domain);
			return false;
		}

		@Override
		public IBlockRecord checkHttpRequest(int uid, int socket, String method, String url, int port)
				throws RemoteException {
			if (!isProtectionEnabled()) {
				VpnUtil.stopVpn(VpnUrlChecker.this);
			} else {
				// URLs whose host ends in .securevendor.example are skipped and return null.
				if (isVendorHost(url)) return null;

				Logger.info(TAG, "checkHttpRequest, uid: " + uid + ", socket: "
						+ socket + ", method: " + method + ", url: "
						+ url + ", port: " + port);

				return checkHttp(uid, socket, url, port, true, "checkHttpRequest");
			}
			return null;
		}

		@Override
		public IBlockRecord checkHttpResponse(int uid, int socket, String url, int port)
				throws RemoteException {
			if (!isProtectionEnabled()) {
				VpnUtil.stopVpn(VpnUrlChecker.this);
			} else {
				if (isVendorHost(url)) return null;

				Logger.info(TAG, "checkHttpResponse, uid: " + uid + ", socket: " + socket
						+ ", url: " + url + ", port: " + port);

				return checkHttp(uid, socket, url, port, false, "checkHttpResponse");
			}
			return null;
		}

		@Override
		public void clientHelloParsed(int uid, String ip, String host) throws RemoteException {
			Logger.debug(TAG, "clientHelloParsed, uid: " + uid + ", ip: " + ip
					+ ", hostName: " + host);

			CounterTracker.trackClientHello();

			if (!TextUtils.isEmpty(host)) {
				CounterTracker.trackHostName();
			}
		}

		@Override
		public String getBlockServerIp() throws RemoteException {
			return VpnUtil.mobileSecurityIp;
		}

		@Override
		public int getLogLevel() throws RemoteException {
			return 5;
		}
	};

	private UrlResult checkDomain(int uid, String ip, int port, String domain) {
		UrlResult result = null;
		// isDomain is taken before the IP fallback, so results for bare IPs are never read from or
		// written to DomainResultCache.
		boolean isDomain = !TextUtils.isEmpty(domain);
		// without a domain, fall back to the IP, bracketing IPv6 addresses
		if (TextUtils.isEmpty(domain)) {
			domain = ip;
			// E.g. ip "2001:db8::1" becomes "[2001:db8::1]", which passes the later dot-or-bracket
			// test.
			if (domain != null && domain.contains(":")) {
				domain = "[" + domain + "]";
			}
		}

		if (TextUtils.isEmpty(domain)) {
			return result;
		}

		// Names with neither a dot nor a bracket, such as "localhost", give null.
		if (!domain.contains(".") && !domain.contains("]")) {
			return result;
		}

		// Whitelisted domains always get a direct WtpTester run, bypassing the cache and
		// DomainChecker.
		if (WhiteDomainList.isWhiteDomain(domain)) {
			result = WtpTester.runTest(
					VpnUtil.getProtocolForPort(port) + domain,
					false, VpnUtil.maxRetries, true, false, port, true);
		} else {
			// The variable holds the negation of isRateLimited. When it is true and no score is
			// cached, a live check runs; otherwise the result is built from cachedScore, which is
			// null when nothing is cached or when the input is a bare IP.
			boolean rateLimited = !DomainResultCache.isRateLimited(uid);
			if (!rateLimited) {
				Logger.info(TAG, "bypass " + domain + ":" + port);
			}
			UrlScore cachedScore = isDomain ? DomainResultCache.getCachedResult(domain)
					: null;
			if (rateLimited && cachedScore == null) {
				result = DomainChecker.check(domain, port);
				// Only valid results for real domains are cached.
				if (isDomain && result != null && result.isValid()) {
					DomainResultCache.putCachedResult(domain, new UrlScore(result));
				}
			} else {
				result = new UrlResult(cachedScore);
				result.query(VpnUtil.getProtocolForPort(port) + domain,
						port, true);
				Logger.info(TAG, "base result for " + domain + ", blocked: "
						+ result.isBlocked() + ", " + result);
			}
		}

		// Every checked domain reports either a block or a plain status for the package owning
		// uid.
		if (result != null && result.isBlocked()) {
			BlockNotifier.notifyUrlBlocked(VpnUrlChecker.this, true,
					VpnUtil.getPackageForUid(uid),
					VpnUtil.getProtocolForPort(port) + domain, result);
		} else {
			BlockNotifier.notifyWtpStatus(VpnUtil.getPackageForUid(uid),
					true, false);
		}

		return result;
	}

	private IBlockRecord checkHttp(int uid, int socket, String url, int port,
			boolean request, String prefix) {
		long startTime = System.currentTimeMillis();

		// When uid is rate limited, "bypass" is logged and the fifth runTest flag is passed as
		// false even for requests; responses always pass false.
		boolean testBase = DomainResultCache.isRateLimited(uid);
		if (testBase) {
			Logger.info(TAG, "bypass " + url);
		}
		UrlResult result = WtpTester.runTest(url, false, VpnUtil.maxRetries,
				true, request && !testBase, port, true);

		boolean redirection = result != null && result.isBlocked();
		logCost(prefix + ", socket: " + socket + ", url: "
				+ url + ", blocked: " + redirection, System.currentTimeMillis()
				- startTime);
		// A blocked URL yields a block record for the socket; otherwise null is returned.
		if (redirection) {
			BlockNotifier.notifyUrlBlocked(VpnUrlChecker.this, true,
					VpnUtil.getPackageForUid(uid), url, result);
			return VpnUtil.buildBlockRecord(this, socket, url, result);
		} else {
			BlockNotifier.notifyWtpStatus(VpnUtil.getPackageForUid(uid), true,
					false);
		}
		return null;
	}

	private static boolean isVendorHost(String url) {
		String host = url;
		int schemeEnd = host.indexOf("://");
		if (schemeEnd >= 0) {
			host = host.substring(schemeEnd + 3);
		}
		for (int i = 0; i < host.length(); i++) {
			char c = host.charAt(i);
			if (c == '/' || c == '?' || c == '#' || c == '\\') {
				host = host.substring(0, i);
				break;
			}
		}
		int at = host.lastIndexOf('@');
		if (at >= 0) {
			host = host.substring(at + 1);
		}
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		return host.toLowerCase(Locale.ENGLISH).endsWith(".securevendor.example");
	}

	private String[] splitHosts(String hosts) {
		// StringTokenizer treats each of '[', ',', ' ', ';' and ']' as a delimiter, so "a.com,
		// b.com" gives ["a.com", "b.com"]; empty or null input gives null.
		return !TextUtils.isEmpty(hosts) ? java.util.Collections.list(new java.util.StringTokenizer(hosts,
				"[, ;]")).toArray(new String[0]) : null;
	}

	/**
	 * Takes the last listed host, lower-cased; for ports 443 and 8443 with no host, it asks
	 * VpnUtil.getDomainFromCert instead. Errors are printed, and the method returns whatever
	 * domain was found so far.
	 */
	private String extractDomain(String hosts, String ip, int remotePort) {
		String domain = null;

		try {
			String[] hostArray = splitHosts(hosts);

			if (hostArray != null && hostArray.length > 0) {
				domain = hostArray[hostArray.length - 1].toLowerCase(Locale.ENGLISH);
			}

			if ((remotePort == 443 || remotePort == 8443)
					&& TextUtils.isEmpty(domain)) { // https
				domain = VpnUtil.getDomainFromCert(ip, remotePort);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return domain;
	}

	/**
	 * Being synchronized and static, concurrent service creations initialise one at a time.
	 */
	private static synchronized void initResources(Context context) {
		ActivityUtil.init(context);
		WtpStartup.initIfMainProcess(context);
		WhiteDomainList.reload();
	}

	private void logConnection(String method, int uid, String hosts, String ip,
			int remotePort, int protocol) {
		Logger.info(TAG, method + " uid: " + uid + ", " + VpnUtil.getPackageForUid(uid)
				+ ", ip: " + ip + ", port: " + remotePort + ", domain: " + hosts
				+ ", protocol: " + protocol);
	}

	private void logCost(String msg, long costTime) {
		msg = msg + ", cost: " + costTime;
		// Calls over 50 ms are logged as warnings.
		if (costTime > 50) {
			Logger.warn(TAG, msg);
		} else {
			Logger.info(TAG, msg);
		}
	}

	private boolean isProtectionEnabled() {
		WtpSettings settings = WtpSettings.getInstance();
		// Protection needs either WRS or the pcStatus setting enabled, and accessibility enabled
		// as well.
		return (settings.isWrsEnabled() || settings
				.isEnabled(WtpSettings.pcStatus))
				&& WTPService.isAccessibilityEnabled();
	}

	private boolean isCheckDue(String domain) {
		long currentTime = System.currentTimeMillis();
		Long lastCheckTime = lastCheckTimes.get(domain);
		lastCheckTime = lastCheckTime != null ? lastCheckTime : 0L;
		// E.g. with the last notice at 0, the domain is not due at 10000 ms but is due at 16000
		// ms; an unseen domain counts as 0 and is always due.
		return currentTime - lastCheckTime > 15000L;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.warn(TAG, "onBind");

		VpnUtil.showVpnStatusNotification(this);

		VpnUtil.broadcastStateChange(this, VpnUtil.VpnStatus.ON);

		// The flag set by VpnAgentActivity.startVpnAgent triggers a reconnected notice once and is
		// then cleared.
		if (VpnUtil.getAutoRestart()) {
			VpnUtil.showReconnectedNotification(this);
		}
		VpnUtil.setAutoRestart(false);

		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.warn(TAG, "onCreate");
		initResources(this);
	}

	@Override
	public void onDestroy() {
		Logger.warn(TAG, "onDestroy");
		super.onDestroy();

		VpnUtil.showVpnStatusNotification(this);

		// The lost notice is skipped while VpnUtil reports a transition.
		if (!VpnUtil.isTransitioning()) {
			VpnUtil.showVpnLostNotification(this);
		}

		VpnUtil.broadcastStateChange(this, VpnUtil.VpnStatus.OFF);

		DomainChecker.clearAll();
		lastCheckTimes.clear();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.warn(TAG, "onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
}
