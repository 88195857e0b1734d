/*
 * Typed keys for the values CleanTask reads from and writes into the task's shared data; only the
 * module version is given a default, 0, in its constructor call.
 */
package com.pelsavio.tmmssuite.cleantool;

import com.pelsavio.tmmssuite.core.base.Key;

interface CleanTaskKeys {
	
	Key<Integer> moduleIdKey = new Key<Integer>("ModuleId");
	Key<Integer> moduleVersionKey = new Key<Integer>("ModuleVersion", 0);
	Key<String[]> malwareArrayKey = new Key<String[]>("MalwareArray");
	Key<String> uninstallPackageNameKey = new Key<String>("UninstallPackageName");
	Key<String> deactiveComponentNameKey = new Key<String>("DeactiveDpmComponentName");
	Key<String> cleanResultWarnKey = new Key<String>("CleanResultWarn");
}
