/*
 * Runs one HTTP POST round trip as a background job and turns every failure into an error code,
 * which it reports as recoverable or unrecoverable through the base job. execute wraps
 * internalExcute with before and after delegate callbacks. internalExcute builds the body with the
 * subclass's genRequestString, posts it through HttpJobExcuter, passes the reply to
 * processResponseBody and asks couldBreakLoop whether to stop. The request object is created once
 * in the constructor, reused for every attempt, and aborted in execute's finally block. The
 * remaining helpers read and write account and license state: in static ServiceUtil fields when
 * needUIThreadSafe is true, or in persistent preferences when it is false.
 */
package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.alarmcheck.AlarmScheduler;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.tracker.ReferralParams;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public abstract class HTTPPostJob extends NetworkBaseJob {
	
	public static final String TAG = ServiceConfig.makeLogTag(HTTPPostJob.class);
	public interface ExcutionDelegate {
		public void beforeExcution() ;
		public void afterExcution();
	}

	/**
	 * Built once from the URL in the constructor; each attempt replaces only its entity, and
	 * execute aborts it when the job ends.
	 */
	protected HttpPost request = null;
	protected String jobURL = null;
	/**
	 * Starts true and is cleared only when couldBreakLoop accepts a response, so it stays true
	 * after any run that failed.
	 */
	protected boolean happenException = true;
	/**
	 * Error codes in this set go to handleRecoverableError; the constructor sets the normal set,
	 * and a subclass may assign a different one.
	 */
	protected Set<Integer> recoverableErrorSet = null;

    // if <=0, no retry limit
	protected int maxRetry = -1;
	/**
	 * Hooks run in list order before and after each execute; null entries are skipped.
	 */
	protected List<ExcutionDelegate> exctuionDelegateList = new ArrayList<ExcutionDelegate>(3);

    // Normal job maximal attempt times
    protected int breakMaxTry = 2;

	
	/**
	 * The arguments reach NetworkBaseJob in a different order than they arrive here; the URL is
	 * only stored and wrapped in a new HttpPost.
	 */
	public HTTPPostJob(Boolean retryWhenPossible, Boolean sendErrorIntent, Boolean sendSuccessIntent,
			String intentStart, String intentSuccess,
			String intentError, String url, String jobID) {
		super(intentStart, intentSuccess, intentError, retryWhenPossible, sendErrorIntent, sendSuccessIntent, jobID);
		
		jobURL = url;
		Logger.info(TAG, "Job " + jobID + " URL is " + jobURL);
		request = new HttpPost(jobURL);
		recoverableErrorSet = ServiceConfig.NORMAL_RECOVERABLE_ERROR_SET;
		
	}


	/**
	 * The default accepts the first response, so internalExcute posts only once unless a subclass
	 * returns false to ask for another attempt, up to breakMaxTry.
	 */
	protected boolean couldBreakLoop(String response) throws ServiceErrorException {
		return true;
	}
	
	/**
	 * Guards jobs that need a real account: it throws ServiceErrorException 1010 when
	 * isRealAccountMode is false, and execute then handles that code in its ServiceErrorException
	 * branch.
	 */
	protected void ensureRealAccountMode(boolean needUIThreadSafe) throws ServiceErrorException {
		if (!isRealAccountMode(needUIThreadSafe)) {
			Logger.error(TAG, "Not execute if not in real account license! " + startJobIntentAction);
			throw new ServiceErrorException(1010);
		}
	}
	
	/**
	 * Runs the job and maps each exception type to an error code. The catch order matters because
	 * the network exceptions listed first are subclasses of IOException and must be caught before
	 * it. An execution time is marked after success, after timeouts and after some service errors,
	 * but not after the other failures.
	 */
	@Override
	protected void execute() {
		try {
			for (ExcutionDelegate delegate: exctuionDelegateList) {
				if (delegate != null) {
					delegate.beforeExcution();
				}
			}
			
			this.internalExcute();
			
			// Reached only when internalExcute returns without throwing.
			ServiceUtil.markRequestExecuteTimes(serviceDelegate.getApplicationContext(), startJobIntentAction);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			
			Logger.error(TAG, "parameter encoding error for " + jobID);
			// A JSON error while building the request is reported as unrecoverable 1010, unlike
			// the network errors below, which are all reported as recoverable.
			handleUnRecoverableError(1010);
			
		} catch (ResponseDecodingException e2) {
			e2.printStackTrace();
			
			Logger.error(TAG, "parameter decoding error for " + jobID);
			handleRecoverableError(1009);
			
		} catch (UnknownHostException e3) {
			e3.printStackTrace();
			
			handleRecoverableError(1001);
			
		} catch (SocketException e4) {
			e4.printStackTrace();
			
			handleRecoverableError(1009);
			
		} catch (ClientProtocolException e5) {
			handleRecoverableError(1009);
			
		} catch (SocketTimeoutException e6) {
			e6.printStackTrace();
			
			// A timeout still records an execution time, unlike the other network failures.
			ServiceUtil.markRequestExecuteTimes(serviceDelegate.getApplicationContext(), startJobIntentAction);
			handleRecoverableError(1009);
			
		} catch (ConnectTimeoutException e7) {
			e7.printStackTrace();
			
			ServiceUtil.markRequestExecuteTimes(serviceDelegate.getApplicationContext(), startJobIntentAction);
			handleRecoverableError(1009);
			
		} catch (IOException e8) {
			e8.printStackTrace();
			handleRecoverableError(1009);
			
		} catch (ServiceErrorException e) {
			e.printStackTrace();
			
			int errno = e.errno();
			// Only codes above 1099 or exactly 1008 record an execution time, so 1010 and 1011
			// raised in this class do not.
			if (errno > 1099 || errno == 1008) {
				ServiceUtil.markRequestExecuteTimes(serviceDelegate.getApplicationContext(), startJobIntentAction);
			}
			
			// A 403 on the access-token request action is rewritten to 95000505 before the
			// recoverable check, so unless the recoverable set holds that code, the branch below
			// clears the stored auth key.
			if (e.statusCode() == 403 && !TextUtils.isEmpty(startJobIntentAction) &&
					startJobIntentAction.equals("com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest")) {
                errno = 95000505;
            }
			
			if (recoverableErrorSet.contains(errno)) {
				handleRecoverableError(errno);
				
			} else {
				// These four codes wipe the stored auth key, the GCM registration ID and the
				// finish-register flag before the unrecoverable report.
				if (errno == 95000507 || 
						errno == 95000506 ||
						errno == 95000505 ||
						errno == 93000007) {
					
					Logger.warn(TAG, "Meet errorv delete authkey!");
					
					serviceDelegate.prefHelper.setAuthKey("");
					serviceDelegate.prefHelper.setGcmRegistrationID("");
					serviceDelegate.prefHelper.setFinishRegister(false);
					
				} else if (errno == 95000606) {
					
					Logger.warn(TAG, "Meet EOL error!");
					
					serviceDelegate.prefHelper.setEOL(true);
					
				} else if (errno == 95000518 || errno == 95000519) {
					
					Logger.warn(TAG, "Meet EOS error!");
					
					// Codes 95000518 and 95000519 cancel the scheduled update-check alarm and set
					// the EOS preference before the unrecoverable report.
					AlarmScheduler.cancelUpdateCheck(serviceDelegate.getApplicationContext());
					serviceDelegate.prefHelper.setEOS(true);
				}
				
				handleUnRecoverableError(errno);
			}
			
		} catch (Exception ne) {
			// Any other exception, runtime ones included, is logged with the request URI and
			// reported as unrecoverable 1008.
			Logger.error(TAG, "!!Unknown exception happen in job " + jobID + " url " + request.getURI() + " exception " + ne.toString());
			ne.printStackTrace();
			handleUnRecoverableError(1008);
			
		} finally {
			Logger.debug(TAG, "Job finally for " + jobID);
			
			// Runs on success and after every caught failure, so each beforeExcution call is
			// paired with an afterExcution call.
			for (ExcutionDelegate delegate: exctuionDelegateList) {
				if (delegate != null) {
					delegate.afterExcution();
				}
			}
			
			// Releases the request whether or not the post completed.
			request.abort();
			
			// Unlock wake
			unLockJobWake();
		}
	}
	
	/**
	 * Called once per attempt inside the loop, so each attempt gets a freshly built body.
	 */
	protected abstract String genRequestString() throws JSONException, ServiceErrorException;
	
	/**
	 * Enforces the persistent retry limit, then posts up to breakMaxTry times. With maxRetry 3,
	 * stored counts 0 through 3 pass and are each incremented, so the fifth run sees 4 > 3 and
	 * throws 1011 before any network call.
	 */
	protected void internalExcute() throws ServiceErrorException, UnsupportedEncodingException, JSONException, ResponseDecodingException, IOException {
		
		Logger.debug(TAG, "Set resquest post body for " + jobID);
		
		// The counter is incremented before the post, so a run that later fails still counts
		// toward the limit.
		if (maxRetry > 0) {
			int curRetryCount = serviceDelegate.jobStore.getRetryTimes(jobID);
			Logger.debug(TAG, "Current retry times is " + curRetryCount + " for job " + jobID);
			
			if (curRetryCount  > maxRetry) {
				Logger.warn(TAG, "Exceed maxium retry time!");
				throw new ServiceErrorException(1011);
			}
			
			serviceDelegate.jobStore.addRetryTimes(jobID);
		}
		
		int tryCount = 0;
		
		// Pre-increment keeps tryCount between 1 and breakMaxTry inside the loop. If no attempt
		// breaks, the loop exits with tryCount at breakMaxTry + 1, which the check below detects;
		// with breakMaxTry 2 that means two posts and then 95000507.
		while (++tryCount <= breakMaxTry) {
			String postBody = this.genRequestString();
			// The body is encoded as UTF-8, and setEntity replaces the previous attempt's entity
			// on the same request.
			StringEntity entity1 = new StringEntity(postBody, "utf-8");
			
			request.setEntity(entity1);
			
			String response = HttpJobExcuter.execute(request, this.jobID);
            response = processResponseBody(response);

			if (couldBreakLoop(response)) {
				happenException = false;
	            // Success resets the job manager's shared backoff delay.
	            NetworkJobManager.resetBackoffMs();

				break;
			}
			
			Logger.warn(TAG, "Already try to recover, continue run job " + jobID);
		}
		
		if (tryCount > breakMaxTry) {
			Logger.warn(TAG, "Current job exceeds maxium recover retry times " + breakMaxTry);
			throw new ServiceErrorException(95000507);
		}
		
		
	}

	/**
	 * Receives the raw reply from HttpJobExcuter; its return value is what couldBreakLoop sees.
	 */
	protected abstract String processResponseBody(String respone) throws JSONException, ResponseDecodingException, ServiceErrorException, UnsupportedEncodingException, IOException;
	
	/**
	 * With needUIThreadSafe it reads the in-memory license and returns true unless expireDate is
	 * non-empty, not expired and bizType is not "T"; otherwise it defers to NetworkJobManager.
	 */
	protected boolean isTrialOrExpire(boolean needUIThreadSafe) {
		if (needUIThreadSafe) {
			
			boolean isT = true; 
			
			String expireDate = ServiceUtil.ls.expireDate;
			if (expireDate != null && !expireDate.equals("")) {
				if ( ! ActivityUtil.isExpired(serviceDelegate, expireDate)  
						&&  ! ServiceUtil.ls.bizType.equals("T")) {
					isT = false;
					
				}
			}
			
			return isT;
			
		} else {
			return NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).isTrialOrExpire();
        }
	}
	
	/**
	 * @return if account not existed or a fake account, return "false"
	 */
	protected boolean isRealAccountMode(boolean needUIThreadSafe) {
		// True only for a non-empty account that ServiceUtil.isFakeAccount does not flag;
		// needUIThreadSafe chooses where the account is read from.
		String account = getAccount(needUIThreadSafe);
		return (!TextUtils.isEmpty(account) && !ServiceUtil.isFakeAccount(account));
	}
	
	/**
	 * Each getter below reads the static ServiceUtil field when needUIThreadSafe is true and the
	 * preference store otherwise.
	 */
	protected String getAuthKey(boolean needUIThreadSafe) {
		return (needUIThreadSafe) ? ServiceUtil.authKey : serviceDelegate.prefHelper.authKey();
	}
	
	protected String getAccount(boolean needUIThreadSafe) {
		return (needUIThreadSafe) ? ServiceUtil.account : serviceDelegate.prefHelper.account();
	}
	
	protected String getAccountId(boolean needUIThreadSafe) {
		 return (needUIThreadSafe) ? ServiceUtil.accountId : serviceDelegate.prefHelper.hashedAccount();
	}
	
	protected NetworkJobManager.LicenseInformation getLicenseInfo(boolean needUIThreadSafe) {
		return (needUIThreadSafe) ? ServiceUtil.ls : serviceDelegate.prefHelper.licenseStatus();
	}
	
	protected String getPid(boolean needUIThreadSafe) {
		// Unlike the other getters, this one uses the in-memory PID only when it is non-empty and
		// otherwise returns the stored preference, even in thread-safe mode.
		return (needUIThreadSafe && !TextUtils.isEmpty(ServiceUtil.newPid)) ? ServiceUtil.newPid 
				: serviceDelegate.prefHelper.pid();
	}
	
	protected String getVid(boolean needUIThreadSafe) {
		// Same fallback as getPid, but the stored value comes from ServiceConfig.getVID.
		return (needUIThreadSafe && !TextUtils.isEmpty(ServiceUtil.newVid)) ? ServiceUtil.newVid : ServiceConfig.getVID(serviceDelegate.getApplicationContext()); 
	}

	protected boolean getIsTransferable(boolean needUIThreadSafe) {
		return (needUIThreadSafe) ? ServiceUtil.isTransferable : serviceDelegate.prefHelper.isTranserable();
	}

	protected String getSerial(boolean needUIThreadSafe,boolean isTi){
	    // isTi picks the Ti license and false picks the main license, each from the source chosen
	    // by needUIThreadSafe.
	    return needUIThreadSafe?(isTi ? ServiceUtil.availableTiLicense : ServiceUtil.availableTMMSLicense):(isTi? serviceDelegate.prefHelper.availableTiLicense():serviceDelegate.prefHelper.availableTMMSLicense());
	}
	
	/**
	 * Maps the stored PID to a project code: "MS31" and "MS27" read string resources, and any
	 * other value, null included, yields "TMMS10".
	 */
	protected String getProjectCode() {
		if("MS31".equals(serviceDelegate.prefHelper.pid()))
			return serviceDelegate.getApplicationContext().getString(R.string.project_code_bby);
		if("MS27".equals(serviceDelegate.prefHelper.pid()))
			return serviceDelegate.getApplicationContext().getString(R.string.project_code_cessp);
		
		return "TMMS10";
	}

	/**
	 * Each store method mirrors its getter, writing the static ServiceUtil field when
	 * needUIThreadSafe is true and persistent storage otherwise; storeVid persists through
	 * ReferralParams.
	 */
	protected void storeVid(boolean needUIThreadSafe, String newVid) {
		if (needUIThreadSafe) {
			ServiceUtil.newVid = newVid;
		} else {
			ReferralParams.setVid(serviceDelegate.getApplicationContext(), newVid);
		}
	}

	protected void storePid(boolean needUIThreadSafe, String newPid) {
		// Empty values and the literal text "null" in any letter case are ignored, so a missing
		// PID never overwrites the stored one.
		if (!TextUtils.isEmpty(newPid) && !newPid.equalsIgnoreCase("null")) {
			if (needUIThreadSafe) {
				ServiceUtil.newPid = newPid;
			} else {
				serviceDelegate.prefHelper.setPID(newPid);
			}
		}
	}
	
	protected void storeGracePeriodEndDate(boolean needThreadSafe, String endDate) {
		if (needThreadSafe) {
			ServiceUtil.gracePeriodEndDate = endDate;
		} else {
			serviceDelegate.prefHelper.setGracePeriodEndDate(endDate);
		}
	}
	
	/**
	 * Skips empty keys, whereas storeAuthKey writes whatever value it is given.
	 */
	protected void updateAuthKey(boolean needUIThreadSafe, String newKey) {
		if (!TextUtils.isEmpty(newKey)) {
			storeAuthKey(needUIThreadSafe, newKey);
		}
	}
	
	protected void storeAuthKey(boolean needUIThreadSafe, String authKey) {
		if (needUIThreadSafe ) {
			ServiceUtil.authKey = authKey;
		} else {
			serviceDelegate.prefHelper.setAuthKey(authKey);
		}
	}
	protected void storeAccount(boolean needUIThreadSafe, String account) {
		if (needUIThreadSafe) {
			ServiceUtil.account = account;
		} else {
			serviceDelegate.prefHelper.setAccount(account);
		}
	}
	protected void storeAccountId(boolean needUIThreadSafe, String hashedAccount) {
		if (needUIThreadSafe) {
			ServiceUtil.accountId = hashedAccount;
		} else {
			serviceDelegate.prefHelper.setHashedAccount(hashedAccount);
		}
	}
	
	/**
	 * The consumer account ID, client token and credential are always persisted, with no in-memory
	 * variant.
	 */
	protected void storeConsumerAccountId(String consumerAccountId) {
		serviceDelegate.prefHelper.setConsumerAccountId(consumerAccountId);
	}
	
	protected void storeLicenseInfo(boolean needUIThreadSafe, NetworkJobManager.LicenseInformation infos) {
		if (needUIThreadSafe) {
			ServiceUtil.ls  = infos;
		} else {
			serviceDelegate.prefHelper.setLicenseStatus(infos);
		}
	}

	protected void storeClientToken(String token) {
		SsoTokenStore.saveClientToken(serviceDelegate.getApplicationContext(), token);
	}
	
	protected void storeCredential(String ticket) {
		serviceDelegate.prefHelper.setCredential(ticket);
	}
	
	protected void storeDisplayName(boolean needUIThreadSafe,String displayname) {
		if (needUIThreadSafe) {
			ServiceUtil.displayName = displayname;
		} else {
			serviceDelegate.prefHelper.setDisplayName(displayname);
		}
	}

	protected void storeInAppPurchase(boolean needUIThreadSafe,String inAppPurchase) {
		if (needUIThreadSafe) {
			ServiceUtil.inAppPurchase = inAppPurchase;
		} else {
			serviceDelegate.prefHelper.setInAppPurchase(inAppPurchase);
		}		
	}

	protected void storeSubscriptionPlanID(boolean needUIThreadSafe,String subscriptionPlanID) {
		if (needUIThreadSafe) {
			ServiceUtil.subscriptionPlanID = subscriptionPlanID;
		} else {
			serviceDelegate.prefHelper.setSubscriptionPlanID(subscriptionPlanID);
		}		
	}

	protected void storeIsFinishRegister(boolean needUIThreadSafe,boolean isFinishRegister) {
		if (needUIThreadSafe) {
			ServiceUtil.isFinishRegister = isFinishRegister;
		} else {
			serviceDelegate.prefHelper.setFinishRegister(isFinishRegister);
		}
	}
	
	protected void storeIsSelectPopup(boolean needUIThreadSafe,boolean isSelectPopup) {
		if (needUIThreadSafe) {
			ServiceUtil.isSelectPopup = isSelectPopup;
		} else {
			serviceDelegate.prefHelper.setNoLicenseSelectPopup(isSelectPopup);
		}
	}
	
	protected void storeIsHaveLDPPremiumService(boolean needUIThreadSafe,boolean isHaveLDPPremiumService) {
		if (needUIThreadSafe) {
			ServiceUtil.hasPremiumService = isHaveLDPPremiumService;
		} else {
			serviceDelegate.prefHelper.setHaveLDPPremiumService(isHaveLDPPremiumService);
		}		
	}

	protected void storeActivateCodeType(boolean needUIThreadSafe,String activateCodeType) {
		if (needUIThreadSafe) {
			ServiceUtil.activateCodeType = activateCodeType;
		} else {
			serviceDelegate.prefHelper.setActivateCodeType(activateCodeType);
		}
	}

	protected void storeLastSerial(boolean needUIThreadSafe,String lastSerial) {
		if (needUIThreadSafe) {
			ServiceUtil.lastSerial = lastSerial;
		} else {
			serviceDelegate.prefHelper.setLatestSerial(lastSerial);
		}		
	}

	protected void storeLastAk(boolean needUIThreadSafe,String lastAk) {
		if (needUIThreadSafe) {
			ServiceUtil.lastAk = lastAk;
		} else {
			serviceDelegate.prefHelper.setLatestAK(lastAk);
		}				
	}

	/**
	 * Both licenses are written together to the same destination.
	 */
	protected void storeSerial(boolean needUIThreadSafe, String mainLicense,String tiLicense) {
		if (needUIThreadSafe) {
			ServiceUtil.availableTMMSLicense = mainLicense;
			ServiceUtil.availableTiLicense = tiLicense;
		} else {
			serviceDelegate.prefHelper.setAvailableTMMSLicense(mainLicense);
			serviceDelegate.prefHelper.setAvailableTiLicense(tiLicense);
		}		
	}

	protected void storeIsTransferable(boolean needUIThreadSafe, boolean isTransferable) {
		if (needUIThreadSafe) {
			ServiceUtil.isTransferable = isTransferable;
		} else {
			serviceDelegate.prefHelper.setIsTranserable(isTransferable);			
		}		
	}
	
	protected String getGoogleAccount() {
		return "";
	}

	protected void storeSuperKey(boolean needUIThreadSafe, String superKey) {
		if (needUIThreadSafe) {
			ServiceUtil.superKey = superKey;
		} else {
			serviceDelegate.prefHelper.setSuperKey(superKey);
		}
	}


	/**
	 * Returns the same HttpPost that every attempt reuses, so changes made to it apply to the next
	 * post.
	 */
	public HttpPost getRequest() {
		return request;
	}

}
