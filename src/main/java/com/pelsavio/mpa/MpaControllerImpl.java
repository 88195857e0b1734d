/*
 * Implements the MPA controller as a process-wide singleton whose configuration and started state
 * live in MpaPreferences, so both survive process restarts. setFeedbackInfo stores product and
 * client details and forwards them to the data collector and feedback module. start requires that
 * stored product code, starts collection if enabled, initialises feedback and only then sets the
 * started flag. The frequency and SPN setters act only before start, submitFeedback only after it,
 * and stop halts both modules and wipes every stored preference.
 */
package com.pelsavio.mpa;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.mpa.MpaLog.LogFlags;
import com.pelsavio.mpa.datacollect.DataCollector;
import com.pelsavio.mpa.feedback.FeedbackApi;

/**
 * Default implementation of {@link MpaController}.
 */
class MpaControllerImpl extends MpaController {
	static String tag = MpaLog.tagFor(MpaController.class);

	// //////////////////////////////
	// ======== Singleton ========//
	// //////////////////////////////
	private static MpaControllerImpl instance;

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static synchronized MpaControllerImpl obtainInstance(Context context) {
		if (instance == null) {
			instance = new MpaControllerImpl(context);
		}
		return instance;
	}

	// ///////////////////////////////
	// ========== Members ==========//
	// ///////////////////////////////
	private Context context;
	private FeedbackApi feedbackManager;
	private DataCollector dataCollector;
	private MpaPreferences preferences;

	// /////////////////////////////////
	// ======== Constructors ========//
	// /////////////////////////////////
	private MpaControllerImpl(Context context) {
		this.context = context.getApplicationContext();
		feedbackManager = FeedbackApi.getInstance(this.context);
		dataCollector = DataCollector.getInstance(this.context);
		preferences = new MpaPreferences(this.context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String submitFeedback(String feedback, String tag, FeedbackApi.AddResultCallback cb) {
		if(LogFlags.enableDebug) {
			Log.d(MpaControllerImpl.tag, "feedbackText");
		}
		String dcID = null;
		// Request options are rebuilt from preferences on each call, and feedback and tag are
		// joined with a bar: "slow start" and "ui" become "slow start|ui". The method returns null
		// when MPA is not started.
		if(preferences.isStarted()) {
			FeedbackApi.RequestOptions requestOptions = getFeedbackInfo();
			String d = feedback + "|" + tag;
			dcID = feedbackManager.addData(FeedbackApi.DataType.Text, d, requestOptions,  cb);
		}else{
			if(LogFlags.enableWarn) {
				Log.w(MpaControllerImpl.tag, "MPA is not started. Feedback is cancelled.");
			}
		}
		return dcID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start() {
	    if(isStarted()) {
            if(LogFlags.enableWarn) {
                Log.w(tag, "Mpa is already started. Skip this start.");
            }
            return;
        }
		// The product code is the appId stored by setFeedbackInfo, so that method must run first;
		// stop clears it again.
		if (TextUtils.isEmpty(preferences.getProductCode())) {
			throw new IllegalStateException(
					"You must set ProductInfo befre start");
		}
        if(isDataCollectEnabled()) {
            dataCollector.start();
        }
		feedbackManager.init();
		// The started flag is written last, so a throw before this line leaves MPA not started.
		preferences.setStarted(true);
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFeedbackFrequency(FeedbackApi.SyncInterval interval) {
		if(LogFlags.enableDebug) {
			Log.d(tag, "setFeedbackFrequency:" + interval.toString());
		}
		if(isStarted()) {
			if(LogFlags.enableWarn) {
				Log.w(tag, "MPA is started, so setFeedbackFrequency is cancelled. It must be called before start MPA.");
			}
		} else {
			feedbackManager.setSyncInterval(interval);
		}
	}

	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFeedbackInfo(FeedbackApi.RequestOptions info) {
		if(LogFlags.enableDebug) {
			Log.d(tag, "Set feedback info");
		}
		// Only appId, appKey, clientId and region must be non-empty. Unlike the frequency and SPN
		// setters, this method runs whether or not MPA is started.
		if (info == null || info.config== null || info.clientInfo == null || TextUtils.isEmpty(info.config.appId) || TextUtils.isEmpty(info.config.appKey) || TextUtils.isEmpty(info.clientInfo.clientId) || TextUtils.isEmpty(info.config.region)){
			throw new IllegalArgumentException("pid, productCode, productVersion and licenseGuid must be set");
		}
        // appId is stored as the product code, appKey as the product version, region as pid and
        // endpointUrl as license pid, and the client fields as guid and hashed values.
        // getFeedbackInfo reads them back through the same mapping.
        preferences.setProductCode(info.config.appId);
        preferences.setProductVersion(info.config.appKey);
		preferences.setProductStage(info.config.environment);
		preferences.setPid(info.config.region);
		preferences.setLicensePid(info.config.endpointUrl);
		preferences.setVid(info.config.version);

		preferences.setProductGuid(info.clientInfo.clientId);
		preferences.setHashedSn(info.clientInfo.clientKey);
		preferences.setHashedPk(info.clientInfo.clientSecret);
		preferences.setHashedAccountId(info.clientInfo.clientName);
        
		preferences.setSchemaIdPlatinumMobile(info.endpoint.host);
		preferences.setSchemaIdProduct(info.endpoint.path);

		String productStage;
		// This uses the same stage mapping as MpaPreferences.setProductStage: INTEGRATION gives
		// INT, BETA gives BETA, and anything else gives PROD.
		switch (info.config.environment) {
			case INTEGRATION:
				productStage = "INT";
				break;
			case BETA:
				productStage = "BETA";
				break;
			case PRODUCTION:
			default:
				productStage = "PROD";
				break;
		}
		dataCollector.upload(
				info.clientInfo.clientId,
					info.config.appId,
					info.config.appKey,
					productStage
		);
		// The feedback module receives region in the slot where the data collector receives appId.
		feedbackManager.setAppInfo(
				info.clientInfo.clientId,
					info.config.region,
				info.config.appKey,
					productStage
		);
	}

	@Override
	public void setSpnSetting(FeedbackApi.ServiceConfig2 config) {
		if(LogFlags.enableDebug) {
			Log.d(tag, "setSpnSetting");
		}
		if(isStarted()) {
			if(LogFlags.enableWarn) {
				Log.w(tag, "MPA is started, so setSpnSetting is cancelled. It must be called before start MPA.");
			}
		} else {
			feedbackManager.setServiceConfig(config);
		}
	}

	@Override
	public void setLogEnabled(boolean enabled) {
		if (LogFlags.enableDebug) {
			Log.d(tag, "setLogEnabled: " + enabled);
		}
		if (enabled) {
			MpaLog.enableAllLogs();
		} else {
			MpaLog.disableAllLogs();
		}
		// The choice is persisted so that resume can turn all logs back on in a later process.
		preferences.setLogEnabled(enabled);
	}

	@Override
	public void stop() {
        dataCollector.stop();
		feedbackManager.stop();
		preferences.setStarted(false);
		// clear wipes every key, including the product info and the device GUID, so
		// setFeedbackInfo must run again before the next start.
		preferences.clear();
	}

	@Override
	public FeedbackApi.RequestOptions getFeedbackInfo() {
		// Builds a new options object from stored values. Only config and clientInfo are filled;
		// missing keys come back null, and the stage defaults to PRODUCTION.
		FeedbackApi.RequestOptions requestOptions = new FeedbackApi.RequestOptions();
		requestOptions.config = new FeedbackApi.AppConfig();
		requestOptions.config.region = preferences.getPid();
		requestOptions.config.endpointUrl = preferences.getLicensePid();
		requestOptions.config.version = preferences.getVid();
		requestOptions.config.appId = preferences.getProductCode();
		requestOptions.config.appKey = preferences.getProductVersion();
		requestOptions.config.environment = preferences.getProductStage();

		requestOptions.clientInfo = new FeedbackApi.ClientInfo();
		requestOptions.clientInfo.clientId = preferences.getProductGuid();
		requestOptions.clientInfo.clientKey = preferences.getHashedSn();
		requestOptions.clientInfo.clientSecret = preferences.getHashedPk();
		requestOptions.clientInfo.clientName = preferences.getHashedAccountId();

		return requestOptions;
	}

	@Override
	public void resume() {
		if(preferences.isStarted() == false) {
			return;
		}
		// This only turns logs on; when the stored flag is false, the current static flags are
		// left as they are.
		if(preferences.isLogEnabled()) {
			MpaLog.enableAllLogs();
		}
		if(isDataCollectEnabled()) {
			dataCollector.start();
		}
		feedbackManager.start();
	}

	public boolean isStarted() {
	    return preferences.isStarted();
	}
	
	public boolean isDataCollectEnabled() {
	    return preferences.isDataCollectEnabled();
	}
}
