package com.pelsavio.tmmssuite.cleantool;

import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

/**
 * Constants for CleanTool module using.
 */
public interface CleanToolConstants {
	/** module folder path */
	String  moduleDir = ActionRunner.getValue(AppKeys.appContextKey).getDir("CTmodule", Context.MODE_PRIVATE).getAbsolutePath();
	/** Key for judging device is rooted */
	Key<Boolean> isDeviceRoot = new Key<> ("CleanTool_IsDeviceRoot", false);
	/** Key for the module signature */
	Key<String> moduleSignature = new Key<> ("CleanTool_ModuleSignature");
}
