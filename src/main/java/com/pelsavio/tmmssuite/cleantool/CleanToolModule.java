/*
 * Contract for a loadable cleaning module, which identifies itself by id, name and version and
 * scans or cleans through Bundles keyed by the constants below. CleanTask puts the malware array
 * into the bundle and reads back the clean error, warning and follow-up names from the same
 * bundle, where an empty error means success.
 */
package com.pelsavio.tmmssuite.cleantool;

import android.os.Bundle;

public interface CleanToolModule {
	
	int getId();
	
	String getName();
	
	int getVersion();
	
	void setEnv(Bundle bundle);
	
	void scan(Bundle bundle);
	
	void setScanTask(ScanTask scanTask);
	
	void cancelScan();
	
	/**
	 * Reports results by writing into the given bundle rather than by returning them.
	 */
	void clean(Bundle bundle);
	
	void setCleanTask(CleanTask cleanTask);
	
	static final String EXTRA_MALWARE_ARRAY = "MALWARE_ARRAY"; // input: package array
	static final String EXTRA_UNINSTALL_PACKAGE_NAME = "UNINSTALL_PACKAGE_NAME"; // output: uninstall key package name
	static final String EXTRA_DEACTIVE_COMPONENT_NAME = "DEACTIVE_COMPONENT_NAME"; // output: device admin component name
	static final String EXTRA_CLEAN_ERROR = "CLEAN_ERROR";
	static final String CLEAN_ERROR_UNKNOWN = "UNKNOWN";
	static final String CLEAN_ERROR_UNINSTALL_REQUIRED = "UNINSTALL_REQUIRED"; // need uninstall
	static final String CLEAN_ERROR_DEVICE_ADMIN_ACTIVE = "DEVICE_ADMIN_ACTIVE"; // device admin package active, need deactive
	static final String CLEAN_ERROR_ROOT_PERMISSION_DENIED = "ROOT_PERMISSION_DENIED";

	static final String EXTRA_CLEAN_WARN = "CLEAN_WARN";
	static final String CLEAN_WARN_MAY_NOT_TOTALLY_CLEAN = "MAY_NOT_TOTALLY_CLEAN";
}
