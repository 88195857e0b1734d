/*
 * Finds the device's storage volumes and measures their size. getExternalStorageVolumes collects
 * candidate paths from StorageManager's getVolumePaths, called through reflection. It falls back
 * to EXTERNAL_STORAGE and SECONDARY_STORAGE environment variables only when that call yields no
 * path, then considers the default external storage directory. Candidates with a nonzero total
 * size pass through addUniquePath to drop nested paths. addIfNewDevice then compares ActivityUtil
 * storage ids so that a path on an already listed device is skipped; the default path, when
 * mounted and non-empty, is listed first.
 */
package com.pelsavio.appmanager.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("SdCardPath")
public class SdcardUtil {

  public static final String[] knownSdCardPaths = {
      "/mnt/sdcard2",
      "/mnt/sdcard-ext",
      "/mnt/ext_sdcard",
      "/mnt/sdcard/SD_CARD",
      "/mnt/sdcard/extra_sd",
      "/mnt/extrasd_bind",
      "/mnt/sdcard/ext_sd",
      "/mnt/sdcard/external_SD",
      "/storage/sdcard1",
      "/storage/extSdCard"
  };

  /**
   * Only the default path gets its emulated and internal flags from the Environment probes; every
   * other discovered path is built with both false.
   */
  public static class SdcardVolume {
    
    private final String path;
    private final boolean emulated;
    private final boolean internal;

    public SdcardVolume(String path, boolean defPathEmulated, boolean defPathInternal) {
      this.path = path;
      this.emulated = defPathEmulated;
      this.internal = defPathInternal;
    }
    
    /**
     * Returns a description of this volume.
     */
    public String getDescription() {
      StringBuilder result = new StringBuilder();
      // For example, an internal volume at /mnt/sdcard is described as "Internal SD card,
      // /mnt/sdcard", and a non-internal one as just its path.
      if (this.internal) {
        result.append("Internal SD card, ");
      }
      result.append(this.path);
      return result.toString();
    }    
    
    public String getPath2() {
      return this.path;
    }    
  }
  
  /**
   * Both sizes are in bytes and stay 0 until getSpaceInfo fills them.
   */
  public static class SpaceInfo {
  	public long totalSize = 0;
  	public long availableSize = 0;
  	
  	@Override
  	public String toString() {
  		return "totalSize: " + totalSize + ", availableSize: " + availableSize;  		
  	}
  }

  /**
   * Returns null for a null or empty path, and also when StatFs throws, for example on a path that
   * does not exist.
   */
  public static SpaceInfo getSpaceInfo(String path) {
  	SpaceInfo info = null;
  	if (TextUtils.isEmpty(path)) {
  		return null;
  	}
  	
  	try {
      StatFs stat = new StatFs(path);
      long availableBlocks = stat.getAvailableBlocks();
      long totalBlocks = stat.getBlockCount();
      long blockSize = stat.getBlockSize();

      info = new SpaceInfo();
      // The block counts are widened to long before multiplying; 1000 blocks of 4096 bytes give
      // 4096000.
      info.totalSize = totalBlocks * blockSize;
      info.availableSize = availableBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
  	
  	return info;
  }

  /**
   * Adds the path unless a path it contains is already present;
   * present paths that contain it are removed.
   */
  private static void addUniquePath(HashSet<String> paths, String path) {
  	// Matching is by substring, not by path prefix. Adding /mnt/sdcard to {/mnt/sdcard/ext_sd}
  	// removes the longer entry and adds /mnt/sdcard, while adding /mnt/sdcard/ext_sd to
  	// {/mnt/sdcard} is refused. /mnt/sdcard2 also contains /mnt/sdcard.
  	if (!paths.contains(path)) {
      boolean add = true;
  		Iterator<String> it = paths.iterator();
  		while (it.hasNext()) {
  			String p = it.next();
  			if (p.contains(path)) {
  				it.remove();
  			} else if (path.contains(p)) {
  				add = false;
  			}
  		}
  		if (add) {
  			paths.add(path);
  		}
  	}
  }
  
  public static boolean isExternalStorageMounted() {
    String sdCardStatus = Environment.getExternalStorageState();
    // Read-only media counts as mounted here.
    if (Environment.MEDIA_MOUNTED.equals(sdCardStatus) ||
    		Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdCardStatus)) {
      return true;
    }
    
    return false;
  }

  /**
   * Returns true only when the path's storage id is nonzero and not yet in ids, and then appends
   * it. The list is shared across calls, so each device is accepted once; a zero id is rejected
   * and logged like a duplicate.
   */
  private static boolean addIfNewDevice(String path, ArrayList<Long> ids) {
  	if (path != null) {
    	long id = ActivityUtil.getStorageId(path);
    	if (id != 0 && !ids.contains(id)) {
    		ids.add(id);
    		return true;
    	} else {
    		Logger.error(path + " has already been added.");
    	}
  	}
  	
  	return false;
  }
  
  @SuppressLint("InlinedApi")
  public static String[] getVolumePaths(Context context) {
    String[] result = null;

    if (context != null) {
      StorageManager storageManager =
          (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

      try {
        Method getVolumePathsMethod;
        // getVolumePaths is looked up by name at run time; if lookup or invocation fails, the
        // exception is printed and null is returned, as it also is for a null context.
        getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
        result = (String[]) getVolumePathsMethod.invoke(storageManager);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return result;
  }
  
  public static HashSet<String> getEnvStoragePaths() {
  	Map<String, String> env = System.getenv();
  	HashSet<String> paths = new HashSet<String>();
  	
    for (Map.Entry<String, String> entry : env.entrySet()) {
      String key = entry.getKey();
      String val = entry.getValue();
      Logger.debug(key + ":" + val);
      // Keys are matched by substring, so any variable whose name contains either text contributes
      // its raw value; a key containing both adds the value once, since the set ignores
      // duplicates.
      if (key.contains("EXTERNAL_STORAGE")) {
      	paths.add(val);
      }
      if (key.contains("SECONDARY_STORAGE")) {
      	paths.add(val);
      }
    }
    
    return paths;
  }

  @SuppressLint("NewApi")
  public static List<SdcardVolume> getExternalStorageVolumes(Context context) {
    List<SdcardVolume> result = new ArrayList<SdcardVolume>();

    String defaultState = Environment.getExternalStorageState();
    boolean defPathMounted = defaultState.equals(Environment.MEDIA_MOUNTED) ||
        defaultState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    // Stays empty when the default storage is not mounted; the empty string then skips the
    // default-volume step below and makes the contains check in the final loop false for any
    // non-empty path.
    String defPath = "";
    boolean defPathRemovable = false;
    boolean defPathEmulated = false;
    boolean defPathInternal = true;
    if (defPathMounted) {
      defPath = Environment.getExternalStorageDirectory().getPath();
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      defPathEmulated = Environment.isExternalStorageEmulated();
    }
    defPathRemovable = Environment.isExternalStorageRemovable();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      // Before Gingerbread the default is assumed internal. From Gingerbread on, it is internal
      // unless it is removable and not emulated; removable true and emulated false give internal
      // false.
      defPathInternal = !defPathRemovable || defPathEmulated;
    }
    Logger.info(defPath + ", " +
    		"Removable: " + defPathRemovable + ", " +
        "defPathEmulated: " + defPathEmulated + ", " +
        "defPathInternal: " + defPathInternal);

    try {
      HashSet<String> mountPointList = new HashSet<String>();
      HashSet<String> possibleList = new HashSet<String>();

      // Check for mount points
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      	String[] mountPoints = getVolumePaths(context);
      	if (mountPoints != null && mountPoints.length > 0) {
        	for (int i = 0; i < mountPoints.length; i++) {
        		String mountPoint = mountPoints[i];
        		
        		if (!mountPointList.contains(mountPoint)) {
              	mountPointList.add(mountPoint);
              	SpaceInfo spaceInfo = getSpaceInfo(mountPoint);
              	Logger.debug("SdcardUtil found a mount point: " + mountPoint + ", " + spaceInfo);
              	if (spaceInfo != null && spaceInfo.totalSize > 0) {
              		addUniquePath(possibleList, mountPoint);
              		possibleList.add(mountPoint);
              	}
        		}
        	}
      	}
      }
      
      // Zero-size mount points from the reflection call still count here, so the environment
      // fallback runs only when that call gave no path at all.
      if (mountPointList.size() <= 0) {
      	// Check for system environment
      	HashSet<String> paths = getEnvStoragePaths();
      	
        if (paths != null && paths.size() > 0) {
          for (String path : paths) {
          	if (!mountPointList.contains(path)) {
            	SpaceInfo spaceInfo = getSpaceInfo(path);
            	Logger.debug("SdcardUtil found a mount point: " + path + ", " + spaceInfo);
            	mountPointList.add(path);
            	if (spaceInfo != null && spaceInfo.totalSize > 0) {
            		addUniquePath(possibleList, path);
            	}
          	}
          }
        }
      }
      
      // The default path joins the candidates only when it is mounted, not already seen, and
      // reports a nonzero size.
      if (!mountPointList.contains(defPath) && defPathMounted) {
      	SpaceInfo spaceInfo = getSpaceInfo(defPath);
      	if (spaceInfo != null && spaceInfo.totalSize > 0) {
      		mountPointList.add(defPath);
      		addUniquePath(possibleList, defPath);
      	}
      }

    	// Add devices
      ArrayList<Long> deviceIds = new ArrayList<Long>();

      if (defPathMounted && defPath != null && defPath.length() > 0) {
        result.add(new SdcardVolume(defPath, defPathEmulated, defPathInternal));
        // Recording the default's storage id first makes addIfNewDevice reject other paths that
        // resolve to the same device.
        deviceIds.add(ActivityUtil.getStorageId(defPath));
      }
      
      for (String path : possibleList) {
      	Logger.info("final check: " + path);
        // A candidate contained in the default path, including the default itself, is skipped here
        // because that volume was already listed.
        if (defPath.contains(path)) {
          Logger.info(path + " is the default sd card");
        } else {
          if (addIfNewDevice(path, deviceIds)) {
          	result.add(new SdcardVolume(path, false, false));
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return result;
  }
}
