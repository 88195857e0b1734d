/*
 * Resolves and loads product.properties from the app data Library folder, using the app context
 * stored in ActionRunner. perform only adds the file name to AuModuleDeployer.deployFileNames and
 * always returns true.
 */
package com.pelsavio.tmmssuite.f.a;

import com.pelsavio.tmmssuite.util.ActivityUtil;
import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.update.AuModuleDeployer;

import java.io.File;
import java.util.Properties;

public class ProductPropertiesSetup extends Action {
	public static String getPropertiesPath() {
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		File propFile = new File(ActivityUtil.getAppDataPath(context),
				"Library/product.properties");
		return propFile.getAbsolutePath();
	}

	public static Properties loadProductProperties() {
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		File propFile = new File(ActivityUtil.getAppDataPath(context),
				"Library/product.properties");
		String propPath = propFile.getAbsolutePath();
		if (propFile.exists()) {
			return AuModuleDeployer.loadProperties(propPath);
		} else {
			// Callers get null when the file is absent and must check for it.
			return null;
		}

	}

	@Override
	public boolean perform() {
		AuModuleDeployer.deployFileNames.add("product.properties");
		return true;
	}
}
