/*
 * Sets up an on-device update module folder by copying a fixed set of files out of an archive into
 * the configured update path and extracting XML pattern files into a subfolder. It records a
 * version marker so that later calls can skip the copy. It also reads and writes properties files
 * and fills a DataMap with proxy and user-agent values taken from the device's network settings.
 * Update request properties are completed with a destination folder, an origin version, a matching
 * target file and a target version. Shared static state is the pattern folder path, which
 * deployAuModule sets and getMarsBitmapFolder reads (null before deployment), and a timestamp that
 * elapsedMillis advances to time each deployment step.
 */
package com.pelsavio.tmmssuite.update;

import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.util.FileUtil;
import com.pelsavio.tmmssuite.core.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AuModuleDeployer{
	/**
	 * Absolute path of the pattern subfolder under the update path; assigned only inside
	 * deployAuModule.
	 */
	private static String marsBitmapFolder;
	/**
	 * The defaults "NA" and -1 are the values that loadNetworkConfig treats as meaning no proxy.
	 */
	public static final Key<String> proxyHost = new Key<String>("KeyAuProxyHost", "NA");
	public static final Key<Integer> proxyPort = new Key<Integer>("KeyAuProxyPort", -1);
	public static final Key<String> proxyUsername = new Key<String>("KeyAuProxyUsername", "NA");
	public static final Key<String> proxyPassword = new Key<String>("KyeAuProxyPassword", "NA");
	public static final Key<Integer> proxyFlag = new Key<Integer>("KeyAuProxyFlag", 0);
	/**
	 * The default is computed once, when the class is initialised, from the device build and
	 * locale.
	 */
	public static final Key<String> userAgent = new Key<String>("KeyUserAgent", buildUserAgent());
	/**
	 * deployAuModule copies these names from the archive and counts them in the update folder; the
	 * early return needs all of them present, so the count is compared with the set size.
	 */
	public static HashSet<String> deployFileNames = new HashSet<String>(Arrays.asList(new String[] { "aucfg.ini", "librtpatch.so", "libtmactupdate.so" }));
	/**
	 * Reset at the start of deployAuModule and moved forward by each elapsedMillis call.
	 */
	private static long lastTimestamp = 0;
	
	/**
	 * Errors are printed, not thrown, so a missing or unreadable file yields an empty or partly
	 * loaded Properties object rather than null.
	 */
	public static Properties loadProperties(String path){
		Properties properties = new Properties();
		InputStream inStream = null;
		try{
			inStream = new BufferedInputStream(new FileInputStream(path));
			properties.load(inStream);
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(inStream != null)
				try{
					inStream.close();
				}catch(IOException e){
					Logger.error("Close input file error", e);
					e.printStackTrace();
				}
		}
		return properties;
		
	}
	
	/**
	 * Reads every key first and then overwrites the proxy values from the device's current network
	 * settings.
	 */
	public static void loadNetworkConfig(DataMap props) {
		// aubackend server config
		props.get(proxyFlag);
		props.get(proxyHost);
		props.get(proxyUsername);
		props.get(proxyPassword);
		
		props.get(proxyPort);
		props.get(userAgent);
		// user selection
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		String proxyhost = NetworkUtil.getProxyHost(context);
		int proxyPortValue = NetworkUtil.getProxyPort(context);
		
		// The port is always replaced, even by -1 or 0, whereas the host below is replaced only by
		// a non-empty value, so a stored or default host survives.
		props.set(proxyPort, proxyPortValue);
  
		if(proxyhost != null && !proxyhost.equals(""))
			props.set(proxyHost, proxyhost);
		
		// suppose NA and -1 means no proxy
		boolean hostNA = (proxyhost == null || proxyhost.length() == 0)  || proxyhost.equalsIgnoreCase("NA");
		boolean portNA = (proxyPortValue == -1 || proxyPortValue == 0);
		
		// For example, host "proxy" with port 0 gives flag 0, while the same host with port 8080
		// gives flag 1.
		boolean noneChecked = hostNA || portNA;
		// set to selected
		props.set(proxyFlag, noneChecked ? 0 : 1);
		String username = NetworkUtil.getProxyUsername(context);
		String pwd = NetworkUtil.getProxyPassword(context);
		// Null credentials leave the stored or default values in place.
		if (username != null){
			props.set(proxyUsername, username);
		}
		if (pwd != null){
			props.set(proxyPassword, pwd);
		}
	}
	
	/**
	 * Replaces the file's contents and writes no header comment; failures are printed and not
	 * reported to the caller.
	 */
	public static void saveProperties(String path, Properties properties){
		OutputStream outStream = null;
		try{
			outStream = new BufferedOutputStream(new FileOutputStream(path));
			properties.store(outStream, null);
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(outStream != null)
				try{
					outStream.close();
				}catch(IOException e){
					Logger.error("Close output file error", e);
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Children are always deleted recursively; isDelete decides only whether the given path itself
	 * is removed. For example, deletePath("/a", false) on /a/b/c.txt deletes c.txt and b but keeps
	 * /a.
	 */
	public static void deletePath(String path, boolean isDelete){
		Logger.debug("Path= " + path + " isDelete= " + isDelete);
		try{
			File file = new File(path);
			if(file.exists()){
				File files[] = file.listFiles();
				if(files != null) {
					for(File subFile : files)
						deletePath(subFile.toString(), true);
				}
				if(isDelete) {
					try {
						boolean flag = file.delete();
						Logger.debug("delete file=" + file + " flag= " + flag);
					} catch (Exception e) {
						Logger.error("failed to delete file: " + file + ", skip it");
					}
				} else
					Logger.debug("do not delete the root folder");
			}else
				Logger.error("Delete folder not exist");
		}catch(Exception e){
			Logger.error("clear path failed!");
		}
	}
	
	/**
	 * Copies each entry under the pattern prefix that ends in ".xml" into folder, keeping only the
	 * last name segment. Any exception stops the remaining entries and is only printed.
	 */
	private static void extractMarsBitmap(ZipFile zip, String folder) {
		final String PATTERN_ZIP_FOLDER = "assets" + File.separator + "PelsaVio" + File.separator + "marsbitmap" + File.separator;
		try {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
				ZipEntry item = entries.nextElement();
				String zipFileName = item.getName();
				if (zipFileName.startsWith(PATTERN_ZIP_FOLDER) && zipFileName.endsWith(".xml")) {
					String fileName = zipFileName.substring(zipFileName.lastIndexOf(File.separator) + 1);
					InputStream is = zip.getInputStream(item);
					OutputStream os;
					if (is != null) {
						File target = new File(folder, fileName);
						Logger.error("Extract " + zipFileName + " to " + target.getAbsolutePath());
						os = new FileOutputStream(target);
						FileUtil.copy(is, os);
						is.close();
						os.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when the files were copied, were already deployed, or the archive could not be
	 * opened, and false when any copy step failed.
	 */
	public static boolean deployAuModule(){
		Logger.warn("begin deployAuModule: 2851045");
		boolean flag = true;
		// Resetting the timestamp makes the first elapsedMillis call measure from the start of
		// this method.
		lastTimestamp = System.currentTimeMillis();
		String auPath = ActionRunner.getValue(UpdateConfig.auPath);
		File rootPath = new File(auPath);
		File patternFolder = new File(rootPath, "marsbitmap");
		if (!patternFolder.exists()) {
			// mkdirs here also creates rootPath, so the existence check below normally takes the
			// else branch.
			patternFolder.mkdirs();
		}
		marsBitmapFolder = patternFolder.getAbsolutePath();
		Logger.info("sMarsBitmapPatternFolder: " + marsBitmapFolder);
		if(!rootPath.exists()){
			rootPath.mkdirs();
		}else{
			// A marker different from the current code means an earlier or no deployment: the
			// AuPatch file is deleted and copying follows.
			int versionCode = UpdatePreferences.getInstance().get(UpdatePreferences.auModuleVersionCode);
			if(versionCode != 28510454){
				File tempFile = new File(rootPath, "AuPatch");
				if(tempFile.exists()) {
					boolean isDeleted = tempFile.delete();
					Logger.info("Delete " + tempFile.getAbsolutePath() + ", return " + isDeleted);
				}
			} 
			else{
				File[] fileList = rootPath.listFiles();
				int count = 0;
				if (fileList != null) {
					String name = null;
					for(File file : fileList){
						name = file.getName();
						if(deployFileNames.contains(name))
							count++;
					}
				}
				// With the current marker and all three names present, the method returns without
				// copying or extracting patterns.
				if(count == deployFileNames.size()) {
					Logger.warn("end deployAuModule, already deployed");
					return flag;}
			}
		}

		Logger.info("After list file, elapse " + elapsedMillis() + " ms");
		ZipFile zip = FileUtil.openAuZip();
		if (zip != null) {
			// HashSet iteration order is unspecified, so which files are already written before a
			// break can differ between runs.
			for(final String file : deployFileNames){
				if(TextUtils.isEmpty(file))
						continue;
				InputStream in = null;
				OutputStream out = null;
				try{
					in = FileUtil.open(zip, "assets" + File.separator + "PelsaVio" + File.separator + file);
					// a missing asset stops copying the remaining files and fails the deployment
					if(in == null) {
						flag = false;
						break;
					}
					File targetFile = new File(rootPath, file);
					if (targetFile != null) {
						// The FileOutputStream opened next truncates any existing file, so older
						// copies are overwritten.
						targetFile.createNewFile();
					} else {
						flag = false;
						break;
					}
					out = new FileOutputStream(targetFile);
					if (out == null) {
						flag = false;
						break;
					}
					FileUtil.copy(in, out);
				}catch(NullPointerException e){
					e.printStackTrace();
					flag = false;
				}
				catch(FileNotFoundException e){
					e.printStackTrace();
					flag = false;
				}catch(SecurityException e){
					e.printStackTrace();
					flag = false;
				}catch(IOException e){
					Logger.error("Deploy pattern file error");
					flag = false;
				}finally{
					if(in != null)
						try{
							in.close();
						}catch(IOException e){
							Logger.error("Close input file error", e);
							flag = false;
						}
					if(out != null)
						try{
							out.close();
						}catch(IOException e){
							Logger.error("Close output file error", e);
							flag = false;
						}
					Logger.info("Copy file " + file + " elapses " + elapsedMillis() + " ms");
				}
			}
			// extract the mars bitmap patterns from the same zip
			extractMarsBitmap(zip, marsBitmapFolder);
			Logger.info("extractMarsBitmap elapses " + elapsedMillis() + " ms");
			try {
				zip.close();
			} catch (IOException e) {
				// suppress
				e.printStackTrace();
			}
		}
		// The marker is written only when flag is true, which includes when the zip could not be
		// opened, so the next run with all three names present returns early without copying.
		if (flag)
			UpdatePreferences.getInstance().put(UpdatePreferences.auModuleVersionCode, 28510454);
		Logger.error("end deployAuModule");
		return flag;
	}
	
	/**
	 * Requires the Klass, Type, Platform and Language keys, then tries to derive Destination from
	 * Relative and OriginVersion from Version. The request is valid only if both are present
	 * afterwards. The properties object is modified in place, and null gives false.
	 */
	public static boolean isValidRequest(final Properties properties){
		boolean isValid = false;
		if (properties != null) {
			if (properties.containsKey("Klass") 
					&& properties.containsKey("Type")
					&& properties.containsKey("Platform")
					&& properties.containsKey("Language")) {
				if (!properties.containsKey("Destination")) {
					AuModuleDeployer.resolveDestination(properties);
				}
				if (!properties.containsKey("OriginVersion")
						&& properties.containsKey("Version")) {
					AuModuleDeployer.setOriginVersion(properties);
				}
				if (properties.containsKey("Destination") 
					&& properties.containsKey("OriginVersion")) {
					isValid = true;
				}
			}
		} 
		return isValid;
	}
	
	/**
	 * Matches file names in Destination with find(), so the pattern may match anywhere in the
	 * name. The files are sorted by path string and the last one is picked. For example, with
	 * pattern "patch_\d+", patch_10 sorts before patch_2, so patch_2 is chosen. It records
	 * TargetFile and TargetSize, and returns null when a key is missing, the folder cannot be
	 * listed or nothing matches.
	 */
	public static File findTargetFile(Properties properties){
		File targetFile = null;
		String destination = properties.getProperty("Destination");
		if(destination != null){
			String fileNamePattern = properties.getProperty("Filename");
			if(fileNamePattern != null){
				final Pattern pattern = Pattern.compile(fileNamePattern);
				File destFolder = new File(destination);
				File[] files = destFolder.listFiles(new FileFilter(){
					@Override
					public boolean accept(File pathname){
						Matcher matcher = pattern.matcher(pathname.getName());
						boolean b = matcher.find();
						// if find, means it is correct
						return b;
					}
				});
				if(files != null){
					if(files.length > 1)
						Arrays.sort(files);
					if(files.length > 0){
						targetFile = files[files.length - 1];
						properties.setProperty("TargetFile", targetFile.getAbsolutePath());
						properties.setProperty("TargetSize", "" + targetFile.length());
					}
				}
			}
		}
		return targetFile;
	}
	
	public static String getMarsBitmapFolder() {
		return marsBitmapFolder;
	}
	
	/**
	 * Stores the probed update server address and the current update path into dataMap.
	 */
	public static void saveProxySettings(DataMap dataMap){
		String auServer = NetworkUtils.probeUrl(ActionRunner.getValue(UpdateConfig.auAddress));
		dataMap.set(UpdateConfig.auAddress, auServer);
		String auPath = ActionRunner.getValue(UpdateConfig.auPath);
		dataMap.set(UpdateConfig.auPath, auPath);
	}
	
	/**
	 * Empties the temporary update folder under the app data path while keeping the folder itself.
	 */
	public static void clearTempFolder(){
		AuModuleDeployer.deletePath(ActivityUtil.getAppDataPath(ActionRunner.getValue(AppKeys.appContextKey)) + "Library/AU_Data/AU_Temp", false);
	}
	
	/**
	 * Acts only when Destination is absent and Relative is present: it resolves Relative against
	 * the app data path, creates the folders and stores the absolute path.
	 */
	public static void resolveDestination(final Properties properties){
		if(properties.getProperty("Destination") == null){
			String path = properties.getProperty("Relative"); 
			if(path != null){
				Context context = ActionRunner.getValue(AppKeys.appContextKey);
				File destination = new File(ActivityUtil.getAppDataPath(context), path);
				String absPath = destination.getAbsolutePath();
				if(!destination.exists())
					destination.mkdirs();
				properties.setProperty("Destination", absPath);
			} 
		}
	}

    /**
     * For example, release "13", locale en_US, codename "REL", model "X1" and build ID "ABC1" give
     * "Mozilla/5.0 (Linux; U; Android 13; en-us; X1 Build/ABC1) AppleWebKit/533.1 ...". An empty
     * release is replaced by "1.0".
     */
    public static String buildUserAgent() {
		Locale locale = Locale.getDefault();
		StringBuilder buffer = new StringBuilder();
		String android = Build.VERSION.RELEASE;
		if (android.length() > 0) {
			buffer.append(android);
		} else {
			buffer.append("1.0");
		}

		// Initialize system-choosen language
		buffer.append("; ");
		String language = locale.getLanguage();
		if (language != null) {
			buffer.append(language.toLowerCase(Locale.getDefault()));
			String country = locale.getCountry();
			if (country != null) {
				buffer.append("-");
				buffer.append(country.toLowerCase(Locale.getDefault()));
			}
		} else {
			buffer.append("en");
		}

		// For Safari like format, append only on final release build
		if ("REL".equals(Build.VERSION.CODENAME)) {
			String model = Build.MODEL;
			if (model.length() > 0) {
				buffer.append("; ");
				buffer.append(model);
			}
		}

		String id = Build.ID;
		if (id.length() > 0) {
			buffer.append(" Build/");
			buffer.append(id);
		}

		return String.format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1",
				buffer);
	}
    
    /**
     * The origin version comes from the native UpdateJni call and is stored as its string form; a
     * missing Version leaves the properties unchanged.
     */
    public static void setOriginVersion(Properties properties){
    	String version = properties.getProperty("Version");
    	if (version != null) {
			String originVersion = "" + UpdateJni.getOriginVersion(version);
			properties.setProperty("OriginVersion", originVersion);
		}
    }
    
    /**
     * Returns the milliseconds since the previous call, or since deployAuModule started, and
     * restarts the interval.
     */
    private static long elapsedMillis() {
    	long current = System.currentTimeMillis();
    	long elapsed = current - lastTimestamp;
    	lastTimestamp = current;
    	return elapsed;
    }
    
    /**
     * Moves NewVersion to TargetVersion and removes NewVersion; without NewVersion nothing
     * changes.
     */
    public static void promoteNewVersion(Properties properties) {
    	String newVersion = properties.getProperty("NewVersion");
    	if (newVersion != null) {
    		properties.setProperty("TargetVersion", newVersion);
    		properties.remove("NewVersion");
    	}
    }
}
