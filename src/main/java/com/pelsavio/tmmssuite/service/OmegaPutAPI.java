/*
 * Runs one signed HTTP PUT job against a fixed URL, with subclasses supplying the body text and
 * parsing the reply. execute calls each delegate's beforeExcution, then internalExcute, which
 * checks the stored retry budget and loops generate body, send, parse, until couldBreakLoop agrees
 * or the per-run cap is hit. Every exception is turned into a numeric code and passed to the
 * recoverable or unrecoverable handler, with some service codes also updating stored preferences.
 * The finally block always runs the after-hooks, aborts the shared request and releases the job
 * wake lock.
 */
package com.pelsavio.tmmssuite.service;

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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public abstract class OmegaPutAPI extends NetworkBaseJob{
    public static final String TAG = ServiceConfig.makeLogTag(OmegaPutAPI.class);
    
    
    /**
     * Built once in the constructor and shared by every loop pass; only its entity is replaced
     * before each send.
     */
    protected HttpPut request = null;
    protected String jobURL = null;
    protected Set<Integer> recoverableErrorSet=null;
    /**
     * Starts true and is set false only once internalExcute leaves its loop normally.
     */
    protected boolean happenException=true;
    /**
     * Zero also turns the stored retry check off, because only values above zero enter it.
     */
    protected int maxRetry = -1; // less than zero means infinite retry
    /**
     * Per-run send cap: with 2, passes 1 and 2 each send, and pass 3 throws 95000507 before
     * sending.
     */
    protected int breakMaxTry = 2;

    /**
     * Hooks wrapped around each run; null entries are skipped in both loops.
     */
    protected List<HTTPPostJob.ExcutionDelegate> exctuionDelegateList = new ArrayList<HTTPPostJob.ExcutionDelegate>(3);
    public OmegaPutAPI(Boolean needWakeLock,
            Boolean needNetwork, Boolean isPersistent ,String jobType, String category,
            String group, String jobURL,String jobName) {
        super(jobType, category, group,needWakeLock, needNetwork, isPersistent,jobName);
        this.jobURL = jobURL;
        Logger.error(TAG, "Job "+jobName + " URL is " + jobURL);
        request = new HttpPut(jobURL);
        // This set decides in execute whether a ServiceErrorException is retried or falls to the
        // unrecoverable branch; subclasses can replace it after construction.
        recoverableErrorSet = ServiceConfig.NORMAL_RECOVERABLE_ERROR_SET;
    }
    
    /**
     * Implement this function for do a actually request
     * @return body in string for put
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
        // The same request id is joined to token_secret_key for signing, so the header and the
        // signature must come from this single call.
        request.setHeader("omega-request-id",requestid);

        String access_token = ServiceUtil.access_token;
        String token_secret_key = ServiceUtil.token_secret_key;

        // Signed string is URL_OMEGA_PATH, "account.credentials.choice", the endpoint argument,
        // then HTTP_OMEGA_SERVER, in that order.
        String url_end_point= ServiceConfig.URL_OMEGA_PATH+"account.credentials.choice" + endpoint;
        String sign_url = url_end_point+ServiceConfig.HTTP_OMEGA_SERVER;
        
        String signature = ActivityUtil.sign(token_secret_key+requestid, sign_url);
        // Scheme word, one space, then access token and signature joined with no separator.
        String authorization = "omega_auth2 " + access_token + signature;
        
        request.setHeader("authorization",authorization);

    };
    
    protected void internalExcute() throws ServiceErrorException, UnsupportedEncodingException, JSONException, ResponseDecodingException, IOException {
    	Logger.debug(TAG, "Set resquest post body for "+this.jobID);
        //check if could still retry the job
        if(maxRetry>0) {
            int currentRetryTime = serviceDelegate.jobStore.getRetryTimes(jobID);
            Logger.debug(TAG, "Current retry times is "+ currentRetryTime +" for job "+jobID);
            if(currentRetryTime>maxRetry) {
                Logger.warn(TAG, "Exceed maxium retry time!");
                throw new ServiceErrorException(1011);
            }
            serviceDelegate.jobStore.addRetryTimes(jobID);
        }

        int tryTime=0;
        
        // Leaves only by break after couldBreakLoop returns true or by an exception, including the
        // cap error below.
        while(true) {
            tryTime++;
            //force break from loop if try too much times
            if(tryTime>breakMaxTry) {
                // last retry time and still can't resolve
                Logger.warn(TAG, "Current job exceeds maxium recover retry times "+breakMaxTry);
                throw new ServiceErrorException(95000507);
            }
            // Regenerated every pass so a subclass can send a different body after a recovery
            // step.
            String requestString = genRequestString();
            request.setEntity(new StringEntity(requestString,"utf-8"));
            
            String responseBody = HttpJobExcuter.execute(request, jobID);
            // With the default couldBreakLoop returning true, one successful send and parse ends
            // the loop.
            if(couldBreakLoop(processResponseBody(responseBody))) {
                break;
            } else {
                // could recover, continue to run current job
                Logger.warn(TAG, "Already try to recover, continue run job "+jobID);
            }
        }
        // Reached only on success, so the backoff reset never follows a failed run.
        happenException=false;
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
        
        return true;
    };
    
    public HttpPut getRequest(){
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
            // Body encoding failures are treated as final and are not retried.
            handleUnRecoverableError(1010);
        } catch (ResponseDecodingException e1) {
            e1.printStackTrace();
            Logger.error(TAG, "parameter decoding error for "+this.jobID);
            // A reply that fails to decode is retried like a network fault.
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
            // Catches every IOException the catches above missed, such as
            // UnsupportedEncodingException from StringEntity.
            handleRecoverableError(1009);
        } catch (ServiceErrorException e) {
            // use service error to identify concret error
            e.printStackTrace();
            int errorCode = e.errno();
            // The recoverable set is checked first, so a code in it never reaches the credential,
            // EOL or EOS handling below.
            if(recoverableErrorSet.contains(errorCode)) {
                handleRecoverableError(errorCode);
            } else {
                
                // authorization related errors clear the registration data
                if (errorCode == 95000507
						|| errorCode == 95000506
						|| (e.statusCode() == 403)
						|| errorCode == 93000007) {
                    // A 403 status triggers this by itself whatever the errno; the 95000507 thrown
                    // by the loop cap also lands here unless the set holds it.
                    Logger.warn(TAG, "Meet error delete authkey!");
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
                // Every service error outside the recoverable set ends here, after any preference
                // update above.
                handleUnRecoverableError(errorCode);
            }
        } catch (Exception e) {
            Logger.error(TAG, "!!Unknown exception happen in job "+jobID + " url "+ request.getURI() 
                +" exception "+e.toString());
            e.printStackTrace();
            // Any other exception, including runtime ones, is reported as unrecoverable code 1008.
            handleUnRecoverableError(1008);
        } finally {
            Logger.debug(TAG, "Job finally for "+ jobID);
            // After-hooks run on success and failure alike, matching the before-hooks called at
            // the start.
            for (HTTPPostJob.ExcutionDelegate delegate : exctuionDelegateList) {
                if(null != delegate) delegate.afterExcution();
            }
            // Abort comes before the wake lock is released, so the connection is dropped while the
            // job still holds the lock.
            request.abort();
            unLockJobWake();
        }
        
    };
    

}
