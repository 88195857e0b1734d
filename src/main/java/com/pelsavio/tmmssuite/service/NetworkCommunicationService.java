/*
 * Runs network jobs in a background service. Each incoming intent is posted to one dispatch
 * thread, and onHandleIntent routes it by action. Push messages, registration callbacks, retry
 * alarms, network recovery and cookie-ready signals all pass through executeJobWithTrafficLimit,
 * which may drop a job over its request limit. Surviving jobs go to executeJob, which builds the
 * job through JobFactory and hands it to a shared thread pool. Job state is kept in JobStore by
 * job id; in every argument array the last element is that id and the first is the Boolean retry
 * flag. A static partial wake lock is acquired before an intent is queued and released once it has
 * been handled.
 */
package com.pelsavio.tmmssuite.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCommunicationService extends Service {
	private static final String WAKELOCK_KEY = "com.pelsavio.tmmspersonal.tm:NETWORK_JOB"; 
	public final static String TAG = ServiceConfig.makeLogTag(NetworkCommunicationService.class);
	
	/**
	 * Set in initService to the running instance; a soft reference, so it may read as null once
	 * the service has been collected.
	 */
	public static SoftReference<NetworkCommunicationService> mContext;

	/**
	 * Unbounded queue shared by every executor this class creates; with an unbounded queue a
	 * ThreadPoolExecutor never grows past its core size, so jobs run one at a time.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Names worker threads with a counter that starts at 1 and keeps counting across executor
	 * replacements.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {

		private final AtomicInteger threadNumber = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "Network Service Worker Thread #"
					+ threadNumber.getAndIncrement());
		}

	};
	
	/**
	 * Receives payloads from "com.pelsavio.tmms.syncInfo" intents; while it is null those intents
	 * are ignored.
	 */
	public static InfoSyncHelper infoSyncHelper=null;

	/**
	 * Runs onHandleIntent for each message on the dispatch looper, so intents are handled one at a
	 * time in arrival order.
	 */
	private final class ServiceHandler extends Handler {
		
		public ServiceHandler(Looper looper) {
			super(looper);
			
		}

		@Override
		public void handleMessage(Message msg) {
			onHandleIntent((Intent) msg.obj);
		}
	}

	/**
	 * One lock shared by all callers and guarded by the class monitor; PowerManager wake locks are
	 * reference counted by default, so every acquire needs its own release.
	 */
	private static PowerManager.WakeLock mWakeLock = null;

	/**
	 * Last known connectivity; NetChecker compares against it so it reacts only to real changes.
	 */
	private static boolean isOnline = false;

	private static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(1, 10, 10,
			TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

	public PreferenceHelper prefHelper = null;
	public AlarmManager am = null;
	public JobStore jobStore = null;

	private volatile Looper mServiceLooper = null;
	private volatile ServiceHandler mServiceHandler = null;

	private NetChecker netCheck = new NetChecker();

	/**
	 * Makes initService run once per instance, although it is called from both onCreate and
	 * onStartCommand.
	 */
	private Boolean isInit = false;

	public NetworkCommunicationService() {
		super();
	}

	/**
	 * Does nothing until createWakeLock has run.
	 */
	public static void acquireWakeLock() {
		synchronized (NetworkCommunicationService.class) {
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}

	/*
	 * To avoid the concurrent access of mWakeLock. The mWakeLock is created
	 * once.
	 */
	public static void createWakeLock(Context context) {
		synchronized (NetworkCommunicationService.class) {
			if (mWakeLock == null) {
				PowerManager pwrMgr = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pwrMgr.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
			}
		}
	}

	/**
	 * Expects arguments[0] to be the Boolean retry flag and the last element to be the String job
	 * id. The job must already be in jobStore, normally placed there by storeAndExcuteJob or
	 * restored at start-up.
	 */
	private void executeJob(String action, Object... arguments) {
		String jobId=null;
		try {
			// The id is read first so the catch block can still delete the job if a later cast or
			// lookup fails.
			jobId = (String) arguments[arguments.length - 1];
			boolean isRetry = (Boolean) arguments[0];
			Logger.debug(TAG, "will execute job " + jobId + " isRetry " + isRetry);

			if (!jobStore.hasJob(jobId)) {
				Logger.warn(TAG, "Execute no exist job " + jobId);
				return;
			}
			NetworkBaseJob jobContext = JobFactory.createJobContext(action,
					arguments);
			if (jobContext == null) {
				Logger.error(TAG, "Wrong createJob Context!");
				jobStore.deleteJob(jobId);
				return;
			}

			// The built job is saved before the network check, so a job parked for the network
			// keeps its context.
			jobStore.updateMemoryJob(jobId, jobContext);
			// NO network to execute
			if (!netCheck.isAvailable(getApplicationContext())) {
				Logger.warn(TAG, "Network is unavailable when executing job " + jobId);
				if (isRetry) {
					Logger.debug(TAG, "Will execute job after network available for " + jobId);
					jobStore.updateMemoryJobStatus(jobId,
							"status_waitnetwork");
				} else {
					Logger.warn(TAG, "No retry for job " + jobId + "will delete it");
					jobStore.deleteJob(jobId);
					String onErrorAction = jobContext.onErrorIntentAction;
					Logger.debug(TAG, "job's errorActionString is " + onErrorAction);
					if (onErrorAction != null) {
						sendErrorBroadCast(1001,
								onErrorAction, getApplicationContext());
					}
				}
				return;
			} else {
				jobStore.updateMemoryJobStatus(jobId, "status_run");
				jobContext.setServiceDelegate(this);

				// 判断是不是C2DM注册，不是的话获取wakeLock
				if (!action
						.equals("com.pelsavio.tmmssuite.start.C2DMRegistrationJob")) {
					Logger.debug(TAG, "get lock for normal job");
					createWakeLock(this);
					acquireWakeLock();
				}

				sExecutor.execute(jobContext);
			}
		} catch (Exception e) {
			Logger.error(TAG, "Invalid job: " + jobId);
			e.printStackTrace();
			if (!TextUtils.isEmpty(jobId)) {
				Logger.info(TAG, "Delete invalid job: " + jobId);
				jobStore.deleteJob(jobId);
			}
		}
	}
	
	/**
	 * jobId and isRetryJob serve only the limit check; executeJob reads the retry flag again from
	 * args[0], so the two can differ. For example, the retry-alarm path checks with true whatever
	 * the stored flag says.
	 */
	private void executeJobWithTrafficLimit(String action, String jobId, boolean isRetryJob, Object... args) {
		if(isNeedToLimitRequestTraffic(action, jobId, isRetryJob)) {
			jobStore.deleteJob(jobId);
		} else {
			executeJob(action, args);
		}
	}

	/**
	 * The transaction id comes from "transactionid", with "TransactionID" as a fallback. With no
	 * extras, or neither key present, the message is dropped.
	 */
	private void handleMessage(Context context, Intent intent) {
		Logger.debug(TAG, "Receive GCM message!");
		String genUniqID = null;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			genUniqID = bundle.getString("transactionid");
			Logger.debug(TAG, "Receiving transaction ID from GCM " + genUniqID);
			if (genUniqID == null) {
				Logger.warn(TAG, "Maybe message from C2DM");
				genUniqID = bundle.getString("TransactionID");
			}
		}
		if (genUniqID == null) {
			Logger.error(TAG, "Empty push notification message!");
			return;
		}
		
		//if device is still not register yet, ignore the push message
		if(!NetworkJobManager.getInstance(this).isLogin4Eariler()) {
			Logger.error(TAG, "Still not login yet when receiving C2DM!");
			return;
		}
		
		// Only a payload that is not JSON is handled as a push command
		try {
			new JSONObject(genUniqID);
		} catch (JSONException e) {
			// Arguments follow the usual layout: the retry flag true, the payload, then a PUSH job
			// id.
			NetworkJobManager.JobArguments args=new NetworkJobManager.JobArguments();
			args.arguments=new Object[]{true, genUniqID, NetworkJobManager.genJobID(NetworkJobManager.JobTrigType.PUSH)};
			storeAndExcuteJob("com.pelsavio.tmmssuite.start.ConfirmCommandRequest", args.arguments);
		}
		
		// a valid push resets the retry backoff
		NetworkJobManager.resetBackoffMs();
	}

	/**
	 * The retry flag is taken from the stored "registration_id_job_UI" job and stays false if that
	 * job or its context is missing.
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String removed = intent.getStringExtra("unregistered");
		Logger.debug(TAG, "handleRegistration: registrationId = " + registrationId
				+ ", error = " + error + ", removed = " + removed);

		boolean isRetry = false;
		if (!jobStore.hasJob("registration_id_job_UI")) {
			Logger.warn(TAG, "No registration job found in store!");
		} else {
			JobStore.JobContext context2 = jobStore.getJob("registration_id_job_UI");
			if (context2 != null) {
				isRetry = (Boolean) context2.arguments.arguments[0];
			} else {
				Logger.error(TAG, "jobContext = null");
			}

		}
		Logger.debug(TAG, "Is retry get registration id " + isRetry);

		// The order matters: an unregistration wins over an error, and an error wins over a new
		// registration id.
		if (removed != null) {
			// Remember we are unregistered
			prefHelper.setGcmRegistrationID("");
		} else if (error != null) {
			// we are not registered
			prefHelper.setGcmRegistrationID("");
			Logger.error(TAG, "Registration error " + error);
			// Only SERVICE_NOT_AVAILABLE on a retrying job keeps the job, marks it
			// status_waitretry and schedules an alarm backoff ms ahead. Any other error deletes it
			// and broadcasts the mapped code, or 93001000 when the error has no entry.
			if ("SERVICE_NOT_AVAILABLE".equals(error) && isRetry) {
				long backoff = NetworkJobManager.getBackoffMs();
				Logger.debug(TAG, "Scheduling registration retry, backoff = "
						+ backoff);
				jobStore.updateMemoryJobStatus("registration_id_job_UI",
						"status_waitretry");
				NetworkBaseJob.scheduleJob(backoff, am, context);
			} else {
				jobStore.deleteJob("registration_id_job_UI");
				sendErrorBroadCast(
						ServiceConfig.C2DM_ERROR_MAP.get(error) != null ? ServiceConfig.C2DM_ERROR_MAP
								.get(error) : 93001000,
						"com.pelsavio.tmmssuite.C2DMRegistrationJob.erro",
						context);
			}

		} else if (registrationId != null) {
			// The id is handed to a RegisterDestinationIDRequest job carrying the same retry flag,
			// and the UI registration job is removed afterwards.
			Logger.debug(TAG, "Not store registrationID until send this id to server");
			storeAndExcuteJob("com.pelsavio.tmmssuite.start.RegisterDestinationIDRequest", new Object[]{isRetry, registrationId, NetworkJobManager.genJobID(NetworkJobManager.JobTrigType.UI)});
			// a valid registration ID resets the retry backoff
			NetworkJobManager.resetBackoffMs();
			
			jobStore.deleteJob("registration_id_job_UI");
		}
	}

	/**
	 * Must finish before onStart, which posts to mServiceHandler. It starts the dispatch thread,
	 * records the current connectivity, registers netCheck for connectivity changes and reloads
	 * stored jobs into memory.
	 */
	private void initService() {
		synchronized (isInit) {
			if (isInit == false) {
				isInit = true;
				ServiceConfig.initString(getApplicationContext());
				mContext = new SoftReference<NetworkCommunicationService>(this);

				try {
					// Class.forName loads and statically initialises the class when it is present;
					// when it is absent, the exception is ignored.
					Class.forName("com.pelsavio.tmmssuite.consumer.service.ConsumerInfoSync");
				} catch (ClassNotFoundException e2) {
				}

				HandlerThread thread = new HandlerThread(
						"NetworkService job dispatch Thread");
				thread.start();

				mServiceLooper = thread.getLooper();
				mServiceHandler = new ServiceHandler(mServiceLooper);

				Context context = getApplicationContext();
				// This initial snapshot lets the first connectivity broadcast trigger recovery
				// only on an actual change.
				isOnline = netCheck.isAvailable(context);
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(netCheck, intentFilter);

				am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				prefHelper = PreferenceHelper.getInstance(context);
				jobStore = JobStore.getInstance(context);
				jobStore.retore2MemoryJob(am, context);
			}
		}
	}
	
	/***
	 * @return true: this is request which will be limited and shouldn't be executed,  false: normal job, will be executed without limitation
	 */
	private boolean isNeedToLimitRequestTraffic(final String action, final String jobId, final boolean isRetryJob) {
		// Ids ending "_PUSH" are never limited. Ids ending "_UI" are checked only when retrying,
		// so "X_UI" with isRetryJob false returns false at once. Every other id is always checked
		// against ServiceUtil.
		if(jobId.endsWith("_PUSH")) {
			return false;
		}
		
		if(jobId.endsWith("_UI")) {
			if(isRetryJob) {
				if(ServiceUtil.isRequestExceedMaxValue(getApplicationContext(), action)) {
					Logger.warn(TAG, "job " + action + " id " + jobId + " reaches request limit, will be discarded");
					return true;
				}
			}
		} else {
			if(ServiceUtil.isRequestExceedMaxValue(getApplicationContext(), action)) {
				Logger.warn(TAG, "job " + action + " id " + jobId + " reaches request limit, will be discarded");
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Runs on the dispatch thread. The finally block releases one hold of the wake lock on every
	 * path, including null intents, null actions and exceptions.
	 */
	private void onHandleIntent(Intent intent) {
		try {
			if (intent == null) {
				Logger.warn(TAG, "Network service receive null intent when restart!");
				return;
			}
			Context context = getApplicationContext();
			String action = intent.getAction();
			Logger.debug(TAG, "Handling intent for action " + action);
	
			if (action == null) {
				return;
	
			} else if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) { // C2DM
																			// registration
																			// callback
				handleRegistration(context, intent);
	
			} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) { // message
																			// from
																			// C2DM
				handleMessage(context, intent);
	
			} else if (action.equals("com.pelsavio.job.retry")) { // the
																		// job
																		// scheduled
																		// for
																		// retry
				synchronized (jobStore) {
					// Retry alarms rerun only status_waitretry jobs, holding the jobStore monitor
					// so the list cannot change during the loop.
					List<JobStore.JobContext> waitingRetryJobs = jobStore
							.getAllMemoryJobForStatus("status_waitretry");
					for (JobStore.JobContext tempJob : waitingRetryJobs) {
						executeJobWithTrafficLimit(tempJob.jobType, (String) tempJob.arguments.arguments[tempJob.arguments.arguments.length - 1], true, tempJob.arguments.arguments);
					}
				}
	
			} else if (action.equals("com.pelsavio.job.recovery.network")) {
				synchronized (jobStore) {
					List<JobStore.JobContext> waitingRetry = jobStore
							.getAllMemoryJobForStatus("status_waitnetwork");
					// retry all waiting network and retry jobs
					waitingRetry.addAll(jobStore
							.getAllMemoryJobForStatus("status_waitretry"));
					for (JobStore.JobContext tempJob : waitingRetry) {
						executeJobWithTrafficLimit(tempJob.jobType, (String) tempJob.arguments.arguments[tempJob.arguments.arguments.length - 1], true, tempJob.arguments.arguments);
					}
				}
	
			} else if (action.equals("com.pelsavio.job.mup.cookie.ready")) {
				// Cookie-ready jobs are checked as non-retry, so "_UI" ids pass unchecked and
				// other non-push ids are checked.
				List<JobStore.JobContext> waitingCookieJobs = jobStore
						.getAllMemoryJobForStatus("status_waitcookie");
				for (JobStore.JobContext tempJob : waitingCookieJobs) {
						executeJobWithTrafficLimit(tempJob.jobType, (String) tempJob.arguments.arguments[tempJob.arguments.arguments.length - 1], false, tempJob.arguments.arguments);
				}
	
			} else if (action.equals("com.pelsavio.tmms.syncInfo")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Serializable objSyncInfo = bundle
							.getSerializable("sync_info");
					if (infoSyncHelper != null) {
						infoSyncHelper.handleInfoSync(objSyncInfo,
								getApplicationContext());
					}
				}
			} else if (action.indexOf("com.pelsavio") >= 0) {
	
				Bundle bundle = intent.getExtras();
				if (bundle != null) { // directedly execute the jobs
					NetworkJobManager.JobArguments args = (NetworkJobManager.JobArguments) bundle
							.getSerializable("job_run");
					executeJobWithTrafficLimit(action, (String) args.arguments[args.arguments.length - 1], false, args.arguments);
				}
	
			} else if (action.equals("job_clear")) {
	
				// Pending work is cleared, and a fresh executor over the same queue and factory is
				// installed before the old one is stopped. Running HTTP requests are aborted, the
				// old pool gets up to 5 seconds to finish, and preferences are cleared even if
				// that wait is interrupted.
				sWorkQueue.clear();
				ThreadPoolExecutor oldExecutor = sExecutor;
				sExecutor = new ThreadPoolExecutor(1, 10, 10, TimeUnit.SECONDS,
						sWorkQueue, sThreadFactory);
				HttpJobExcuter.abortRunningRequsts();
				oldExecutor.shutdownNow();
	
				try {
					oldExecutor.awaitTermination(5, TimeUnit.SECONDS);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} finally {
					prefHelper.clearAll();
				}
	
			} else {
				Logger.error(TAG, "undefined Intent!!");
			}
		} finally {
			if (mWakeLock == null) {
				Logger.debug(TAG, "mWakeLock is null");
			} else {
				releaseWakeLock();
			}
		}
	}

	public static void releaseWakeLock() {
		synchronized (NetworkCommunicationService.class) {
			if (mWakeLock != null) {
				// Releasing only while held keeps the reference count from going negative; any
				// failure is only logged.
				if (mWakeLock.isHeld()) {
					try {
						mWakeLock.release();
					} catch (Exception e) {
						Logger.warn(TAG, "Try to release empty wakeLock!!");
						e.printStackTrace();
					}
				} else {
					Logger.warn(TAG, "Try to release empty wakeLock!");
				}
			}
		}
	}

	// external interface
	public synchronized static void runIntentInService(Context context,
			Intent intent) {
		// The wake lock is taken before startService, so the device stays awake until
		// onHandleIntent's finally block releases it.
		createWakeLock(context);
		acquireWakeLock();
		Logger.debug(TAG, "Network Service receive intent " + intent);
		try {
			intent.setClass(context, NetworkCommunicationService.class);
			context.startService(intent);
		} catch (IllegalStateException e) {
			Logger.error("Not allowed to start network service Intent");
		}
	}

	/**
	 * The result travels under "job_result" with the package name as category; ActivityUtil
	 * decides whether it goes by local or global broadcast.
	 */
	public static void sendBroadCastJobResult(JobResult<?> result,
			String actionToBroadcast, Context context) {
		Logger.debug(TAG, "send broadcast job result for " + actionToBroadcast);
		Intent intent = new Intent(actionToBroadcast);
		intent.addCategory(context.getPackageName());
		intent.putExtra("job_result", result);
		if (ActivityUtil.useLocalBroadcast()) {
			LocalBroadcastManager.getInstance(context)
					.sendBroadcast(intent);
		} else {
			context.sendBroadcast(intent);
		}
	}

	public static void sendErrorBroadCast(int errorCode,
			String actionToBroadcast, Context context) {
		// The error code is carried as the result value of an otherwise empty JobResult.
		JobResult<Object> result = new JobResult<Object>();
		result.result = errorCode;

		Logger.warn(TAG, "send error " + errorCode + " to action " + actionToBroadcast);
		sendBroadCastJobResult(result, actionToBroadcast, context);
	}

	public static void setIsOnline(Boolean isOnline) {
		NetworkCommunicationService.isOnline = isOnline;
	}

	/**
	 * Nulling netCheck keeps a second stop from unregistering twice. Looper.quit discards intents
	 * that were posted but not yet handled.
	 */
	private void stop() {
		if (netCheck != null) {
			unregisterReceiver(netCheck);
			netCheck = null;
		}
		jobStore.close();
		mServiceLooper.quit();
	}

	// for C2DM unregister
	public static void unregister(Context context) {
		// Asks the Google services package to drop the C2DM registration, naming this app through
		// a PendingIntent placed in the "app" extra.
		Intent regIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		regIntent.setPackage("com.google.android.gsf");
		regIntent.putExtra(
				"app",
				PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		try {
			context.startService(regIntent);
		} catch (IllegalStateException e) {
			Logger.error("Not allowed to start service REQUEST_UNREGISTRATION_INTENT");
		}
	}

	/**
	 * Serves both as a connectivity query helper and as the receiver registered in initService.
	 */
	public class NetChecker extends BroadcastReceiver {

		private NetworkInfo getNetworkInfo(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return null;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info == null ? null : info;
		}

		/**
		 * Returns false when there is no ConnectivityManager or no active network, and otherwise
		 * whether the active network is connected.
		 */
		public boolean isAvailable(Context context) {
			NetworkInfo info = getNetworkInfo(context);
			boolean isAvailable = false;
			if (info != null) {
				isAvailable = info.isConnected();
				Logger.verbose(TAG, "Netowrk status is " + isAvailable);
			}
			return isAvailable;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug(TAG, "receive network status notification");
			boolean isAvailable = netCheck.isAvailable(context);
			// Only a change from offline to online triggers anything: a recovery broadcast routed
			// through NetworkCommunicationReceiver.
			if (isOnline != isAvailable) { // the status is changed
				isOnline = isAvailable;
				if (isOnline) {
					Logger.debug(TAG, "Will restart jobs waitting network");
					sendBroadCast2Service(
							"com.pelsavio.job.recovery.network", null);
				}
			}
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug(TAG, "Network Service onCreate");
		initService();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.debug(TAG, "onStart");
		// Relies on initService having created mServiceHandler; onStartCommand always calls it
		// first.
		Message msg = mServiceHandler.obtainMessage();
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(TAG, "onStartCommand");
		initService();
		onStart(intent, startId);
		// START_STICKY lets the system restart the service with a null intent, which
		// onHandleIntent ignores.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		stop();
	}

	/**
	 * An explicit broadcast to NetworkCommunicationReceiver. Arguments go under "job_run", the
	 * same key the general com.pelsavio branch reads.
	 */
	public void sendBroadCast2Service(String action, NetworkJobManager.JobArguments args) {
		Logger.debug(TAG, "sendBroadCast2Service " + action);
		Intent intent = new Intent(action);
		intent.setClass(this, NetworkCommunicationReceiver.class);
		intent.addCategory(getPackageName());
		if (args != null) {
			intent.putExtra("job_run", args);
		}
		getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * The last element of arguments must be the job id. Types in SINGLE_JOB_SET first drop any
	 * stored job of the same name. The job is then stored as status_initial and run, with the
	 * limit check treating it as non-retry; handleMessage, for example, passes {true, payload,
	 * pushId}.
	 */
	public void storeAndExcuteJob(String jobName, Object[] arguments) {
		NetworkJobManager.JobArguments args = new NetworkJobManager.JobArguments();
		args.arguments = arguments;
		String jobId = (String) args.arguments[args.arguments.length - 1];
		Logger.debug(TAG, "Will excute " + jobId + " for " + jobName);
		jobStore.sureOpen(getApplicationContext());
		if (ServiceConfig.SINGLE_JOB_SET.contains(jobName)) { // only one job
																// of this type
																// is kept
			jobStore.filterJobs(jobName);
		}
		jobStore.storeJob(jobId, jobName, "status_initial", args);
		
		executeJobWithTrafficLimit(jobName, jobId, false, arguments);
	}

}
