/*
 * Exposes the inherited keyed data store through a public typed setter, so callers holding the
 * task can record values.
 */
package com.pelsavio.tmmssuite.cleantool;

import com.pelsavio.tmmssuite.core.app.task.ThreadTask;
import com.pelsavio.tmmssuite.core.base.Key;

public class ScanTaskBase extends ThreadTask {

    public <V> void putValue(Key<V> scannedK, V scannedV) {
        data.set(scannedK, scannedV);
    }
}
