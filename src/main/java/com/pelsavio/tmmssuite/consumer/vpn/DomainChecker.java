/*
 * Collapses concurrent checks of one domain into a single WtpTester run. acquire registers one
 * checker per domain and counts its callers in refCount. resolve runs the test once under the
 * checker's lock, so later callers wait and reuse the result, and the last caller to finish
 * removes the entry. The map holds only checks in progress, so a new call after removal tests
 * again.
 */
package com.pelsavio.tmmssuite.consumer.vpn;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;
import com.pelsavio.tmmssuite.wtp.urlcheck.WtpTester;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DomainChecker {
	// to make sure that the same domain has been checked only once at any time
	private static Map<String, DomainChecker> checkers = new HashMap<String, DomainChecker>();
	private final static Object lock = new Object();

	private String domain;
	private AtomicInteger refCount = new AtomicInteger(1);
	private boolean checked = false;
	private UrlResult result;
	private int port = -1;

	/**
	 * Checkers are keyed by domain only, so a caller joining a live checker gets the result
	 * computed for the first caller's port.
	 */
	public static UrlResult check(final String domain, int port) {
		DomainChecker checker = acquire(domain, port);
		return checker.resolve();
	}

	public static void clearAll() {
		synchronized (lock) {
			checkers.clear();
		}
	}

	private static void remove(String domain) {
		synchronized (lock) {
			checkers.remove(domain);
		}
	}

	private static DomainChecker acquire(String domain, int port) {
		DomainChecker checker = null;

		synchronized (lock) {
			if (checkers.containsKey(domain)) {
				Logger.debug("DomainChecker", "get alive DomainChecker for " + domain);
				checker = checkers.get(domain);
				checker.refCount.getAndIncrement();
			} else {
				checker = new DomainChecker(domain, port);
				checkers.put(domain, checker);
			}
		}

		return checker;
	}

	private DomainChecker(String domain, int port) {
		this.domain = domain;
		this.port = port;
	}

	private UrlResult resolve() {
		synchronized (this) {
			if (!checked) {
				checked = true;

				result = WtpTester.runTest(VpnUtil.getProtocolForPort(port) + domain,
						false, VpnUtil.maxRetries, true, true,
						port, true);
			}
		}

		// E.g. A creates the checker (count 1) and B joins (2); A runs the test and drops the
		// count to 1, then B reuses the result, drops it to 0 and removes the entry.
		if (refCount.decrementAndGet() <= 0) {
			Logger.debug("DomainChecker", "remove DomainChecker for " + domain
					+ ", ref: " + refCount.get());
			remove(domain);
		}
		return result;
	}
}
