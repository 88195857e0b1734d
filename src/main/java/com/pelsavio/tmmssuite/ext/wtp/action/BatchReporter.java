/*
 * Coalesces bursts of record calls into one delayed row in a ScanRecordStore. The first call after
 * a flush schedules a TimerTask for period milliseconds, later calls only raise pendingCount, and
 * the task writes the total and resets it to zero. For example, three calls within 5000 ms with
 * period 5000 produce one insertRecord with count 3.
 */
package com.pelsavio.tmmssuite.ext.wtp.action;

import com.pelsavio.tmmssuite.consumer.scanhistory.ScanRecordStore;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Batch reporting the scan records
 */
public class BatchReporter {
	private int period = 5000;

	private boolean countAll = false;
	private int pendingCount;
	private Timer timer;
	private TimerTask pendingTask;
	private final Object lock;

	public BatchReporter(boolean countAll, int period) {
		this.countAll = countAll;
		pendingCount = 0;
		timer = new Timer();
		pendingTask = null;
		lock = new Object();

		this.period = period;
	}

	/**
	 * The store passed by the call that starts a batch is the one the task writes to; stores
	 * passed by later calls in the same window are not used.
	 */
	public void record(final ScanRecordStore store) {
		synchronized (lock) {
			pendingCount++;
			if (pendingCount == 1) {
				// a new task is to be pended
				if (pendingTask != null) {
					pendingTask.cancel();
				}

				pendingTask = new TimerTask() {
					@Override
					public void run() {
						synchronized (lock) {
							if (pendingCount > 0) {
								if (null != store) {
									store.insertRecord(System.currentTimeMillis(), pendingCount, countAll ? pendingCount : 0, 0, 0);
								}

								pendingCount = 0;
							}
						}
					}
				};

				timer.schedule(pendingTask, period);
			}
		}
	}
}
