/*
 * Installs itself as the process-wide uncaught-exception handler and logs each crash's stack
 * trace. For most crashes it then sets a crash flag, writes the trace to a file, starts a
 * background crash-log collection and finally hands the exception to the handler that was
 * installed before it. getInstance must run before init, so the earlier default handler is
 * captured rather than this one. A lock on the handler instance lets the final handoff wait for a
 * collection that already holds the lock. A RemoteViews expansion failure kills the process at
 * once instead.
 */
package com.pelsavio.tmmssuite.util;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.supporttool.util.FileUtil;
import com.pelsavio.tmmssuite.supporttool.util.LogConfig;
import com.pelsavio.tmmssuite.supporttool.logcollect.CrashLogCollector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = LogTags.makeTag(CrashHandler.class);
    private static CrashHandler instance;
    /**
     * Holds the handler that was the default when the singleton was first created; the crash is
     * passed on to it, or the process is killed when it is null.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private Context appContext;
    
    private CrashHandler() {}
    
    public static CrashHandler getInstance() {
    	if(instance == null) {
    		instance = new CrashHandler();
    		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    	}
    	return instance;
    }
    
    /**
     * Overwrites stack_trace.txt in the crash folder under the files root on every call, so only
     * the latest trace is kept; a write failure is logged and swallowed.
     */
    private void saveStackTrace(String value)
    {
    	if(value == null) {
    		return;
    	}
		FileUtil fileUtil = new FileUtil(appContext);
		String crashFilesDir = fileUtil.getFilesRoot() + "/files/crash/";
		File crashDir = new File(crashFilesDir);
		if(!crashDir.isDirectory()) {
			if(!crashDir.mkdirs()) {
				 crashDir.mkdirs();
			}
		}
		File traceFile = new File(crashFilesDir + "stack_trace.txt");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(traceFile);
			// Encodes the text with the platform default charset.
			fos.write(value.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			Logger.debug(TAG, "write stack trace to file exception.");
		}
		finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * Checks whether the exception is a RemoteServiceException about
     * RemoteViews that could not be expanded.
     */
    private boolean isRemoteViewsException(Throwable ex)
    {
        return ActivityUtil.shouldHandleRemoteViewsError()
                && !TextUtils.isEmpty(ex.toString())
                && ex.toString().contains("RemoteServiceException")
                && !TextUtils.isEmpty(ex.getMessage())
                && ex.getMessage().contains("Couldn't expand RemoteViews");
    }
    
    public void init(Context context) {
    	Logger.debug(TAG, "init crash handler");
    	appContext = context;
    	Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    @Override
    public void uncaughtException(final Thread thread, Throwable ex) {
    	Logger.error(TAG, "get uncaught Exception");
    	StringWriter stringWriter = new StringWriter();
    	PrintWriter printWriter = new PrintWriter(stringWriter);
    	ex.printStackTrace(printWriter);
    	Logger.error(TAG, "error info:" + stringWriter.toString());
    	
    	//Handle the exception caused by RemoteViews
        if (isRemoteViewsException(ex)) {
            Logger.debug(TAG, "kill process when got special RemoteServiceException");
            // This path skips the crash flag, the trace file and log collection.
            Process.killProcess(Process.myPid());
            return;
        }


    	AppPrefs.setTmmsCrashed(true);
		saveStackTrace(stringWriter.toString());
		//start a new thread to collect crash log
		new Thread() {
			@Override
			public void run() {
				synchronized(CrashHandler.this) {
					FileUtil.setCrashCollecting(false);
					LogConfig.init(appContext);
					CrashLogCollector collector = new CrashLogCollector();
					collector.setContext(appContext);
					collector.setDebug(false);
					collector.setIncludeLog(false);
					collector.collect();
				}
				Logger.debug(TAG, "finish collect crash log");
			}
		}.start();
		
		try {
			// Gives the collector thread 1.5 seconds to start and take the handler lock before the
			// handoff below.
			Thread.sleep(1500);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(TAG, "sleep exception in crash handler");
		}
		
		// If the collector already holds this lock, the handoff waits until collect returns;
		// otherwise it goes ahead without waiting.
		synchronized(this) {
			 if(defaultHandler != null) {
				 Logger.debug(TAG, "throw the exception to system default exception handler");
				 defaultHandler.uncaughtException(thread, ex);
			 } else {
				Logger.debug(TAG, "kill process as default crash handler is null");
				Process.killProcess(Process.myPid());
			 }
		}
    }
}
