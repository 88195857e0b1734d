/*
 * Keeps PayGuard alert history and approved apps in memory, copies each change to the
 * PayGuardProvider tables through the app's ContentResolver, and reports changes to up to three
 * listeners. Every load, add, remove, prune and listener catch-up is a task on one single-thread
 * executor, so tasks run one at a time in the order they were posted; history tasks hold
 * historyLock and approved or trusted tasks hold approvedLock. The caches start empty until
 * preloadHistory and preloadApprovedApps run. A listener set while a preload is pending gets its
 * first callback when that load finishes. Callbacks run on the executor thread and receive the
 * live cache collections.
 */
package com.pelsavio.billingsecurity.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.pelsavio.billingsecurity.scan.AlertRecord;
import com.pelsavio.billingsecurity.scan.PkgInfoRecord;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PayGuardDataLayer {
	/**
	 * volatile so the double-checked creation in getInstance never hands out a half-built object.
	 */
	private static volatile PayGuardDataLayer instance;
	private HistoryListener historyListener;
	private ApprovedAppListener approvedListener;
	private TrustedAppListener trustedListener;
	private final Object approvedLock;
	private final Object historyLock;
	/**
	 * Set once under the matching lock, so each preload runs at most once per process.
	 */
	private boolean historyPreloadStarted;
	private boolean approvedPreloadStarted;
	/**
	 * True from the preload call until its load task finishes; listener catch-up tasks read it to
	 * decide whether to call back now or leave it to the load.
	 */
	private volatile boolean historyLoading;
	private volatile boolean approvedLoading;
	private ArrayList<AlertRecord> historyItems;
	/**
	 * Keyed by the record's label. approvedList holds the same records in the order they were
	 * added, and trustedPackages holds their labels; every change updates all three together.
	 */
	private HashMap<String, PkgInfoRecord> approvedMap;
	private HashSet<String> trustedPackages;
	private ArrayList<PkgInfoRecord> approvedList;
	private ExecutorService executor;

	private PayGuardDataLayer() {
		this.approvedLock = new Object();
		this.historyLock = new Object();
		this.historyPreloadStarted = false;
		this.approvedPreloadStarted = false;
		this.historyLoading = false;
		this.approvedLoading = false;
		this.historyItems = new ArrayList<AlertRecord>();
		this.approvedMap = new HashMap<String, PkgInfoRecord>();
		this.trustedPackages = new HashSet<String>();
		this.approvedList = new ArrayList<PkgInfoRecord>();
		// A single worker thread is what makes posted tasks run in submit order.
		this.executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Columns are found by name through COLUMNS[0..5], so their position in the cursor does not
	 * matter. The cursor must already be on a row.
	 */
	private AlertRecord readHistoryItem(final Cursor cursor) {
		final AlertRecord alertRecord = new AlertRecord();
		alertRecord.setPackageName(cursor.getString(cursor
				.getColumnIndex(PayGuardProvider.HistoryTable.COLUMNS[0])));
		alertRecord.setWifiStatus(cursor.getInt(cursor
				.getColumnIndex(PayGuardProvider.HistoryTable.COLUMNS[1])));
		alertRecord.setDeviceStatus(cursor.getInt(cursor
				.getColumnIndex(PayGuardProvider.HistoryTable.COLUMNS[2])));
		alertRecord.setThreatType(cursor.getInt(cursor
				.getColumnIndex(PayGuardProvider.HistoryTable.COLUMNS[3])));
		alertRecord.setExtraStatus(cursor.getInt(cursor
				.getColumnIndex(PayGuardProvider.HistoryTable.COLUMNS[4])));
		alertRecord.setTimestamp(cursor.getLong(cursor
				.getColumnIndex(PayGuardProvider.HistoryTable.COLUMNS[5])));
		return alertRecord;
	}

	public static PayGuardDataLayer getInstance() {
		if (PayGuardDataLayer.instance == null) {
			synchronized (PayGuardDataLayer.class) {
				if (PayGuardDataLayer.instance == null) {
					PayGuardDataLayer.instance = new PayGuardDataLayer();
				}
			}
		}
		return PayGuardDataLayer.instance;
	}

	private void post(final Runnable runnable) {
		if (runnable != null && this.executor != null
				&& !this.executor.isShutdown()) {
			this.executor.submit(runnable);
		}
	}

	/**
	 * COLUMNS[0..2] receive name, label and timestamp, the same order approvedFromCursor reads
	 * them back.
	 */
	private ContentValues approvedToValues(final PkgInfoRecord pkgInfoRecord) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put(PayGuardProvider.ApprovedAppTable.COLUMNS[0],
				pkgInfoRecord.getName());
		contentValues.put(PayGuardProvider.ApprovedAppTable.COLUMNS[1],
				pkgInfoRecord.getLabel());
		contentValues.put(PayGuardProvider.ApprovedAppTable.COLUMNS[2],
				pkgInfoRecord.getTimestamp());
		return contentValues;
	}

	private ContentValues historyToValues(final AlertRecord alertRecord) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put(PayGuardProvider.HistoryTable.COLUMNS[0],
				alertRecord.getPackageName());
		contentValues.put(PayGuardProvider.HistoryTable.COLUMNS[1],
				alertRecord.getWifiStatus());
		contentValues.put(PayGuardProvider.HistoryTable.COLUMNS[2],
				alertRecord.getDeviceStatus());
		contentValues.put(PayGuardProvider.HistoryTable.COLUMNS[3],
				alertRecord.getThreatType());
		contentValues.put(PayGuardProvider.HistoryTable.COLUMNS[4],
				alertRecord.getExtraStatus());
		contentValues.put(PayGuardProvider.HistoryTable.COLUMNS[5],
				alertRecord.getTimestamp());
		return contentValues;
	}

	private PkgInfoRecord approvedFromCursor(final Cursor cursor) {
		final PkgInfoRecord pkgInfoRecord = new PkgInfoRecord();
		pkgInfoRecord.setName(cursor.getString(cursor
				.getColumnIndex(PayGuardProvider.ApprovedAppTable.COLUMNS[0])));
		pkgInfoRecord.setLabel(cursor.getString(cursor
				.getColumnIndex(PayGuardProvider.ApprovedAppTable.COLUMNS[1])));
		// The timestamp is read as long, like history timestamps, so a millisecond value survives
		// the round trip here.
		pkgInfoRecord.setTimestamp(cursor.getLong(cursor
				.getColumnIndex(PayGuardProvider.ApprovedAppTable.COLUMNS[2])));
		return pkgInfoRecord;
	}

	/**
	 * The cutoff is now minus 30 × 86,400,000 = 2,592,000,000 ms. The task is queued, so it prunes
	 * only records already in the cache when it runs; a preload queued after it reads a table that
	 * has already been pruned.
	 */
	private void clearOldHistory() {
		this.post(new Runnable() {
			@Override
			public void run() {
				synchronized (PayGuardDataLayer.this.historyLock) {
					final ContentResolver contentResolver = ActionRunner
							.getValue(AppKeys.appContextKey)
							.getContentResolver();
					// history older than 30 days is dropped from the database and the cache
					final long l = System.currentTimeMillis()
							- TimeUnit.DAYS.toMillis(30L);
					contentResolver
							.delete(PayGuardProvider.HistoryTable.CONTENT_URI,
									"CheckDate<?", new String[] { l + "" });
					final Iterator<AlertRecord> iterator = PayGuardDataLayer.this.historyItems
							.iterator();
					while (iterator.hasNext()) {
						if (iterator.next().getTimestamp() < l) {
							iterator.remove();
						}
					}
				}
			}
		});
	}

	/**
	 * Null is ignored. A record whose label is already cached is not added again, but both
	 * listeners are still called and a database insert is still issued.
	 */
	public void addApprovedApp(final PkgInfoRecord pkgInfoRecord) {
		if (pkgInfoRecord != null) {
			this.post(new Runnable() {
				@Override
				public void run() {
					synchronized (PayGuardDataLayer.this.approvedLock) {
						if (!PayGuardDataLayer.this.approvedMap
								.containsKey(pkgInfoRecord.getLabel())) {
							PayGuardDataLayer.this.approvedMap.put(
									pkgInfoRecord.getLabel(), pkgInfoRecord);
							PayGuardDataLayer.this.approvedList
									.add(pkgInfoRecord);
							PayGuardDataLayer.this.trustedPackages
									.add(pkgInfoRecord.getLabel());
						}
						if (PayGuardDataLayer.this.approvedListener != null) {
							PayGuardDataLayer.this.approvedListener
									.onApprovedAppsChanged(PayGuardDataLayer.this.approvedList);
						}
						if (PayGuardDataLayer.this.trustedListener != null) {
							PayGuardDataLayer.this.trustedListener
									.onTrustedAppsChanged(PayGuardDataLayer.this.trustedPackages);
						}
						ActionRunner
								.getValue(AppKeys.appContextKey)
								.getContentResolver()
								.insert(PayGuardProvider.ApprovedAppTable.CONTENT_URI,
										PayGuardDataLayer.this
												.approvedToValues(pkgInfoRecord));
					}
				}
			});
		}
	}

	/**
	 * Each new record goes to index 0, keeping the cache newest-first like the CheckDate DESC
	 * order used by preloadHistory.
	 */
	public void addHistory(final AlertRecord alertRecord) {
		if (alertRecord != null) {
			this.post(new Runnable() {
				@Override
				public void run() {
					synchronized (PayGuardDataLayer.this.historyLock) {
						PayGuardDataLayer.this.historyItems.add(0, alertRecord);
						if (PayGuardDataLayer.this.historyListener != null) {
							PayGuardDataLayer.this.historyListener
									.onHistoryChanged(PayGuardDataLayer.this.historyItems);
						}
						ActionRunner
								.getValue(AppKeys.appContextKey)
								.getContentResolver()
								.insert(PayGuardProvider.HistoryTable.CONTENT_URI,
										PayGuardDataLayer.this
												.historyToValues(alertRecord));
					}
				}
			});
		}
	}

	/**
	 * The field is set at once on the caller's thread, and a queued task then delivers the current
	 * list unless a preload is pending. If preloadApprovedApps has not been called yet, the
	 * listener receives whatever the cache holds, possibly an empty list.
	 */
	public void setApprovedListener(final ApprovedAppListener approvedListener) {
		this.approvedListener = approvedListener;
		this.post(new Runnable() {
			@Override
			public void run() {
				synchronized (PayGuardDataLayer.this.approvedLock) {
					if (!PayGuardDataLayer.this.approvedLoading) {
						Logger.debug("PayGuardDataLayer",
								"approved app preload already complete");
						PayGuardDataLayer.this.approvedListener
								.onApprovedAppsChanged(PayGuardDataLayer.this.approvedList);
					} else {
						Logger.debug("PayGuardDataLayer",
								"waiting for the approved app preload complete");
					}
				}
			}
		});
	}

	/**
	 * The 30-day prune is posted before the catch-up task, so the first list delivered here
	 * already leaves out old entries.
	 */
	public void setHistoryListener(final HistoryListener historyListener) {
		this.historyListener = historyListener;
		this.clearOldHistory();
		this.post(new Runnable() {
			@Override
			public void run() {
				synchronized (PayGuardDataLayer.this.historyLock) {
					if (!PayGuardDataLayer.this.historyLoading) {
						Logger.debug("PayGuardDataLayer",
								"history preload already complete");
						PayGuardDataLayer.this.historyListener
								.onHistoryChanged(PayGuardDataLayer.this.historyItems);
					} else {
						Logger.debug("PayGuardDataLayer",
								"waiting for the history preload complete");
					}
				}
			}
		});
	}

	/**
	 * Checks approvedLoading because trustedPackages is filled by the approved-app preload, not by
	 * a load of its own.
	 */
	public void setTrustedListener(final TrustedAppListener trustedListener) {
		this.trustedListener = trustedListener;
		this.post(new Runnable() {
			@Override
			public void run() {
				synchronized (PayGuardDataLayer.this.approvedLock) {
					// When no preload is pending, the current trusted set is delivered at once;
					// otherwise the preload's own callback delivers it.
					if (!PayGuardDataLayer.this.approvedLoading) {
						Logger.debug("PayGuardDataLayer",
								"trust app preload already complete");
						PayGuardDataLayer.this.trustedListener
								.onTrustedAppsChanged(PayGuardDataLayer.this.trustedPackages);
					} else {
						Logger.debug("PayGuardDataLayer",
								"waiting for the trust app preload complete");
					}
				}
			}
		});
	}

	/**
	 * Null or empty input queues nothing. Records are matched by label. Removal uses the cached
	 * instance from approvedMap, so it succeeds even when the caller passes a different
	 * PkgInfoRecord object with the same label.
	 */
	public void removeApprovedApps(
			final ArrayList<PkgInfoRecord> list) {
		if (list != null && !list.isEmpty()) {
			this.post(new Runnable() {
				@Override
				public void run() {
					synchronized (PayGuardDataLayer.this.approvedLock) {
						for (int i = 0; i < list.size(); ++i) {
							final PkgInfoRecord pkgInfoRecord = list.get(i);
							if (PayGuardDataLayer.this.approvedMap
									.containsKey(pkgInfoRecord.getLabel())) {
								PayGuardDataLayer.this.approvedList
										.remove(PayGuardDataLayer.this.approvedMap
												.get(pkgInfoRecord.getLabel()));
								PayGuardDataLayer.this.approvedMap
										.remove(pkgInfoRecord.getLabel());
								PayGuardDataLayer.this.trustedPackages
										.remove(pkgInfoRecord.getLabel());
							}
						}
						// Listeners are called even when no label matched.
						if (PayGuardDataLayer.this.approvedListener != null) {
							PayGuardDataLayer.this.approvedListener
									.onApprovedAppsChanged(PayGuardDataLayer.this.approvedList);
						}
						if (PayGuardDataLayer.this.trustedListener != null) {
							PayGuardDataLayer.this.trustedListener
									.onTrustedAppsChanged(PayGuardDataLayer.this.trustedPackages);
						}
						// A delete is issued for every passed record, whether or not it was in the
						// cache.
						for (int j = 0; j < list.size(); ++j) {
							ActionRunner
									.getValue(AppKeys.appContextKey)
									.getContentResolver()
									.delete(PayGuardProvider.ApprovedAppTable.CONTENT_URI,
											"PackageName=?",
											new String[] { list.get(j)
													.getLabel() });
						}
					}
				}
			});
		}
	}

	/**
	 * The flags are set on the caller's thread before the task is posted. A second call therefore
	 * returns at once, and a catch-up task that runs before the load sees historyLoading true and
	 * waits for this load's callback.
	 */
	public void preloadHistory() {
		synchronized (this.historyLock) {
			if (this.historyPreloadStarted) {
				return;
			}
			this.historyLoading = true;
			this.historyPreloadStarted = true;
			Logger.debug("PayGuardDataLayer", "preloadHistory start");
		}
		this.post(new Runnable() {
			@Override
			public void run() {
				synchronized (PayGuardDataLayer.this.historyLock) {
					final Cursor query = ActionRunner
							.getValue(AppKeys.appContextKey)
							.getContentResolver()
							.query(PayGuardProvider.HistoryTable.CONTENT_URI,
									null, null, null,
									"CheckDate DESC");
					if (query != null) {
						if (query.moveToFirst()) {
							do {
								final AlertRecord alertRecord = PayGuardDataLayer.this
										.readHistoryItem(query);
								PayGuardDataLayer.this.historyItems
										.add(alertRecord);
							} while (query.moveToNext());
						}
						query.close();
					}
					// Cleared before the callback, so a listener set after this point is served by
					// its own catch-up task.
					PayGuardDataLayer.this.historyLoading = false;
					if (PayGuardDataLayer.this.historyListener != null) {
						Logger.debug("PayGuardDataLayer",
								"waiting ends now, notify the observer by callback");
						PayGuardDataLayer.this.historyListener
								.onHistoryChanged(PayGuardDataLayer.this.historyItems);
					}
					Logger.debug("PayGuardDataLayer", "preloadHistory end");
				}
			}
		});
	}

	/**
	 * Follows the same once-only, flag-before-post pattern as preloadHistory.
	 */
	public void preloadApprovedApps() {
		synchronized (this.approvedLock) {
			if (this.approvedPreloadStarted) {
				return;
			}
			this.approvedLoading = true;
			this.approvedPreloadStarted = true;
			Logger.debug("PayGuardDataLayer", "preload approved app start");
		}
		this.post(new Runnable() {
			@Override
			public void run() {
				synchronized (PayGuardDataLayer.this.approvedLock) {
					final Cursor query = ActionRunner
							.getValue(AppKeys.appContextKey)
							.getContentResolver()
							.query(PayGuardProvider.ApprovedAppTable.CONTENT_URI,
									null, null, null,
									"ApprovedDate DESC");
					if (query != null) {
						if (query.moveToFirst()) {
							do {
								final PkgInfoRecord pkgInfoRecord = PayGuardDataLayer.this
										.approvedFromCursor(query);
								// Rows arrive newest first by ApprovedDate, so when labels repeat
								// the newest row is kept and older duplicates are skipped.
								if (!PayGuardDataLayer.this.approvedMap
										.containsKey(pkgInfoRecord.getLabel())) {
									PayGuardDataLayer.this.approvedMap
											.put(pkgInfoRecord.getLabel(),
													pkgInfoRecord);
									PayGuardDataLayer.this.approvedList
											.add(pkgInfoRecord);
									PayGuardDataLayer.this.trustedPackages
											.add(pkgInfoRecord.getLabel());
								}
							} while (query.moveToNext());
						}
						query.close();
					}
					// Cleared while approvedLock is still held, so a catch-up task for either
					// listener runs only after the cache is full.
					PayGuardDataLayer.this.approvedLoading = false;
					if (PayGuardDataLayer.this.approvedListener != null) {
						Logger.debug("PayGuardDataLayer",
								"waiting ends now, notify the observer by callback");
						PayGuardDataLayer.this.approvedListener
								.onApprovedAppsChanged(PayGuardDataLayer.this.approvedList);
					}
					if (PayGuardDataLayer.this.trustedListener != null) {
						PayGuardDataLayer.this.trustedListener
								.onTrustedAppsChanged(PayGuardDataLayer.this.trustedPackages);
					}
					Logger.debug("PayGuardDataLayer", "preload approved app end");
				}
			}
		});
	}

	/**
	 * Runs on the calling thread without the executor or any lock, and reads the table directly
	 * instead of the cache, so it also counts rows that the prune has not yet removed.
	 */
	public int countRecentTransactions() {
		final ArrayList<AlertRecord> list = new ArrayList<AlertRecord>();
		final Cursor query = ActionRunner
				.getValue(AppKeys.appContextKey)
				.getContentResolver()
				.query(PayGuardProvider.HistoryTable.CONTENT_URI, null, null,
						null, "CheckDate DESC");
		if (query != null) {
			if (query.moveToFirst()) {
				do {
					list.add(this.readHistoryItem(query));
				} while (query.moveToNext());
			}
			query.close();
		}
		// Same 30-day cutoff as clearOldHistory: now minus 2,592,000,000 ms.
		final long n = System.currentTimeMillis()
				- TimeUnit.DAYS.toMillis(30L);
		final Iterator<AlertRecord> iterator = list.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getTimestamp() < n) {
				iterator.remove();
			}
		}
		// counts the records of the last 30 days that have any non-zero status
		int n2 = 0;
		for (int i = 0; i < list.size(); ++i) {
			final AlertRecord alertRecord = list.get(i);
			// For example, a row with statuses wifi 0, device 0, threat 0, extra 0 is not counted,
			// while one with threat 1 and the rest 0 adds 1.
			if (alertRecord.getExtraStatus() != 0 ||
					alertRecord.getThreatType() != 0 ||
					alertRecord.getWifiStatus() != 0 ||
					alertRecord.getDeviceStatus() != 0) {
				++n2;
			}
		}
		return n2;
	}

	/**
	 * Only clears the field; tasks that are already queued are not cancelled.
	 */
	public void clearHistoryListener() {
		this.historyListener = null;
	}

	public void clearApprovedListener() {
		this.approvedListener = null;
	}

	public void clearTrustedListener() {
		this.trustedListener = null;
	}

	/**
	 * Each callback receives the live cache collection on the executor thread.
	 */
	public interface TrustedAppListener {
		void onTrustedAppsChanged(final HashSet<String> p0);
	}

	public interface ApprovedAppListener {
		void onApprovedAppsChanged(
				final ArrayList<PkgInfoRecord> p0);
	}

	public interface HistoryListener {
		void onHistoryChanged(final ArrayList<AlertRecord> p0);
	}
}
