package com.pelsavio.tmmssuite.service;

import android.util.Log;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

/**
 * 
 * Abstract job to hold common used function for doing delete
 */
public abstract class OmegaDeleteAPI extends NetworkBaseJob{
    /**
     * The tag is built from OmegaPutAPI.class, so log lines from this class carry the same tag as
     * the put job.
     */
    public static final String TAG = ServiceConfig.makeLogTag(OmegaPutAPI.class);
    
    
    protected HttpDeleteWithBody request = null;
    protected String jobURL = null;
    protected Set<Integer> recoverableErrorSet=null;
    protected boolean happenException=true;
    /**
     * Only a value above zero turns on the persisted retry cap checked at the start of
     * internalExcute; zero and negatives skip it.
     */
    protected int maxRetry = -1; // less than zero means infinite retry
    /**
     * Bounds the in-process recovery loop: with the default of 2, a third pass throws 95000507
     * instead of sending again.
     */
    protected int breakMaxTry = 2;

    /**
     * Delegates run in list order before the job and again in the finally block, so afterExcution
     * runs even when the job fails; null entries are skipped.
     */
    protected List<HTTPPostJob.ExcutionDelegate> exctuionDelegateList = new ArrayList<HTTPPostJob.ExcutionDelegate>(3);
    public OmegaDeleteAPI(Boolean needWakeLock,
            Boolean needNetwork, Boolean isPersistent ,String jobType, String category,
            String group, String jobURL,String jobName) {
        super(jobType, category, group,needWakeLock, needNetwork, isPersistent,jobName);
        this.jobURL = jobURL;
        Log.e(TAG, "Job "+jobName + " URL is " + jobURL);
        // One request object is reused for every pass of the loop and is aborted when execute
        // finishes.
        request = new HttpDeleteWithBody(jobURL);
        // Error codes in this set are routed to handleRecoverableError; all others go to
        // handleUnRecoverableError.
        recoverableErrorSet = ServiceConfig.NORMAL_RECOVERABLE_ERROR_SET;
    }
    
    /**
     * Implement this function for do a actually request
     * @return body in string for delete
     */
    protected abstract  String genRequestString() throws JSONException,ServiceErrorException;
    
    /**
     * Implement this function and process response body.
     * The returned value is passed to couldBreakLoop.
     * @param responseBody response body from the server
     * @throws ResponseDecodingException
     */
    protected abstract String processResponseBody(String responseBody) throws JSONException,
            ResponseDecodingException, ServiceErrorException,
            UnsupportedEncodingException, IOException;
    /**
     * Sets the JSON content type, the request id and the omega authorization header.
     */
    protected void customizeHeader(String endpoint){
        request.setHeader("Content-Type", "application/json;charset=utf-8");
        
        //format is timestamp-jobid
        String requestid = new SimpleDateFormat("yyyyMMdd_HHmmsssss").format(new Date()) + "-" +jobID;
        request.setHeader("omega-request-id",requestid);

        String access_token = ServiceUtil.access_token;
        String token_secret_key = ServiceUtil.token_secret_key;

        // The signed path uses the account.credentials prefix plus the given endpoint, not jobURL.
        String url_end_point= ServiceConfig.URL_OMEGA_PATH+"account.credentials" + endpoint;
        String sign_url = url_end_point+ServiceConfig.HTTP_OMEGA_SERVER;
        
        // The secret is joined with the request id, so each request id yields a different
        // signature.
        String signature = ActivityUtil.sign(token_secret_key+requestid, sign_url);
        // Access token and signature are concatenated with no separator after the omega_auth2
        // scheme word.
        String authorization = "omega_auth2 " + access_token + signature;
        
        request.setHeader("authorization",authorization);

    };
    
    protected void internalExcute() throws ServiceErrorException, UnsupportedEncodingException, JSONException, ResponseDecodingException, IOException {
    	Log.d(TAG, "Set request delete body for "+this.jobID);
        //check if could still retry the job
        if(maxRetry>0) {
            // The count is read before it is increased, so the job runs maxRetry + 1 times before
            // 1011 is thrown.
            int currentRetryTime = serviceDelegate.jobStore.getRetryTimes(jobID);
            Logger.debug(TAG, "Current retry times is "+ currentRetryTime +" for job "+jobID);
            if(currentRetryTime>maxRetry) {
                Logger.warn(TAG, "Exceed maxium retry time!");
                // 1011 is outside the recoverable set only if that set omits it; execute decides
                // from recoverableErrorSet.
                throw new ServiceErrorException(1011);
            }
            serviceDelegate.jobStore.addRetryTimes(jobID);
        }

        int tryTime=0;
        
        while(true) {
            tryTime++;
            if(tryTime>breakMaxTry) {
                // last retry time and still can't resolve
                Logger.warn(TAG, "Current job exceeds maxium recover retry times "+breakMaxTry);
                // Exhausting the recovery loop reuses 95000507, which execute treats as an
                // authorization error and clears the stored registration.
                throw new ServiceErrorException(95000507);
            }
            // The body is rebuilt on every pass so a recovery step in couldBreakLoop can change
            // what is sent next.
            String requestString = genRequestString();
            request.setEntity(new StringEntity(requestString,"utf-8"));
            
            String responseBody = HttpJobExcuter.execute(request, jobID);
            // The value returned by processResponseBody is what couldBreakLoop receives, not the
            // raw response.
            if(couldBreakLoop(processResponseBody(responseBody))) {
                break;
            } else {
                // could recover, continue to run current job
                Log.w(TAG, "Already try to recover, continue run job "+jobID);
            }
        }
        // Reached only when the loop breaks normally; any exception leaves happenException true.
        happenException=false;
        // Backoff is reset only after a full success.
        NetworkJobManager.resetBackoffMs();
    };
    /**
     * This function is used to check if already could exit while loop
     * Basicly for some of performing attempt to recover action
     * And after recovery, need to break out the while to continue doing omega operation.
     * 
     * if return true, break out while loop
     */
    protected boolean couldBreakLoop(String responseBody) throws ServiceErrorException {
        
        // The default ends the loop after the first response; override to return false after a
        // recovery action to send again.
        return true;
    };
    
    public HttpDeleteWithBody getRequest(){
        return request;
    };
    
    @Override
    protected void execute() {
        try {
            for (HTTPPostJob.ExcutionDelegate delegate : exctuionDelegateList) {
                if(null != delegate) delegate.beforeExcution();
            }
            internalExcute();
            
            
        } catch (JSONException e1) {
            e1.printStackTrace();
            Logger.error(TAG, "parameter encoding error for "+this.jobID);
            // A body that cannot be built as JSON will not improve on retry, so it is
            // unrecoverable.
            handleUnRecoverableError(1010);
        } catch (ResponseDecodingException e1) {
            e1.printStackTrace();
            Logger.error(TAG, "parameter decoding error for "+this.jobID);
            handleRecoverableError(1009);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            handleRecoverableError(1001);
        } catch (SocketException e) {
            e.printStackTrace();
            handleRecoverableError(1009);
        } catch (ClientProtocolException e) {
            handleRecoverableError(1009);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            handleRecoverableError(1009);
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
            handleRecoverableError(1009);
        } catch (IOException e) {
            e.printStackTrace();
            handleRecoverableError(1009);
        } catch (ServiceErrorException e) {
            // use service error to identify concret error
            e.printStackTrace();
            int errorCode = e.errno();
            // The recoverable set is checked first, so a code listed there is never treated as an
            // authorization, EOL or EOS error.
            if(recoverableErrorSet.contains(errorCode)) {
                handleRecoverableError(errorCode);
            } else {
                
                // authorization related errors clear the registration data
                if (errorCode == 95000507
						|| errorCode == 95000506
						|| (e.statusCode() == 403)
						|| errorCode == 93000007) {
                    Logger.warn(TAG, "Meet error delete authkey!");
                    // Clearing the auth key, push id and finish flag together forces a full
                    // re-registration.
                    serviceDelegate.prefHelper.setAuthKey("");
                    serviceDelegate.prefHelper.setGcmRegistrationID("");
                    serviceDelegate.prefHelper.setFinishRegister(false);

                } else if (errorCode == 95000606) {
                    Logger.warn(TAG, "Meet EOL error!");
                    // mark local client status to EOL but don't delete the
                    // auth key for EOL
                    serviceDelegate.prefHelper.setEOL(true);

                } else if (errorCode == 95000518
                        || errorCode == 95000519) {
                    Logger.warn(TAG, "Meet EOS error!");
                    serviceDelegate.prefHelper.setEOS(true);
                }
                // Every non-recoverable service error, special or not, ends in
                // handleUnRecoverableError.
                handleUnRecoverableError(errorCode);
            }
        } catch (Exception e) {
            Logger.error(TAG, "!!Unknown exception happen in job "+jobID + " url "+ request.getURI() 
                +" exception "+e.toString());
            e.printStackTrace();
            handleUnRecoverableError(1008);
        } finally {
            Logger.debug(TAG, "Job finally for "+ jobID);
            for (HTTPPostJob.ExcutionDelegate delegate : exctuionDelegateList) {
                if(null != delegate) delegate.afterExcution();
            }
            // Abort releases the connection even on success, since the request object stays in the
            // field.
            request.abort();
            // The wake lock is released last, after the delegates and the abort.
            unLockJobWake();
        }
        
    };
    

}
