package com.pelsavio.mpa;

import android.content.Context;

import com.pelsavio.mpa.feedback.FeedbackApi;

/**
 * MpaController is the entry of Mpa SDK. It controls both the feedback and
 * the data-collecting modules.
 */
public abstract class MpaController {
    /**
     * Get an instance of MpaController. This controller is managing both
     * feedback-related and data-collecting modules. Please note that this
     * API is thread-safe.
     *
     * @param context a context; its application context is used
     * @return The MpaController instance
     */
    static public synchronized MpaController getInstance(Context context) {
        return MpaControllerImpl.obtainInstance(context);
    }

    /**
     * Start data collecting and feedback functions. Does nothing if MPA is
     * already started.<br>
     * <br>
     * Please be aware that setting ProductInfo is a must before you start
     * data collection and feedback functions. If no information set, after
     * start method called, {@link IllegalStateException} will be thrown.
     */
	public abstract void start();

    /**
     * Resume data collecting and feedback functions. Does nothing if MPA is
     * not started.
     */
	public abstract void resume();
	
	/**
	 * Set the time interval for sending feedback report. Ignored once MPA is
	 * started.
	 *
	 * @param interval the feedback interval
	 */
	public abstract void setFeedbackFrequency(FeedbackApi.SyncInterval interval);

    /**
	 * Submit a text data string.
     * 
	 * @param feedback a text data
	 * @param tag a tag to mark the category of this data
     * @return String, the id returned by the feedback module, or null if MPA is not started
	 */
	public abstract String submitFeedback(String feedback, String tag, FeedbackApi.AddResultCallback cb);
	
	/**
	 * Set the SPN setting. Ignored once MPA is started.
	 *
     * @param config
	 */
	public abstract void setSpnSetting(FeedbackApi.ServiceConfig2 config);

	/**
	 * Pass in the product, license and schema info used for feedback and data collection.
	 * @param info options
	 * @throws IllegalArgumentException if pid, productCode, productVersion or licenseGuid is missing
     */
	public abstract void setFeedbackInfo(FeedbackApi.RequestOptions info);

	/**
	 * Get all feedback request options.
     * @return {@link FeedbackApi.RequestOptions}
     */
	public abstract FeedbackApi.RequestOptions getFeedbackInfo();

	/**
	 * Enable or disable the MPA SDK logs.
	 * @param enabled
	 */
	public abstract void setLogEnabled(boolean enabled);

	/**
	 * Stop data collecting and feedback functions.<br>
	 */
	public abstract void stop();
}
