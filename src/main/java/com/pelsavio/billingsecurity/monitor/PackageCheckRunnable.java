/*
 * Lets an executor run a package lookup on its own thread.
 */
package com.pelsavio.billingsecurity.monitor;

import com.pelsavio.billingsecurity.scan.PackageCheckTask;

public class PackageCheckRunnable extends PackageCheckTask<String> implements Runnable {
	@Override
	public void run() {
		loadPackageInfo();
	}
}
