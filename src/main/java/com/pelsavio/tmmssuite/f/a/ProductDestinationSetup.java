/*
 * Action that, once per run, loads product.properties from the app data Library folder into the
 * shared context, records its path, and sets its Destination in memory. ensureProductDirectory
 * picks a "mobile_security" folder on external storage when that root is a writable directory,
 * otherwise a "product" folder under the app's files dir. It then runs chmod 775 and mkdir on that
 * folder. ProductDestinationCleaner later removes Destination and saves the file.
 */
package com.pelsavio.tmmssuite.f.a;

import com.pelsavio.tmmssuite.util.ActivityUtil;
import android.content.Context;
import android.os.Environment;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.f.ProductKeys;
import com.pelsavio.tmmssuite.update.AuModuleDeployer;
import com.pelsavio.tmmssuite.update.UpdateTask;

import java.io.File;
import java.util.Properties;

public class ProductDestinationSetup extends Action {
	public static String ensureProductDirectory(Context context) {
		String destination;
		File root = Environment.getExternalStorageDirectory();
		File hqFile = null;
		if (root.isDirectory() && root.canWrite()) {
			hqFile = new File(root, "mobile_security");
			destination = hqFile.getAbsolutePath();
		} else {
			destination = context.getFilesDir().getAbsolutePath() + "/product";
			hqFile = new File(destination);
		}

		// chmod runs before mkdir; its exit code and any exception are only logged and never
		// change the returned path.
		chmodPath(destination);

		// The mkdir result is ignored, so a directory that already exists is fine.
		hqFile.mkdir();
		return destination;
	}

    public static void chmodPath(String path){
        try {
            int exitcode = PackageUtils.runCommand("chmod 775 " + path);
            if (exitcode == 0)
                Logger.debug("chmod "+path+"success");
            else
                Logger.debug("chmod "+path+"failed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



	@Override
	public boolean perform() {
		// Properties already in the context mean an earlier run did this setup, so nothing is
		// reloaded or reset.
		if (getValue(UpdateTask.keyProperties) != null) {
			return true;
		} else {
			Context context = ActionRunner.getValue(AppKeys.appContextKey);
			File propFile = new File(ActivityUtil.getAppDataPath(context),
					"Library/product.properties");
			String propPath = propFile.getAbsolutePath();
			if (propFile.exists()) {
				Properties productProps = AuModuleDeployer
						.loadProperties(propPath);
				putValue(UpdateTask.keyProperties, productProps);
				putValue(ProductKeys.productFileNameKey, propPath);
				String destination = ensureProductDirectory(context);
				// Set only in memory here; the file is not saved.
				productProps.setProperty("Destination", destination);
				Logger.info("Product destination = " + productProps.getProperty("Destination"));
				return true;
			} else {
				// A missing file puts nothing into the context and fails the action.
				return false;
			}
		}
	}
}
