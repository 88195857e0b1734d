/*
 * Startup step that publishes a WrsUrlProvider under serverUrlKey for later actions to read, then
 * runs the legacy database migration with the app context; it always returns true.
 */
package com.pelsavio.tmmssuite.ext.wtp.action;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.ext.wtp.WrsUrlProvider;
import com.pelsavio.tmmssuite.wtp.WtpSettings;
import com.pelsavio.tmmssuite.wtp.migration.LegacyDbMigrator;

public class InitWtpAction extends Action {

	@Override
	public boolean perform() {
		// Add URL provider to action parameter
		ActionRunner.putValue(WtpSettings.serverUrlKey, new WrsUrlProvider());
		LegacyDbMigrator.getInstance(ActionRunner.getValue(AppKeys.appContextKey)).migrateAll();
		return true;
	}
}
