/*
 * Runs one cleaning module on a background thread once the task is ready. It first deletes every
 * other module, then checks the chosen module's zip signature and version. Inputs come from the
 * task's shared data (module id, minimum version, malware packages), and results go back into the
 * same data as error or warning keys. Every failure path sets the Error state and posts 4, while a
 * clean with no error posts 2. When the task is done, the module that was used is deleted.
 */
package com.pelsavio.tmmssuite.cleantool;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.app.TaskControl.TaskState;
import com.pelsavio.tmmssuite.core.app.task.TaskBase;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;

public class CleanTask extends ScanTaskBase implements CleanTaskKeys {
	
	/**
	 * Holds the thread started in onReady; the cancel, error and done callbacks only drop this
	 * reference.
	 */
	private Thread worker;
	
	private void clearWorker() {
		worker = null;
	}
	
	@Override	
	protected void onReady() {
		super.onReady();
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				Logger.info("=========== clean tool clean task begin");
				ModuleManager mgr = ModuleManager.getInstance();
				int moduleId = data.get(moduleIdKey);
				int moduleVersion = data.get(moduleVersionKey);
				// Only the module about to run is kept; every other module is removed before
				// validation starts.
				mgr.deleteOtherModules(moduleId);
				String expectedSignature = ActionRunner.getValue(CleanToolConstants.moduleSignature);
				if (TextUtils.isEmpty(expectedSignature)) {
					Logger.error("module validation key not set correctly");
				}
				String actualSignature = PackageUtils.getFileSignature(mgr.getModuleZipPath(moduleId));
				// A null signature, for example when no readable zip exists, counts as a mismatch,
				// so a module is loaded only after its signature matched.
				boolean signatureMatched = actualSignature != null && actualSignature.equals(expectedSignature);
				// Loading is skipped on mismatch, so the null branch below only catches modules
				// that passed the signature check but failed to load.
				CleanToolModule module = signatureMatched ? mgr.loadModule(moduleId) : null;
				if (!signatureMatched) {
					Logger.error("module certificate not correct");
					mgr.deleteModule(moduleId);
					data.set(TaskBase.lastErrorKey, "Unknown");
					setState(TaskState.Error);
					postMessage(4);
				} else if (module == null) {
					// module not present, failed directly
					data.set(TaskBase.lastErrorKey, "ModuleNotPresent");
					setState(TaskState.Error);
					postMessage(4);
					Logger.info("module [" + moduleId + "] not present.");
				} else if (module.getVersion() < moduleVersion) {
					// module not updated, also failed
					mgr.deleteModule(moduleId);
					data.set(TaskBase.lastErrorKey, "ModuleNotUpdate");
					setState(TaskState.Error);
					postMessage(4);
					Logger.info("module [" + moduleId + "] not updated.");
				} else {
					// The cached root flag is recomputed only while it is false; a denied su
					// prompt is also stored as true, so later runs skip the probe.
					Boolean isDeviceRoot = ActionRunner.getValue(CleanToolConstants.isDeviceRoot);
					if (!isDeviceRoot.booleanValue()) {
						try {
							ActionRunner.putValue(CleanToolConstants.isDeviceRoot, Boolean.valueOf(RootUtil.isRooted()));
						} catch (RootUtil.SuperUserDenyException e) {
							ActionRunner.putValue(CleanToolConstants.isDeviceRoot, Boolean.valueOf(true));
						}						
					}
					// The bundle is both input and output: malware packages go in, and the module
					// writes its error, warning and follow-up names back into it.
					Bundle extra = new Bundle();
					String[] malwareArray = data.get(malwareArrayKey);
					if (malwareArray != null && malwareArray.length > 0) {
						extra.putStringArray(CleanToolModule.EXTRA_MALWARE_ARRAY, malwareArray);
					}
			        Logger.verbose("module [" + module.getName() + "] clean start");
			        String cleanError;
					// Starts as unknown so that an exception thrown from clean still ends in the
					// error path; after a normal return the module's own error string, possibly
					// null, replaces it.
					cleanError = CleanToolModule.CLEAN_ERROR_UNKNOWN;
					try {
						module.clean(extra);
						cleanError = extra.getString(CleanToolModule.EXTRA_CLEAN_ERROR);
					} catch (SecurityException e) {
						Logger.warn("module signature not correct");
						cleanError = CleanToolModule.CLEAN_ERROR_UNKNOWN;
						// A SecurityException also discards the module zip, besides failing the
						// clean.
						mgr.deleteModule(moduleId);
					} catch (Exception e) {
						// a failing module leaves the error as unknown
					}
					Logger.verbose("module [" + module.getName() + "] clean end");
			        // A missing or empty error string means the clean succeeded.
			        if (!TextUtils.isEmpty(cleanError)) {
			        	Logger.info("clean task failed: " + cleanError);
			        	// Each known module error maps to a task error name; the device admin and
			        	// uninstall cases also copy the component or package name needed for the
			        	// follow-up step.
			        	if (cleanError.equals(CleanToolModule.CLEAN_ERROR_DEVICE_ADMIN_ACTIVE)) {
			        		String componentName = extra.getString(CleanToolModule.EXTRA_DEACTIVE_COMPONENT_NAME);
			        		if (TextUtils.isEmpty(componentName)) {
			        			Logger.error("component not set when deactive action required");
			        		}
			        		data.set(TaskBase.lastErrorKey, "DeviceAdminActive");
			        		data.set(deactiveComponentNameKey, componentName);			        		
			        	} else if (cleanError.equals(CleanToolModule.CLEAN_ERROR_UNINSTALL_REQUIRED)) {
			        		data.set(TaskBase.lastErrorKey, "UninstallRequired");
			        		data.set(uninstallPackageNameKey, extra.getString(CleanToolModule.EXTRA_UNINSTALL_PACKAGE_NAME));
			        	} else if (cleanError.equals(CleanToolModule.CLEAN_ERROR_ROOT_PERMISSION_DENIED)) {
			        		data.set(TaskBase.lastErrorKey, "RootPermissionDenied");
			        	} else {
			        		data.set(TaskBase.lastErrorKey, "Unknown");
			        	}
						setState(TaskState.Error);
						postMessage(4);			        	
			        } else {
			        	String warn = extra.getString(CleanToolModule.EXTRA_CLEAN_WARN);
			        	// Only the one known warning is recorded; any other warning string is
			        	// ignored and the run still counts as a success.
			        	if (!TextUtils.isEmpty(warn) && warn.equals(CleanToolModule.CLEAN_WARN_MAY_NOT_TOTALLY_CLEAN)) {
			        		data.set(cleanResultWarnKey, "MayNotTotallyClean");
			        	}
			    		postMessage(2);
			        }
				}
				Logger.info("=========== clean tool clean task end");
			}
		};
		worker = new Thread(r);
		worker.start();
	}
	
	@Override
	protected void onCancel() {
		// Only the reference is cleared; a clean already in progress keeps running.
		clearWorker();
		super.onCancel();
	}
	
	@Override
	protected void onError() {
		clearWorker();
		super.onError();
	}
	
	@Override
	protected void onDone() {
		clearWorker();
		// The module is removed after a successful run, so a later clean cannot reuse it.
		ModuleManager.getInstance().deleteModule(data.get(moduleIdKey));
		super.onDone();
	}

}
