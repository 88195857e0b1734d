package com.pelsavio.tmmssuite.supporttool.logcollect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.supporttool.diagnostics.CollectConfig;
import com.pelsavio.tmmssuite.supporttool.util.FileUtil;
import com.pelsavio.tmmssuite.supporttool.util.RunningState;
import com.pelsavio.tmmssuite.supporttool.util.SupportPaths;
import com.pelsavio.tmmssuite.supporttool.transfer.TransferTask;
import com.pelsavio.tmmssuite.supporttool.transfer.impl.TransferFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class used to collect log. Function collectLogs reads logcat output
 * and buffers the lines that match the configured filter. When the time limit
 * is over, the buffered lines are saved to local files and the files are sent
 * with the transfer task defined in the configure. If autoFlush is set in the
 * configure, the save result is reported to the handler.
 * <p>
 * Log collect time limit setting:
 * if sleep seconds set to 0, means this function will not sleep anytime
 */
public class LogCollector {

    private final String TAG = SupportPaths.getTag(LogCollector.class);
    /**
     * Character buffer size for the logcat reader.
     */
    private static final int bufferSize = 1024;
    private int sizeLimit;
    private int timeoutSeconds;
    private int sleepSeconds;
    /**
     * Chooses the saveToLocal path: when true, the buffer is saved at once; when false, the method
     * first sleeps for sleepSeconds.
     */
    private boolean collecting = false;
    /**
     * Loop flag. Cleared by stopCollecting or finishCollection to end the read loop after the
     * current line.
     */
    private boolean running = false;
    private String filterPattern;
    private String logBufferName;
    private Process process = null;
    private BufferedReader reader = null;
   
    private Context context;
    private Handler handler;
    private FileUtil fileUtil;
    private CollectConfig configure;
    private ArrayList<String> buffer = new ArrayList<String>();

    /**
     * Constructor, init the global property, set the default limitation.
     * 
     * @param handler
     *            The handler which receives the result messages.
     * @param context
     *            The context.
     * @param configure
     *            The collect settings.
     */
    public LogCollector(Handler handler, Context context, CollectConfig configure) {
        this.handler = handler;
        this.context = context;
        this.configure = configure;
        this.fileUtil = new FileUtil(context);
        // With no config, the limits stay at 0 and collectLogs returns immediately because
        // sizeLimit <= 0.
        if (this.configure != null) {
            sizeLimit = this.configure.getCollectSizeLimit();
            sleepSeconds = this.configure.getSleepSeconds();
            timeoutSeconds = this.configure.getCollectTimeout();
            filterPattern = this.configure.getLogFilter();
            logBufferName = this.configure.getDefaultLogFilter();
        } else {
            Logger.debug(TAG, "get mConfigure error");
        }
    }
    
    private Message createMessage(String nResult) {

        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("RESULT", nResult);
        msg.setData(bundle);
        msg.what = 4;
        return msg;

    }
    /**
     * Return pattern matched result.
     * 
     * @param message
     * @param pattern
     * @return if the log match pattern.
     */
    private boolean matches(final String message, final String pattern) {
        // The pattern is recompiled for every line. A null or malformed filter throws an unchecked
        // exception, which the IOException catch in collectLogs does not handle.
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        if (p != null) {
            return p.matcher(message).find();
        }
        return false;
    }

    /**
     * Save logs to file .
     * 
     * @param list
     * @return if it success.
     */
    private boolean saveLogs(List<String> list) {
        boolean bRet = false;
        boolean autoFlag = configure.isAutoFlush();
        Logger.debug(TAG, "autoFlag = " + autoFlag);
        if (fileUtil != null) {
            // Flush-to-file is only ever turned on here, never turned back off.
            if (autoFlag) {
                fileUtil.setAutoFlush(true);
            }
            FileUtil.setSaving(true);
            bRet = fileUtil.save(list);

            if (bRet) {
                Logger.debug(TAG, "mFUtil.save successful");
                fileUtil.setProgress(100);
                if (autoFlag) {
                    Message msg = createMessage("Result is OK, the report was sent");
                    handler.sendMessage(msg);
                }
            } else {
                if (autoFlag) {
                    Logger.debug(TAG, "mFUtil.save failed");
                    Message msg = createMessage("Result is fail, please contact support");
                    handler.sendMessage(msg);
                }
            }
        }
        return bRet;
    }

    /**
     * After the log collect finished, it can send the file and display result
     * in previous activity.
     */
    private void finishCollection() {
        running = false;
        RunningState state = new RunningState(context);
        state.setRunning(false);
        saveToLocal();
        sendLogFile();
    }
    
    /**
     * Set collecting status.
     * 
     * @param isCollecting
     *            if it is collecting.
     */
    public void setCollecting(boolean isCollecting) {
        collecting = isCollecting;
    }

    /**
     * Return the current collecting status.
     * 
     * @return if it is collecting.
     */
    public boolean isCollecting() {
        return collecting;
    }
    
    /**
     * Collect log. It reads logcat output and buffers the lines matching the
     * filter pattern. It has time limit option, if set seconds limit to 10
     * seconds, it will finish the collection when 10 seconds is over.
     */
    public void collectLogs() {


        // A sizeLimit of zero or below, including the default when no config was given, disables
        // collection.
        if (sizeLimit <= 0) {
            Logger.debug(TAG, "Limit Size setting error");
            return;
        }
        Logger.debug(TAG, "I'm going collect log......limit size is:" + String.valueOf(sizeLimit));

        List<String> commands = new ArrayList<String>();

        commands.add("logcat");
        commands.add("-v");
        commands.add("time");
        // Passed as one argument after "time", exactly as configured, so it must already be a
        // valid logcat option; a null value makes exec throw.
        commands.add(logBufferName);
        try {
            process = Runtime.getRuntime().exec(commands.toArray(new String[0]));
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()),
                    bufferSize);
            for (int i = 0; i < commands.toArray(new String[0]).length; i++) {
                Logger.debug(TAG, commands.toArray(new String[0])[i]);
            }
            // Total characters of the lines currently held in the buffer.
            int bufSize = 0;
            String line;
            running = true;
            long startTime = System.currentTimeMillis();
            long endTime = 0;
            // Converts seconds to milliseconds, for example 10 gives 10000. The int product
            // overflows for more than about 2147483 seconds.
            long seconds = timeoutSeconds * 1000;
            // readLine blocks until logcat prints a line, so a stop or timeout only takes effect
            // when the next line arrives.
            while (((line = reader.readLine()) != null) && running) {
                if (running) {
                	if (running) {
                		/*
                         * calc time limit
                         */
                        endTime = System.currentTimeMillis() - startTime;
                        // Checked only as lines arrive. The current line is still buffered after
                        // finishCollection has saved, so it is not included in the saved output.
                        if (endTime > seconds) {
                            Logger.debug(TAG, "now is timeout, stop by myself");
                            finishCollection();
                        }

                        /*
                         * Buffer matching lines.
                         * If size limit is over, it will delete the oldest items.
                         */
                        if (line.length() != 0) {
                            if (matches(line, filterPattern)) {
                        		Logger.debug(TAG, "match filter");
                                synchronized (buffer) {
                                    String entry = line + "\r\n";
                                    bufSize += entry.length();
                                    // While the total with the new line passes sizeLimit, the
                                    // oldest lines are removed.
                                    while (bufSize > sizeLimit && !buffer.isEmpty()) {

                                        Logger.debug(TAG, "over size limit");
                                        // ArrayList.remove(0) shifts every remaining element, so
                                        // its cost grows with the buffer length.
                                        bufSize -= buffer.remove(0).length();
                                    }
                                    buffer.add(entry);                             
                                }
                            }
                        }
                	}
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // logcat keeps running until it is destroyed; without this the child process would
            // outlive the collection.
            if (process != null) {
                process.destroy();
                process = null;
            }
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (IOException e) {
                    Logger.error("Collector", "error closing stream", e);
                }
            }
        }
    }
    
    /**
     * Stop collecting logs.
     */
    public void stopCollecting() {
        Logger.debug(TAG, "stop");
        running = false;
    }

    /**
     * Save the log record to the local file.
     */
    public void saveToLocal() {
    	Logger.debug(TAG, String.valueOf(isCollecting()));
        if (isCollecting()) {
        	Logger.debug(TAG, "save2Local");
        	synchronized (buffer) {
        		 if (buffer.size() > 0) {
                 	Logger.debug(TAG, "save2Local2");
                     saveLogs(buffer);
                 }
			}
        	
        	 
        } else {
        	try {
				// Sleeps sleepSeconds before saving. A value of 0 means no sleep.
				Thread.sleep(sleepSeconds * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	Logger.debug(TAG, "save2Local");
            synchronized (buffer) {
                if (buffer.size() > 0) {
                	Logger.debug(TAG, "save2Local2");
                    saveLogs(buffer);
                }
			}
        }
    }

    /**
     * Send the log file.
     */
    public void sendLogFile() {

        // getServiceConfig() must not be null, or this throws a NullPointerException.
        TransferTask task = TransferFactory.create(configure.getCommDataObject().getDefaultStartup());
        if (task != null) {
            task.setContext(context);
            boolean isAttachFile = true;
            // Passes false, the negation of isAttachFile, to getLogFiles.
            List<File> logfiles = fileUtil.getLogFiles(!isAttachFile);
            task.setFiles(logfiles);
            task.setConfig(configure.getCommDataObject());
            if (task.execute()) {
                Logger.debug(TAG, "send file ok");
                Message msg = createMessage("Result is OK, the report was sent");
                handler.sendMessage(msg);
            } else {
                Logger.debug(TAG, "send file failure");
                boolean bCheck = true;
                // The result is only logged; the failure message is sent whatever the check
                // returns.
                bCheck = fileUtil.checkFileLimit(configure.getDumpSizeLimit());
                Logger.debug(TAG, "do check file limit is" + String.valueOf(bCheck));
                Message msg = createMessage("Result is fail, please contact support");
                handler.sendMessage(msg);
            }
        }
    }
    
}
