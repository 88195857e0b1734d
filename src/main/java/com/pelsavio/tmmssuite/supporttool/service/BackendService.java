/*
 * Collects device logs in an unbound Android service and delivers them, either by uploading
 * through SupportServiceClient or by handing the files to a mail app. handleIntent turns each
 * incoming action into a numbered message. collectHandler and uploadHandler process those messages
 * on two HandlerThreads, and callbackHandler processes them on the main thread; all three share
 * the same ServiceHandler switch. Long work such as LogCollector, DumpTask, CrashLogCollector and
 * the upload loop runs on a shared cached thread pool, and reports back by posting to the
 * handlers. The config, the collector references, collectCode and the uploading flag are shared
 * across these threads, and message 4 ends a run by stopping both threads and the service.
 */
package com.pelsavio.tmmssuite.supporttool.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.encrypt.TmEncrypt;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.supporttool.diagnostics.CollectConfig;
import com.pelsavio.tmmssuite.supporttool.diagnostics.CtisRequest;
import com.pelsavio.tmmssuite.supporttool.diagnostics.CtisResult;
import com.pelsavio.tmmssuite.supporttool.diagnostics.MailConfig;
import com.pelsavio.tmmssuite.supporttool.diagnostics.ServiceConfig2;
import com.pelsavio.tmmssuite.supporttool.diagnostics.SftpConfig;
import com.pelsavio.tmmssuite.supporttool.diagnostics.SmtpConfig;
import com.pelsavio.tmmssuite.supporttool.diagnostics.StartupType;
import com.pelsavio.tmmssuite.supporttool.logcollect.CrashLogCollector;
import com.pelsavio.tmmssuite.supporttool.logcollect.DumpTask;
import com.pelsavio.tmmssuite.supporttool.logcollect.LogCollector;
import com.pelsavio.tmmssuite.supporttool.logcollect.SupportServiceClient;
import com.pelsavio.tmmssuite.supporttool.device.DeviceInfoCollector;
import com.pelsavio.tmmssuite.supporttool.receiver.LogCollectionCallbackReceiver;
import com.pelsavio.tmmssuite.supporttool.util.FileUtil;
import com.pelsavio.tmmssuite.supporttool.util.LogConfig;
import com.pelsavio.tmmssuite.supporttool.util.StringUtil2;
import com.pelsavio.tmmssuite.supporttool.util.SupportLog;
import com.pelsavio.tmmssuite.supporttool.util.SupportPaths;
import com.pelsavio.tmmssuite.util.LicenseDigest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackendService extends Service {
	/**
	 * Log tag for this class, built once per instance and passed to every Logger and SupportLog
	 * call.
	 */
	private final String tag = SupportPaths.getTag(BackendService.class);
	/**
	 * Set by message 1 and never cleared, so repeated start requests while the service lives reuse
	 * the running collector instead of starting another.
	 */
	private LogCollector collectTask;
	/**
	 * Set by message 2 and never cleared, so at most one DumpTask runs per service instance.
	 */
	private DumpTask uploadTask;
	private HandlerThread collectThread;
	private HandlerThread uploadThread;
	private Handler collectHandler;
	private Handler uploadHandler;
	private Handler callbackHandler;
	/**
	 * Set by the upload runnable on a pool thread and read by message 7 on the upload thread; a
	 * second send request that arrives during an upload is dropped.
	 */
	private boolean uploading = false;
	/**
	 * Static, so every instance of this service shares one pool; a cached pool creates threads as
	 * needed, letting collection and upload run at the same time.
	 */
	private static final Executor EXECUTOR = Executors.newCachedThreadPool();
	private CollectConfig params;
	/**
	 * Non-null only while a CrashLogCollector run is active; message 8 clears it after saving, and
	 * the upload runnable waits for that.
	 */
	private CrashLogCollector logCollector;
	/**
	 * Set only by the TMMS_LOG_COLLECT action and read by messages 6 and 8 to choose between
	 * SimLock and the other modes.
	 */
	private String collectCode;
	private String fileName;

	@Override
	public void onCreate() {
		super.onCreate();
		// Threads must exist before any intent arrives, because handleIntent posts straight to
		// collectHandler and uploadHandler.
		initThreads();
		// Builds params, which every later action reads; any exception thrown here, such as a
		// non-numeric port resource, escapes onCreate.
		initParams();
		logParams();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any exception from dispatching the intent is printed and the service stops itself,
		// rather than keeping half-started work alive.
		try {
			handleIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
		// Returns whatever restart mode the base Service class chooses.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the target path, or null when write permission is missing or the copy fails.
	 */
	private String copyToMailFolder(String name, File src) {
		// The destination is fixed under external storage, e.g. name "a.log" gives
		// "<external>/SupportToolMail/a.log".
		String path = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "SupportToolMail";
		path += File.separator + name;

		// Without the storage write permission nothing is copied, and the caller falls back to
		// attaching the original file.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		// The parent folder is taken as everything before the last separator, which is the
		// SupportToolMail folder itself.
		File backup_dir = new File(path.substring(0, path.lastIndexOf(File.separator)));
		if (!backup_dir.exists()) {
			try {
				backup_dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		OutputStream out = null;
		InputStream in = null;

		// Any open or copy failure returns null, so sendLogByMail keeps the source file instead of
		// deleting it.
		try {
			File dest = new File(path);
			out = new FileOutputStream(dest);
			in = new FileInputStream(src);
			copyStream(in, out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed on every path, and a close failure is only printed, so it
			// cannot replace the earlier return value.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}

	/**
	 * A null intent, such as one from a system restart, does nothing; a null action stops both
	 * threads and the service.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			if (action == null) {
				stopThreads();
				stopServices();
			} else {
				Logger.debug(tag, "get action " + action);
				// Manual start follows params' default startup through startByParams, while the
				// AUTO_ variants set automation so that message 5 also triggers a dump.
				if (action.equals("com.pelsavio.mobile.tool.STARTUP_TASK")) {
					params.setAutomation(false);
					startByParams();

				} else if (action.equals("com.pelsavio.mobile.tool.STOP_TASK")) {
					params.setAutomation(false);
					stopCollect();

				} else if (action.equals("com.pelsavio.mobile.tool.AUTO_STARTUP_TASK")) {
					params.setAutomation(true);
					startCollectLog();

				} else if (action.equals("com.pelsavio.mobile.tool.AUTO_STOP_TASK")) {
					params.setAutomation(true);
					stopCollect();

				} else if (action.equals("com.pelsavio.tmmssuite.supporttool.TMMS_LOG_COLLECT_TASK")) {
					params.setAutomation(false);
					// The code and file name come from extras under DeviceInfoCollector's keys;
					// the file name falls back to the code when blank.
					collectCode = intent
							.getStringExtra(DeviceInfoCollector.TCODE_KEY);
					fileName = intent.getStringExtra(DeviceInfoCollector.FNAME_KEY);
					if (collectCode != null) {
						SupportLog.log(tag,
								"get collector tCode: " + collectCode + "  Dump mode:" + FileUtil.isDumpMode());
					}
					if (!StringUtil2.isEmpty(fileName)) {
						SupportLog.log(tag, "get collector fName: " + fileName);
						params.setFileName(fileName);
					} else {
						params.setFileName(collectCode);
					}
					// Reloads LogConfig values before message 6 builds a CrashLogCollector from
					// params.
					refreshParams();
					// A blank code means there is nothing to collect, so the service shuts down
					// instead of posting message 6.
					if (StringUtil2.isEmpty(collectCode)) {
						SupportLog
								.log(tag,
										"get collector tCode: is null, stop service ...");
						stopThreads();
						stopServices();
					} else {
						collectHandler.sendEmptyMessage(6);
					}
				} else if (action.equals("com.pelsavio.tmmssuite.supporttool.STOP_LOG_COLLECT_TASK")) {
					// Sends message 8 to stop and save the CrashLogCollector; nothing is checked
					// first, so it is a no-op when no collection is running.
					collectHandler.sendEmptyMessage(8);

				} else if (action.equals("com.pelsavio.tmmssuite.supporttool.SEND_FILE_TO_CTIS_TASK")) {
					// Re-reads the retry count and forces SFTP as the startup before message 7
					// runs the upload on the upload thread.
					params.setAutomation(false);
					LogConfig.init(this);
					params.setUploadRetryTime(LogConfig.getUploadRetryTime());
					params.getCommDataObject().setDefaultStartup("SFTP");
					uploadHandler.sendEmptyMessage(7);
				} else {
					// Any unrecognised action ends the service.
					SupportLog.log(tag, "action not found");
					stopThreads();
					stopServices();
				}
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks and writes only the count read, so a 2500-byte file becomes
	 * writes of 1024, 1024 and 452 bytes.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Deletes whatever file is currently set on the SFTP config, which after upload is the
	 * combined or single log file; it acts only when cache files are listed.
	 */
	private void deleteCombinedFile(FileUtil fileUtil, ServiceConfig2 serviceConfig) {
		if (fileUtil == null || serviceConfig == null) {
			return;
		}
		if (fileUtil.getCacheFiles() != null) {
			Logger.debug(tag, "delete combine file");
			File combinedFile = serviceConfig.getSftpConfig().getFile();
			if (combinedFile != null) {
				combinedFile.delete();
			}
		}
	}

	private void showResultToast(String resultMessage) {
		SupportLog.log(tag, "showResultToast");
		Toast.makeText(this, resultMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Each field goes into the bundle only when present, and what is omitted when it is 0, so the
	 * receiver must handle missing keys.
	 */
	private void sendCallback(String resultCode, String resultReason,
			String token, int what, String callbackAction) {

		Bundle bundle = new Bundle();
		if (resultCode != null) {
			bundle.putString(
					"CALLBACK_BUNDLE_RESULT_KEY", resultCode);
		}
		if (resultReason != null) {
			bundle.putString(
					"CALLBACK_BUNDLE_RESULT_REASON_KEY",
					resultReason);
		}
		if (token != null) {
			bundle.putString("CALLBACK_BUNDLE_TOKEN_KEY",
					token);
		}
		if (what != 0) {
			bundle.putInt("CALLBACK_BUNDLE_WHAT_KEY", what);
		}
		Intent intent = new Intent();
		// An explicit component plus the given action lets LogCollectionCallbackReceiver tell the
		// outcomes apart by action.
		intent.setClass(this, LogCollectionCallbackReceiver.class);
		intent.putExtra("CALLBACK_BUNDLE_KEY", bundle);
		intent.setAction(callbackAction);
		broadcastIntent(intent);
	}

	private void broadcastIntent(Intent intent) {
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each regular file is renamed in place to its path plus ".bak", e.g. "x.log" becomes
	 * "x.log.bak"; exceptions are printed and end the loop.
	 */
	private void backupCacheFiles(File[] files) {
		try {
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null && files[i].isFile()) {
						String backup = files[i].getAbsolutePath() + ".bak";
						files[i].renameTo(new File(backup));
						Logger.debug(tag, "Backup cachefile... " + files[i].getName());
					}
				}
			} else {
				Logger.debug(tag, "no cache file need to delete");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toasts are shown from the main thread, so the token is posted as message 10 to
	 * callbackHandler rather than shown from the upload pool thread.
	 */
	private void sendTokenToast(String token) {
		Message newMsg = Message.obtain();
		newMsg.what = 10;
		Bundle b = new Bundle();
		b.putString("token", token);
		newMsg.setData(b);
		callbackHandler.sendMessage(newMsg);
	}

	/**
	 * Expects a non-null array with non-null entries; it is called only after every file was
	 * copied for mail.
	 */
	private void deleteFiles(File[] files) {
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	// ===============Params definition:===========
	private void initParams() {
		// Hard-coded defaults that refreshParams and the actions later override in part.
		params = new CollectConfig();
		// default
		params.setDefaultStartup("All");
		// 512 * 1024
		params.setCollectSizeLimit(524288);
		// 512 * 2048
		params.setDumpSizeLimit(1048576);
		params.setTempFileAmount(5);
		params.setDumpTimeout(180);
		params.setLogLevel(5);
		params.setDumpDataSource("All");
		params.setLogFilter("TMMS");
		params.setDefaultLogFilter("*:V");
		params.setAutomation(false);
		params.setBaseDir(SupportPaths.BASE_DIR);
		params.setCollectDir(SupportPaths.getCollectDir(getApplicationContext()));
		params.setDumpDir(SupportPaths.getDumpDir(getApplicationContext()));
		// The collect timeout starts at 1 here and is replaced from LogConfig when refreshParams
		// runs.
		params.setCollectTimeout(1);
		LogConfig.init(this);

		// One ServiceConfig2 holds the mail, SMTP and SFTP settings and is reached later through
		// params.getCommDataObject().
		ServiceConfig2 serviceConfig = new ServiceConfig2();

		MailConfig mailConfig = new MailConfig();
		mailConfig.setHttpMethod("post");
		mailConfig.setProtocol("https");
		mailConfig.setMailAddress("support@mail.example");

		SmtpConfig smtpConfig = new SmtpConfig();
		smtpConfig.setPort("465");
		smtpConfig.setHost("smtp.gmail.com");
		smtpConfig.setConnectionType(0);

		SftpConfig sftpConfig = new SftpConfig();
		// The ServiceConfig setting's host replaces the fixed address.
		sftpConfig.setIp(Uri.parse(NetworkUtils.probeUrl("sftp://" + getString(R.string.sftp_ip))).getHost());
		// The password resource is stored encrypted and decrypted by TmEncrypt before use.
		sftpConfig.setPassword(TmEncrypt.decryptStr(getString(R.string.sftp_password)));
		sftpConfig.setDefaultFolder(getString(R.string.sftp_default_folder));
		sftpConfig.setAccount(getString(R.string.sftp_account));
		// Integer.valueOf throws if the port resource is not numeric, and that exception escapes
		// onCreate.
		sftpConfig.setPort(Integer.valueOf(getString(R.string.sftp_port)));
		// A known_hosts line for the server; with none, no host is trusted and the upload fails.
		sftpConfig.setHostKey(getString(R.string.sftp_host_key));

		// Either the stored account or the license digest; a failed lookup is only logged, and a
		// null identity is still stored.
		String identify = getIdentifyAccount();
		if (StringUtil2.isEmpty(identify)) {
			Logger.debug(tag, "get identity account is failed");
		}

		params.setIdentifyAccount(identify);
		params.setUseIdentifyAccount(true);
		// The SMTP account is the identity, and message 5 uses it to choose between
		// collectTask.sendLogFile and the mail app.
		smtpConfig.setAccount(identify);
		serviceConfig.setMailConfig(mailConfig);
		serviceConfig.setSmtpConfig(smtpConfig);
		serviceConfig.setSftpConfig(sftpConfig);
		serviceConfig.setDefaultStartup("SFTP");

		params.setCommDataObject(serviceConfig);
	}

	/**
	 * Writes the effective settings to the support log once at creation, to show which defaults
	 * were active.
	 */
	private void logParams() {
		if (params != null) {
			SupportLog.log(tag, "getDefaultStartup:" + params.getDefaultStartup());
			SupportLog.log(tag, "getDumpDataSource:" + params.getDumpDataSource());
			SupportLog.log(tag,
					"getCollectTimeout:"
							+ String.valueOf(params.getCollectTimeout()));
			SupportLog.log(tag,
					"getcSizeLimit:" + String.valueOf(params.getCollectSizeLimit()));
			SupportLog.log(tag,
					"getdSizeLimit:" + String.valueOf(params.getDumpSizeLimit()));
			SupportLog.log(tag,
					"getDumpTimeout:" + String.valueOf(params.getDumpTimeout()));
			SupportLog.log(tag,
					"getTempFileAmount:" + String.valueOf(params.getTempFileAmount()));
			SupportLog.log(tag,
					"getCommDataObject().getDefaultStartup:"
							+ params.getCommDataObject().getDefaultStartup());
			SupportLog.log(tag,
					"getHttpMethod:" + params.getCommDataObject().getMailConfig().getHttpMethod());
			SupportLog.log(tag,
					"getProtocol:" + params.getCommDataObject().getMailConfig().getProtocol());
			SupportLog.log(tag,
					"getMailServerPort:" + String.valueOf(params.getCommDataObject().getSmtpConfig().getPort()));
			SupportLog.log(tag,
					"getMailAddress:" + params.getCommDataObject().getMailConfig().getMailAddress());
			SupportLog.log(tag, "getDefaultLogFilter:" + params.getDefaultLogFilter());
			SupportLog.log(tag, "getIsAutomation:" + params.isAutomation());
			SupportLog.log(tag, "getCollectTimeout:"
					+ params.getCollectTimeout());
		}
	}
	/**
	 * Loads LogConfig and copies its retry, timeout, size, filter, temp amount, level and flags
	 * onto params, overriding the onCreate defaults.
	 */
	private void refreshParams() {
		if (params != null) {
			LogConfig.init(this);
			params.setUploadRetryTime(LogConfig.getUploadRetryTime());
			params.setCollectTimeout(LogConfig.getCollectTimeout());
			params.setCollectSizeLimit(LogConfig.getCollectLimit());
			params.setLogFilter(LogConfig.getLogFilter());
			params.setTempFileAmount(LogConfig.getTempAmount());
			params.setLogLevel(LogConfig.getLogLevel());
			params.setLogFilterEnabled(LogConfig.isEnableLogFilter());
			params.setShowDebugEnabled(LogConfig.isShowDebugEnable());
		}
	}

	/**
	 * Unlike startByParams, always starts log collection only, whatever the default startup is.
	 */
	private void startCollectLog() {
		if (params != null) {
			collectHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Dispatches on the default startup string: CollectLog sends message 1, DumpInfo sends message
	 * 2, and All sends both so collection and dump run in parallel.
	 */
	private void startByParams() {
		if (params != null) {
			String type = params.getDefaultStartup();
			if (type.equals(StartupType.CollectLog.toString())) {
				collectHandler.sendEmptyMessage(1);
			} else if (type.equals(StartupType.DumpInfo.toString())) {
				uploadHandler.sendEmptyMessage(2);
			} else if (type.equals(StartupType.All.toString())) {
				collectHandler.sendEmptyMessage(1);
				uploadHandler.sendEmptyMessage(2);
			} else
				SupportLog.log(tag, "no suit startup params");
		} else
			SupportLog.log(tag, "get params error");
	}

	/**
	 * Message 5 is posted to the collect thread, where collectTask is read.
	 */
	private void stopCollect() {
		collectHandler.sendEmptyMessage(5);
	}

	private void initThreads() {
		// Two threads keep collection control and upload control from blocking each other;
		// callbackHandler uses the main looper for UI work.
		collectThread = new HandlerThread("HandlerThread1");
		uploadThread = new HandlerThread("HandlerThread2");
		collectThread.start();
		uploadThread.start();

		// getLooper blocks until each thread has started its looper, which is why start comes
		// first.
		collectHandler = new ServiceHandler(collectThread.getLooper());
		uploadHandler = new ServiceHandler(uploadThread.getLooper());
		callbackHandler = new ServiceHandler(getMainLooper());
	}

	/**
	 * Stops this service by explicit class; the threads must be stopped separately by stopThreads.
	 */
	private void stopServices() {
		SupportLog.log(tag, "stopServices");
		Intent intent = new Intent();
		intent.setClass(this, BackendService.class);
		stopService(intent);
	}

	/**
	 * Quits each looper, clears the field and interrupts the thread; after this the loopers
	 * process no further messages sent through collectHandler or uploadHandler.
	 */
	private void stopThreads() {
		SupportLog.log(tag, "stopThread");
		if (collectThread != null) {
			collectThread.quit();
			Thread t = collectThread;
			collectThread = null;
			t.interrupt();
		}

		if (uploadThread != null) {
			uploadThread.quit();
			Thread t = uploadThread;
			uploadThread = null;
			t.interrupt();
		}
	}

	private String getAccount() {
		PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getApplicationContext());
		return preferenceHelper.account();
	}

	/**
	 * Falls back to the license digest when the stored account is empty; if either call throws,
	 * whatever was set so far is returned, possibly null.
	 */
	private String getIdentifyAccount() {
		String account = null;
		try {
			account = getAccount();
			if (StringUtil2.isEmpty(account)) {
				account = LicenseDigest.getLicenseDigest(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(tag, "get getIdentifyAccount failed");
		}

		return account;
	}
	/**
	 * Returns null when the package lookup fails; buildMailData turns that into an empty string.
	 */
	private String getVersionName() {
		String versionName = null;
		try {
			versionName = this
					.getPackageManager()
					.getPackageInfo(
							this.getPackageName(),
							0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Builds the request metadata; empty strings stand in for a missing account or version, and
	 * the file name and length are filled in per file during upload.
	 */
	private CtisRequest buildMailData() {
		CtisRequest ctisRequest = new CtisRequest();
		String account = params.getIdentifyAccount();
		String productVersion = getVersionName();
		String osVersion = android.os.Build.VERSION.RELEASE;
		ctisRequest.setGuid(StringUtil2.isEmpty(account) ? "" : account);

		ctisRequest.setProductName("TMMS");
		ctisRequest.setProductVersion(StringUtil2.isEmpty(productVersion) ? "" : productVersion);
		ctisRequest.setAdditionalInfo("nope");
		ctisRequest.setOsName("Android");
		ctisRequest.setOsVersion(osVersion);

		return ctisRequest;
	}

	/**
	 * Sends all temp logs through a chooser; with more than one file it uses ACTION_SEND_MULTIPLE
	 * with a URI list, otherwise ACTION_SEND with one URI.
	 */
	private void sendLogByMail() {
		FileUtil fileUtil = new FileUtil(this);
		File[] files = fileUtil.getTempFiles(false);

		if (files != null) {
			Intent intent;
			if (files.length > 1) {
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			} else {
				intent = new Intent(Intent.ACTION_SEND);
			}
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL,
					new String[]{"replace_it@gmail.com"});
			intent.putExtra(Intent.EXTRA_SUBJECT,
					"Collect log by Support Tool");
			intent.putExtra(Intent.EXTRA_TEXT, "As attachment");
			String filePath;
			boolean copied = true;

			ArrayList<Uri> uris = new ArrayList<Uri>();
			// Each file is copied to the mail folder; if a copy fails the original path is
			// attached instead and the copied flag is cleared.
			for (int i = 0; i < files.length; i++) {
				filePath = copyToMailFolder(files[i].getName(), files[i]);
				if (filePath == null) {
					copied = false;
					filePath = files[i].getAbsolutePath();
				}
				Uri uri = Uri.fromFile(new File(filePath));
				uris.add(uri);
			}

			if (files.length > 1) {
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
			}

			Intent chooserIntenet = Intent.createChooser(intent, "Send mail...");
			// NEW_TASK is required to start an activity from a service context.
			chooserIntenet.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(chooserIntenet);
			// Originals are deleted only if every copy succeeded; e.g. with three files and a
			// failed second copy, none are deleted, because one attachment points at an original.
			if (copied) {
				deleteFiles(files);
			}
		}
	}

	/**
	 * Returns false when there is no ConnectivityManager or no active network, otherwise the
	 * active network's connected state.
	 */
	public boolean isNetworkAvailable() {
		boolean isNetworkAvailable = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			isNetworkAvailable = false;
		} else {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				isNetworkAvailable = networkInfo.isConnected();
				SupportLog.log(tag, "Netowrk status is " + isNetworkAvailable);
			}
		}
		return isNetworkAvailable;
	}

	/**
	 * Returns false only when this app's top activity has a class name containing SettingsActivity
	 * or LockScreenActivity; it decides whether the token toast is shown.
	 */
	public boolean isNotInSettings() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (!taskInfo.isEmpty()) {
			ComponentName topActivity = taskInfo.get(0).topActivity;

			String package_name = topActivity.getPackageName();
			String class_name = topActivity.getClassName();

			if (package_name.equals(getPackageName())) {
				if (class_name.contains("SettingsActivity")
						|| class_name.contains("LockScreenActivity")) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * One switch serves all three handlers; which thread runs a case depends on which handler the
	 * message was sent to.
	 */
	public class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (collectTask == null) {
						// The collector is given callbackHandler, so its reports, such as message
						// 4, run on the main thread.
						collectTask = new LogCollector(callbackHandler,
								BackendService.this, params);
						EXECUTOR.execute(new Runnable() {
							public void run() {
								collectTask.collectLogs();
							}
						});
					}
					break;
				case 3:
					// Message 3 only flags an existing collector; it is ignored before message 1
					// has created one.
					if (collectTask != null)
						collectTask.setCollecting(true);
					break;
				case 4:
					// Plain sendEmptyMessage calls carry no RESULT, so in those cases no toast is
					// shown and the run just ends.
					String message = msg.getData().getString("RESULT");
					if (message != null) {
						showResultToast(message);
					}
					stopThreads();
					stopServices();
					break;
				case 5:
					Logger.debug(tag, "STOP_COLLECT");
					// A stop request before any collection started does nothing, and the service
					// keeps running.
					if (collectTask != null) {
						// automation dump
						if (params.isAutomation())
							uploadHandler.sendEmptyMessage(2);
						// stop the log collection task and checking process
						collectTask.stopCollecting();
						// The log is saved locally before either mail path reads it.
						collectTask.saveToLocal();
						// send log by email
						if (!params.isAutomation()) {
							String mailAccount = params.getCommDataObject().getSmtpConfig().getAccount();
							// A non-empty SMTP account lets the collector send the file itself;
							// otherwise the mail app is used and message 4 ends the run at once.
							if (mailAccount != null && !mailAccount.equals("")) {
								collectTask.sendLogFile();
							} else {
								Logger.debug(tag, "Send log by mail app");
								sendLogByMail();
								callbackHandler
										.sendEmptyMessage(4);
							}
						}
					}
					break;
				case 2:
					if (uploadTask == null) {
						// DumpTask is given collectHandler, so its messages are handled on the
						// collect thread.
						uploadTask = new DumpTask(collectHandler, params,
								BackendService.this);
						EXECUTOR.execute(new Runnable() {
							public void run() {
								uploadTask.dump();
							}
						});
					}
					break;
				case 6:
					SupportLog.log(tag, "TMMS_LOG_COLLECT");
					// A second collect request during a run only switches a SimLock run to
					// General; any other repeat is ignored.
					if (logCollector != null) {
						SupportLog.log(tag,
								"log collection already start");
						if (collectCode.equals("SimLock")) {
							logCollector.switchToGeneral();
							collectCode = "General";
						}
						return;
					}
					logCollector = new CrashLogCollector();
					if (logCollector != null) {
						logCollector.setInfo(params);
						logCollector.setContext(BackendService.this);
						logCollector.setHandler(callbackHandler);
						logCollector.loadConfig();
						// SimLock forces dump mode off; otherwise the collector follows FileUtil's
						// global dump mode.
						if (collectCode.equals("SimLock")) {
							logCollector.setDumpMode(false);
							logCollector.setSimLock(true);
						} else {
							if(!FileUtil.isDumpMode()) {
								logCollector.setDumpMode(false);
								logCollector.setSimLock(false);
							} else {
								logCollector.setDumpMode(true);
								logCollector.setSimLock(false);
							}
						}
						EXECUTOR.execute(new Runnable() {
							@Override
							public void run() {
								logCollector.collect();
							}
						});
					}

					// In dump mode, a non-SimLock run keeps going until STOP_LOG_COLLECT_TASK
					// sends message 8; otherwise it is stopped and saved after 1500 ms.
					if (FileUtil.isDumpMode() && !collectCode.equals("SimLock")) {
						break;
					}

					collectHandler.sendEmptyMessageDelayed(8, 1500);
					break;
				case 7:
					SupportLog.log(tag, "SEND_FILE_TO_CTIS");
					// Rejects overlapping uploads; the flag is cleared in the runnable, not here.
					if (uploading) {
						SupportLog.log(tag, "upload task already start");
						return;
					}

					// With no network, the failure is broadcast and message 4 stops the service
					// before any file is touched.
					if (!isNetworkAvailable()) {
						sendCallback("-1", null, null, 36869,
								"com.pelsavio.tmmssuite.supporttool.NOTIFY_NETWORK_NOT_AVAILABLE");
						callbackHandler.sendEmptyMessage(4);
						return;
					}

					EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							// Waits in 500 ms steps until message 8 has saved and cleared
							// logCollector, so compressed logs are complete before upload.
							while (logCollector != null) {
								Logger.debug(tag, "Compressing log files has NOT finished yet. Wait 500ms.");
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							FileUtil fileUtil = new FileUtil(BackendService.this);

							params.setUploadRetryTime(LogConfig.getUploadRetryTime());
							params.getCommDataObject().setDefaultStartup("SFTP");
							int ctis_retry = params.getUploadRetryTime();

							if (fileUtil.hasTempFiles()) {
								uploading = true;
								File[] files = fileUtil.getTempFiles(false);
								if (files != null && files.length > 0) {

									// prepareFiles receives a fresh listing, while the files array
									// from the earlier call is what gets combined and uploaded.
									fileUtil.prepareFiles(fileUtil.getTempFiles(false));


									// Several temp files are combined into one file, and the
									// combined file replaces the array, so the loop below runs
									// once.
									if (files.length > 1) {
										try {
											File cached_file = fileUtil.combineFiles(files);
											if (cached_file == null) {
												throw new Exception("Combined zip file failed");
											}
											files = new File[]{cached_file};
										} catch (Exception e) {
											e.printStackTrace();
											sendCallback(
													"-1",
													null,
													null,
													36866,
													"com.pelsavio.tmmssuite.supporttool.NOTIFY_LOG_COLLECTOR_INTERNAL_ERROR");
											callbackHandler.sendEmptyMessage(4);
											uploading = false;
											return;
										}
									}

									CtisRequest ctisRequest = buildMailData();
									SupportServiceClient client = new SupportServiceClient();

									for (int i = 0; i < files.length; i++) {
										ServiceConfig2 serviceConfig = params.getCommDataObject();

										serviceConfig.getSftpConfig().setFile(files[i]);
										client.setConfig(serviceConfig);
										client.setContext(BackendService.this);
										ctisRequest.setLogFileLength(String.valueOf(files[i].length()));
										ctisRequest.setLogFileName(files[i].getName());

										try {
											CtisResult ctisResult = client.uploadLog(ctisRequest);
											if (ctisResult == null) {
												throw new Exception("Upload to CTIS " + "ctisResult object == null, do retry");
											}

											if (StringUtil2.isEmpty(ctisResult.getCompleteResult())) {
												throw new Exception("Upload to CTIS " + "getUploadResult == null, do retry");
											}

											// Success is a completeResult containing "true" or
											// "TRUE"; e.g. "upload:true" passes, but "True" alone
											// does not and causes a retry.
											if (!ctisResult.getCompleteResult().contains("TRUE".toLowerCase())
													&& !ctisResult.getCompleteResult().contains("TRUE".toUpperCase())) {
												throw new Exception("Upload to CTIS fail, do retry");
											}

											sendCallback("1", null, ctisResult.getToken(),
													36865,
													"com.pelsavio.tmmssuite.supporttool.NOTIFY_UPLOAD_TO_CTIS_SUCCESSFUL");
											if (isNotInSettings()) {
												sendTokenToast(ctisResult.getToken());
											}

											// After success the cache files are kept with a ".bak"
											// suffix and the uploaded file is deleted.
											backupCacheFiles(fileUtil.getCacheFiles());
											deleteCombinedFile(fileUtil, serviceConfig);
										} catch (Exception e) {
											e.printStackTrace();

											SupportLog.log(tag, "retry.. ctis_retry = " + ctis_retry);

											// Retries up to ctis_retry times, and the failure
											// callback is broadcast only on the last attempt, e.g.
											// with 3 retries only x == 2 reports.
											if (ctis_retry >= 1) {
												for (int x = 0; x < ctis_retry; x++) {
													SupportLog.log(tag, "x:" + x);

													try {
														// 1000 * 5 * 30 / 500 evaluates to 300, so each
														// retry waits 300 ms.
														Thread.sleep(1000 * 5 * 30 / 500);

														CtisResult ctisResult = client.uploadLog(ctisRequest);
														if (ctisResult == null || StringUtil2.isEmpty(ctisResult.getCompleteResult())) {
															if (x == ctis_retry - 1) {
																sendCallback(
																		"-1",
																		null,
																		null,
																		36868,
																		"com.pelsavio.tmmssuite.supporttool.NOTIFY_CONNECT_TO_CITS_WS_FAIL");
																deleteCombinedFile(fileUtil, serviceConfig);
															}
															continue;
														}

														if (ctisResult.getCompleteResult().contains("TRUE".toLowerCase()) 
																|| ctisResult.getCompleteResult().contains("TRUE".toUpperCase())) {
															sendCallback("1", null, ctisResult.getToken(),
																	36865,
																	"com.pelsavio.tmmssuite.supporttool.NOTIFY_UPLOAD_TO_CTIS_SUCCESSFUL");
															if (isNotInSettings()) {
																sendTokenToast(ctisResult.getToken());
															}

															backupCacheFiles(fileUtil.getCacheFiles());
															deleteCombinedFile(fileUtil, serviceConfig);

															break;
														} else {
															if (x == ctis_retry - 1) {
																sendCallback("-1",
																		null,
																		null,
																		36867,
																		"com.pelsavio.tmmssuite.supporttool.NOTIFY_UPLOAD_TO_CTIS_FAIL");
																deleteCombinedFile(fileUtil, serviceConfig);
															}
														}
													} catch (Exception e2) {
														e2.printStackTrace();

														if (x == ctis_retry - 1) {
															sendCallback("-1", null, null,
																	36867,
																	"com.pelsavio.tmmssuite.supporttool.NOTIFY_UPLOAD_TO_CTIS_FAIL");
															deleteCombinedFile(fileUtil, serviceConfig);
														}
													}
												}
											}
										} finally {
											// Clears the flag after each file, whether the upload
											// succeeded, retried or failed.
											uploading = false;
										}
									}
								}

							} else {
								// Broadcast when no temp files exist, so nothing is uploaded.
								sendCallback(
										"-1",
										null,
										null,
										36864,
										"com.pelsavio.tmmssuite.supporttool.NOTIFY_NO_TEMP_FILE_NEED_TO_SEND");
							}
							// Every path that reaches this line ends the run through message 4 on
							// the main thread.
							callbackHandler
									.sendEmptyMessage(4);
						}
					});
					break;
				case 8:
					SupportLog.log(tag, "TMMS_LOG_COLLECT_STOP_AND_SAVE");
					if (logCollector != null) {
						logCollector.stop();
						try {
							// Gives the collector 200 ms after stop before saving.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The save mode is 103 for SimLock, 102 when dump mode is off, and 100
						// when dump mode is on.
						int mode = 100;
						if(collectCode.equals("SimLock")) {
							mode = 103;
						} else {
							if(!FileUtil.isDumpMode())
								mode = 102;
						}
						logCollector.save(mode);
						// Clearing the field releases the upload runnable's wait loop and lets a
						// later message 6 start a new collector.
						logCollector = null;
					}
					break;
				case 10:
					try {
						// The token is inserted into the token_alert_msg resource with
						// String.format; if formatting fails, the exception is printed and no
						// toast is shown.
						String token = msg.getData().getString("token");
						Toast.makeText(
								BackendService.this,
								String.format(
										getString(R.string.token_alert_msg),
										token), Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
			super.handleMessage(msg);
		}
	}
}
