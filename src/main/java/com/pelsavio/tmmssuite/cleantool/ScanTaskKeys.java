/*
 * Typed keys under which ScanTask publishes malware found per module and the name of the module
 * being scanned.
 */
package com.pelsavio.tmmssuite.cleantool;

import com.pelsavio.tmmssuite.core.base.Key;

import java.util.Map;

interface ScanTaskKeys {
    Key<Map<String, String[]>> malwareMap = new Key<> ("MalwareMap");
    Key<String> scanModuleName = new Key<> ("ScanModuleName");
}
