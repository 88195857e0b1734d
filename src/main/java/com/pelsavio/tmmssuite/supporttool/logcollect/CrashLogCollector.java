/*
 * Collects a support log bundle: it clears logcat processes left running under this app's user,
 * prepares a log directory, writes a device-info file, and runs logcat into sys_log.txt there. A
 * background LogSizeChecker polls that file and, at 5 MB, broadcasts a stop and opens an upload
 * prompt. The shared running flag connects them: stop() copies the AU log folder, kills logcat and
 * clears the flag so the checker exits. collect() must run before stop() or save(), because
 * initLogDir sets logDir, which every path helper uses.
 */
package com.pelsavio.tmmssuite.supporttool.logcollect;

import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.supporttool.device.DeviceInfoCollector;
import com.pelsavio.tmmssuite.supporttool.util.FileUtil;
import com.pelsavio.tmmssuite.supporttool.util.SupportLog;
import com.pelsavio.tmmssuite.supporttool.util.SupportPaths;
import com.pelsavio.tmmssuite.supporttool.ui.ConfirmUploadLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CrashLogCollector extends DeviceInfoCollector {

    private final String tag = SupportPaths.getTag(CrashLogCollector.class);

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; the checker stops the collection at or above this length.
     */
    private final static long MAX_FILE_SIZE = 5 * 1024 * 1024; // 5M


    private String logDir;

    /**
     * Set only by runLogcat; in dump mode it stays alive until killLogcat destroys it.
     */
    private Process logcatProcess;

    /**
     * Starts true so collect() launches the checker; stop() clears it, which ends the checker's
     * polling loop within one 5-second sleep.
     */
    private boolean running = true;

    /**
     * Passed to the inherited collectDeviceInfo to choose how much device detail it gathers.
     */
    private boolean includeDeviceInfo = false;

    private boolean dumpMode = false;

    /**
     * Chooses which zip save() builds: the SIM-lock zip when true, the general zip otherwise.
     */
    private boolean simLock = false;


    /**
     * Watches the size of the sys log file; once it reaches the threshold (5M),
     * stops the log collection and asks the user to upload the log.
     */
    class LogSizeChecker implements Runnable {

        @Override
        public void run() {
            Logger.debug(tag, "start run log size checker thread");
            // The path depends on logDir, so this thread is started only after initLogDir has run.
            File logFile = new File(getSysLogPath());

            if (!logFile.exists() || !logFile.isFile()) {
                // logcat may not have created the file yet, so the check is retried once after 3
                // seconds before giving up.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!logFile.exists() || !logFile.isFile()) {
                    Logger.debug(tag, "log file not exist, path is " + getSysLogPath());
                    return;
                }
            }

            while (running) {
                if (logFile.length() >= MAX_FILE_SIZE) {
                    Logger.debug(tag, "file size " + logFile.length()
                            + " exceed threshold, stop collect and show pop up");
                    // The broadcast carries the "General" code under TCODE_KEY, then the
                    // collecting flag is cleared and the upload confirmation is opened.
                    Intent i = new Intent("com.pelsavio.tmmssuite.supporttool.STOP_LOG_COLLECT_TASK");
                    i.putExtra(TCODE_KEY, "General");
                    getContext().sendBroadcast(i);
                    SettingsActivity.setCollectingLog(false);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ConfirmUploadLog.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
                    // that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    getContext().startActivity(intent);
                    return;
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    class ProcessInfo {
    	public String user;
    	public String pid;
    	public String ppid;
    	public String name;
    	
    	@Override
    	public String toString() {
    		return "user=" + user + " pid=" + pid + " ppid=" + ppid + " name=" + name;
    	}
    }
    
    /**
     * Returns the user of the first process whose name equals processName exactly, or null when
     * none matches.
     */
    private String findUser(String processName, List<ProcessInfo> ps) {
    	for(ProcessInfo p : ps) {
    		if(p.name.equals(processName)) {
    			return p.user;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Skips the first line as the ps header, splits each row on spaces and drops the empty tokens
     * that runs of spaces produce. Only rows with exactly 9 tokens are kept, taking user, pid,
     * ppid and the last token as the name; for example "u0_a5 1234 100 a b c d e proc" gives user
     * u0_a5, pid 1234, name proc. Rows with any other count are dropped.
     */
    private List<ProcessInfo> parseProcessList(List<String> rawPsOut) {
    	List<ProcessInfo> ret = new ArrayList<ProcessInfo>();
    	
    	for(int i=1; i<rawPsOut.size(); i++) {
    		String line = rawPsOut.get(i);
    		
    		String[] pieces = line.split(" ");
    		List<String> replaced = new ArrayList<String>();
    		for(String p : pieces) {
    			if(!"".equals(p)) {
    				replaced.add(p);
    			}
    		}
    		
    		if(replaced.size() == 9) {
    			ProcessInfo pi = new ProcessInfo();
    			pi.user = replaced.get(0);
    			pi.pid = replaced.get(1);
    			pi.ppid = replaced.get(2);
    			pi.name = replaced.get(8);
    			
    			ret.add(pi);
    		}
    	}
    	
    	return ret;
    }

    /**
     * Drains a process stream line by line; with no list given, the lines are read and discarded,
     * which keeps the child from blocking on a full pipe.
     */
    class StreamReader extends Thread {

        InputStream itStream;
        List<String> lines;

        StreamReader(InputStream is) {
            this.itStream = is;
        }
        StreamReader(InputStream is, List<String> outputLines) {
            this.itStream = is;
            this.lines = outputLines;
        }

        @Override
        public void run() {
            InputStreamReader isr = new InputStreamReader(this.itStream);
            BufferedReader br = new BufferedReader(isr);
            String tempString;
            try {
                while ((tempString = br.readLine()) != null) {
                    if(lines != null) {
                    	lines.add(tempString);
                    }
                }
            } catch (IOException e) {
            } finally {
                try {
                    br.close();
                    isr.close();
                } catch (Exception e2) {
                }

            }
        }
    }

    /**
     * Copy files from a source directory.
     *
     * @param src source directory
     * @param dest destination directory where the files are copied
     */
    private void copyFolder(String src, String dest) {
        // Recursively copies every regular file and subfolder of src into dest, creating dest
        // first. A missing or empty src returns after only creating dest, since list() yields null
        // or an empty array. A failure on one file is logged and the loop goes on to the next
        // entry.
        try {
            (new File(dest)).mkdirs();
            File a = new File(src);
            String[] file = a.list();
            if (file == null || file.length == 0) return;

            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when src already ends with one.
                if (src.endsWith(File.separator)) {
                    temp = new File(src + file[i]);
                } else {
                    temp = new File(src + File.separator + file[i]);
                }
                if (temp.isFile()) {
                    FileInputStream input = null;
                    FileOutputStream output = null;
                    try {
                        input = new FileInputStream(temp);
                        output = new FileOutputStream(dest + "/" +
                                (temp.getName()));
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (input != null) {
                            try {
                                input.close();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (temp.isDirectory()) {//如果是子文件夹
                    copyFolder(src + "/" + file[i], dest + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            Logger.error(tag, "copy folder error");
            e.printStackTrace();
        }
    }

    public String getSysLogPath() {
        String result = logDir + File.separator + "sys_log.txt";
        Logger.debug(tag, "Log path is:"+result);
        return result;
    }

    /**
     * Falls back to the parent of the files directory if the package lookup throws, and always
     * ends the result with a separator so a relative path can be appended directly.
     */
    private String getDataDir(Context context) {
        String dataDir = null;
        try {
            dataDir = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
        } catch (Exception e) {
            dataDir = context.getFilesDir().getParent();
        }
        if(!dataDir.endsWith(File.separator)) dataDir = dataDir + File.separator;
        return dataDir;
    }

    private void writeDeviceInfo() {
        Logger.debug(tag, "start collect device info");
        ArrayList<String> deviceInfo = new ArrayList<String>();

        // Entries are appended with nothing between them, so any line breaks must come from the
        // entries themselves.
        collectDeviceInfo(deviceInfo, includeDeviceInfo);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < deviceInfo.size(); i++) {
            sb.append(deviceInfo.get(i));
        }
        FileOutputStream outputStream = null;
        String path = logDir + File.separator + "device_info.txt";
        try {
            File deviceInfoFile = new File(path);
            if (deviceInfoFile.exists() && deviceInfoFile.isFile())
                deviceInfoFile.delete();
            outputStream = new FileOutputStream(deviceInfoFile);
            // getBytes() encodes with the platform default charset.
            outputStream.write(sb.toString().getBytes());
        } catch (FileNotFoundException e) {
            Logger.debug(tag, "File not found exception, file path is " + path);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.debug(tag, "IOException when write file");
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must run before getSysLogPath and getAulogPath, which build their paths from logDir.
     */
    private void initLogDir(){
        FileUtil fileUtil = new FileUtil(getContext());
        logDir = fileUtil.getBaseDir();

        File base = new File(logDir);
        if (base.isDirectory() == false
                && base.mkdirs() == false) {
            base.mkdirs();
        }
    }

    private String getAulogPath(){
        String logPath = logDir + File.separator + "aulog";

        Logger.debug(tag, "Log path is:" + logPath);

        return logPath;
    }
    
    /**
     * Started only while running is true, so a collector already stopped does not start a checker.
     */
    private void startSizeChecker() {
        if (running) {
            new Thread(new LogSizeChecker()).start();
        }
    }
    
    /**
     * Destroys the process this instance started, then uses ps to find every process named
     * "logcat" (case-insensitive) owned by the same user as the process named after this package.
     * If that user is not found, myUser is null and no logcat process matches.
     */
    private void killLogcat() {
    	if(logcatProcess != null) {
    		logcatProcess.destroy();
    	}
    	
    	final String logcat = "logcat";
    	
    	List<String> rawPsOut = listProcesses();
    	
    	List<ProcessInfo> procs = parseProcessList(rawPsOut);
    	
    	String myProcessName = getContext().getPackageName();
    	String myUser = findUser(myProcessName, procs);
    	
    	// kill only the logcat processes started under this app's user
    	for(ProcessInfo p : procs) {
    		if(p.name.toLowerCase(Locale.US).equals(logcat) && 
    				p.user.equals(myUser)) {
    			int pid = Integer.parseInt(p.pid);
    			android.os.Process.killProcess(pid);
    		}
    	}
    }
    
    /**
     * Runs ps and returns its stdout lines, including the header. stderr is drained on its own
     * thread so the child cannot stall. Joining the stdout reader makes the list complete before
     * it is returned. A nonzero exit is only logged, and exceptions are swallowed, so the result
     * may be empty.
     */
    private List<String> listProcesses() {
    	List<String> ret = new ArrayList<String>();
    	
    	Process proc = null;
    	try {
    		proc = Runtime.getRuntime().exec("ps");
    		StreamReader err = new StreamReader(proc.getErrorStream());
			StreamReader out = new StreamReader(proc.getInputStream(), ret);
    		err.start();
    		out.start();
    		int code = proc.waitFor();
    		out.join();
    		if(code != 0) {
    			Logger.error(tag, "getAllProcess proc.waitFor() != 0");
    		}
    	} catch(Exception e) {
    	} finally {
    		if(proc != null) {
	    		try {
	    			proc.destroy();
	    		} catch(Exception e) {
	    			Logger.error(tag, "getAllProcess failed", e);
	    		}
    		}
    	}
    	return ret;
    }

    public void runLogcat() {
        Logger.debug(tag, "start execute logcat process");
        ArrayList<String> commandList = new ArrayList<String>();
        // "-v time" prefixes each line with a timestamp, and "*:D" keeps Debug priority and above
        // for every tag.
        commandList.add("logcat");
        commandList.add("-f");
        commandList.add(getSysLogPath());

        // Outside dump mode, -d makes logcat dump the current buffer and exit; in dump
        // mode it keeps appending to the file until killed.
        if(!dumpMode) {
        	commandList.add("-d");
        }
        
        commandList.add("-v");
        commandList.add("time");
        commandList.add("*:D");

        try {
            logcatProcess = Runtime.getRuntime().exec(commandList.toArray(new String[commandList.size()]));
        } catch (Exception ex) {
            Logger.error(tag, "CollectorThread == >" + ex.getMessage(), ex);
        }

        // Without dump mode this call blocks until logcat has written the buffer and exited, so
        // the size checker starts only afterwards.
        if(!dumpMode) {
	        try {
	        	logcatProcess.waitFor();
	        	Logger.debug(tag, "logcat process finished");
	        } catch(Exception e) {
	        	
	        } finally {
	        	
	        	if(logcatProcess != null) {
	        		try {
	        			logcatProcess.destroy();
	        		} catch(Exception e) {
	        			
	        		}
	        	}
	        }
        }
    }

    /**
     * The order matters: stale logcat writers are stopped first, logDir is set before any path is
     * built, and the checker starts last. Any exception ends the sequence quietly.
     */
    public void collect() {
        try {
            killLogcat();
            initLogDir();
            writeDeviceInfo();
            runLogcat();
            startSizeChecker();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void stop() {
        SupportLog.log(tag, "stop collect debug log");
        try{
            // getDataDir guarantees the trailing separator this concatenation relies on.
            String auLogPath = getDataDir(ActionRunner.getValue(AppKeys.appContextKey))
                    + "Library/AU_Data/AU_Log";
            copyFolder(auLogPath, getAulogPath());
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
        // Kills logcat after the copy, then clears running so the checker thread exits.
        killLogcat();
        
        running = false;
    }

    public void setIncludeDeviceInfo(boolean includeDeviceInfo) {
        this.includeDeviceInfo = includeDeviceInfo;
    }

    /**
     * In dump mode logcat keeps writing until the collection is stopped; otherwise it dumps its
     * buffer once.
     */
    public void setDumpMode(boolean dumpMode) {
        this.dumpMode = dumpMode;
    }

    /**
     * A SIM-lock collection is saved as the SIM-lock zip.
     */
    public void setSimLock(boolean simLock) {
        this.simLock = simLock;
    }

    /**
     * Clears simLock only, so the next save() builds the general zip.
     */
    public void switchToGeneral() {
        simLock = false;
    }

    /**
     * Lets a caller set running back to true after stop(), which a later collect() needs to start
     * the size checker again.
     */
    public void setRunning(boolean b) {
        running = b;
    }

    /**
     * A SIM-lock collection is routed to saveSimLock; otherwise log type 4 is set before the
     * general zip is built for debugTaskType.
     */
    public void save(int debugTaskType) {
        if (simLock) {
            saveSimLock();
            return;
        }
        SupportLog.log(tag, "save2Local");
        FileUtil f = new FileUtil(getContext());
        f.setLogType(4);
        File zip = f.createZip(debugTaskType);
        if (zip != null)
            SupportLog.log(tag, "zip.getName():" + zip.getName());
    }

    public void saveSimLock() {
        SupportLog.log(tag, "save2Local for sim card lock");
        FileUtil f = new FileUtil(getContext());
        File zip = f.createZipForSimLock();
        if (zip != null)
            SupportLog.log(tag, "zip.getName():" + zip.getName());
        // The log type is set from getInfo() after the SIM-lock zip is created, not before.
        f.setLogType(getInfo().getLogType());
    }
}
