package com.pelsavio.mars.marssdk.scan;

/**
 * Callbacks of the scan engine: the native side calls them on the thread that runs the scan.
 */
public interface OnScanEventsListener {
    /** One scanned file; result.isMalware() tells whether the pattern matched it. */
    void onScanResult(ScanResult result);

    /** All files handed to one scanFiles call are done; count is how many were scanned. */
    void onScanCompleted(int count);
}
