/*
 * Extends a battery-drain entry with a system flag, running state, version info, process memory
 * and power figures, and makes it Parcelable. For an APP entry with a uid, the superclass
 * constructor calls the resolveUid override below, which sets system and resolved. If resolved is
 * false, resolveLabels runs next. loadMemoryInfo then fills running and memory from the supplied
 * cache or from live process data, and loadPackageInfo reads the version. writeToParcel and
 * CREATOR write and read the same fields in the same order; other fields are not carried across a
 * parcel.
 */
package com.pelsavio.mpa.datacollect.battery;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.mpa.MpaLog;

import java.util.HashMap;
import java.util.List;

public class BatterySipperExtend extends BatterySipperBase implements Parcelable,DrainTypes
{
	private static final String TAG = MpaLog.tagFor(BatterySipperExtend.class);
	
	/**
	 * Set by the resolveUid override during the superclass constructor; because it has no
	 * initializer, it keeps that value when this class's field initializers run afterwards.
	 */
	private boolean system;
	
	private boolean running = false;
	private double power = 0;
	
	//AppInfo
	private String versionName = "";
	private int versionCode = 0;
	
	//Memory info
	private MemoryUsage memory = null;
	
	//Usage Time
	private long usageTime = 0;
	long cpuFgTime;
	long wakeLockTime;
	long fullWifiLockTime;
	long partialWifiLockTime;
	long starts;
	double noCoveragePercentage;
	private boolean loadMemory = true;
	private HashMap<String,MemoryUsage> memoryCache; 
	
	public static class UsageCounters
	{
		public long wifiBytes = 0;
		public long jobTime = 0;
		public long audioTime = 0;
		public long alarmCount = 0;
		public long batteryCount = 0;
		public long vibrationCount = 0;
		public long mobileBytes = 0;
		public long gpsTime = 0;
		public long networkCount = 0;
		public long cameraTime = 0;
		public long wakelockTime = 0;
		public long bluetoothTime = 0;
		public long extraC = 0;
		public long sensorCount = 0;
		public long extraB = 0;
		public long syncTime = 0;
		public long extraA = 0;
	}
	
	/**
	 * @hide 
	 */
	public static class MemoryUsage
	{
		/**
		 * Byte counts when filled from live data by loadMemoryInfo, which scales the kilobyte
		 * totals by 1024.
		 */
		public long privateDirty = 0; 
		public long sharedDirty = 0;
		public long pss = 0;
	}
	
	/**
	 * Also set by resolveUid during the superclass constructor and kept for the same reason; false
	 * sends the constructor on to resolveLabels.
	 */
	private boolean resolved;

	public static final Parcelable.Creator<BatterySipperExtend> CREATOR = new Creator<BatterySipperExtend>()
	{
		
		@Override
		public BatterySipperExtend[] newArray(int size)
		{
			return new BatterySipperExtend[size];
		}
		
		@Override
		public BatterySipperExtend createFromParcel(Parcel source)
		{
			// Reads in exactly the order writeToParcel writes; uid, percent, memory, counters,
			// versionCode and the usage times keep their defaults, and the context stays null.
			BatterySipperExtend b = new BatterySipperExtend();
			b.drainType = DrainType.fromLabel(source.readString());
			b.system = (source.readInt() != 0)?true:false;
			b.running = (source.readInt()!=0)?true:false;
			b.label = source.readString();
			b.setPackageName(source.readString());
			b.setVersionName(source.readString());
			b.setPower(source.readDouble());
			b.setUsageTime(source.readLong());
			return b;
		}
	};


	public BatterySipperExtend()
    {
        super();
    }
	
	/**
	 * The Constructor
	 * @param ctx for get the resource usage
	 * @param label
	 * @param drainType
	 * @param uid
	 * @param percentTotal
	 * @param memoryCache memory usage by process name, or null to query the running processes
	 */
	public BatterySipperExtend(Context ctx,String label,DrainType drainType,BatteryStats.Uid uid, double percentTotal,HashMap<String,MemoryUsage> memoryCache)
	{
		super(ctx, label,drainType,uid,percentTotal);
		this.memoryCache = memoryCache;

		if (drainType == DrainType.APP && uid != null)
        {
            // resolveUid sets resolved to true after a cache hit or when no package owns the uid,
            // and to false after scanning packages, so resolveLabels runs only in that last case.
            if (!resolved)
            {
                resolveLabels(this.system);
            }
            if(loadMemory)
            {
	            loadMemoryInfo();
            }
            loadPackageInfo();
        }
	}
	
	/**
	 * Fills running and memory for packageName, from memoryCache when one was given, otherwise
	 * from the running processes.
	 */
	private void loadMemoryInfo()
	{
		if(memoryCache == null)
		{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    	List<ActivityManager.RunningAppProcessInfo> runninglist = am.getRunningAppProcesses();
	    	
	    	for(ActivityManager.RunningAppProcessInfo process : runninglist)
	    	{
	    		// Each process whose name equals packageName sets running, and the loop does not
	    		// stop, so if several match, the memory of the last one is kept.
	    		if(process.processName.equals(packageName))
	    		{
	    			this.running = true;
	    			int pid = process.pid;
	    			Debug.MemoryInfo minfo[] = am.getProcessMemoryInfo(new int[]{pid});
					if( minfo!= null && minfo.length > 0)
					{
						this.memory = new MemoryUsage();
						// Debug.MemoryInfo totals are in kilobytes, so 2048 kB is stored as
						// 2,097,152 bytes.
						this.memory.privateDirty = minfo[0].getTotalPrivateDirty()*1024;
						this.memory.sharedDirty =  minfo[0].getTotalSharedDirty()*1024;
						this.memory.pss = minfo[0].getTotalPss()*1024;
					}
				}
	    	}
		}
		else
		{
			if(memoryCache.containsKey(packageName))
			{
				this.running = true;
				// Keeps a reference to the cached MemoryUsage object itself; on a miss, memory
				// stays null.
				memory = memoryCache.get(packageName);
			}
			else
				running = false;
		}
	}	
	
	
	private void loadPackageInfo()
	{
		// Skipped when packageName is null or empty; a missing package resets the version fields
		// and logs only when error logging is enabled.
		if(!TextUtils.isEmpty(packageName))
		{
			try
			{
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
				if(packageInfo != null)
				{
					this.versionName = packageInfo.versionName;
					this.versionCode = packageInfo.versionCode;
				}
			}
			catch(PackageManager.NameNotFoundException e)
			{
				versionName = "";
				versionCode = 0;
				if (MpaLog.LogFlags.enableError) Log.e(TAG, e.getMessage(), e.getCause());
			}
		}
	}
	
	void setPower(double p)
	{
		this.power = p;
	}
	
	
	void setUsageTime(long usage)
	{
		this.usageTime = usage;
	}

	/**
	 * Marks uids below 10000 as system and reuses the cached label, package name and system flag
	 * when present; on a cache miss with packages, any package carrying the system flag also sets
	 * system.
	 */
	@Override
	void resolveUid(BatteryStats.Uid uid)
	{
 		int sipperUid = uid.getUid();
 		// uids below the first application uid belong to the system
        if (sipperUid < 10000)
        {
            system = true;
        }
        String uidString = Integer.toString(sipperUid);
        if (uidCache.containsKey(uidString))
        {
            final UidCacheEntry uce = uidCache.get(uidString);
            packageName = uce.packageName;
            label = uce.label;
            system = uce.system;
            resolved = true;
        }
        else
        {
            final PackageManager pm = context.getPackageManager();
            final String[] packages = pm.getPackagesForUid(sipperUid);
            if (packages == null)
            {
                if (sipperUid == 0)
                {
                    label = "Android OS";
                }
                else if ("mediaserver".equals(label))
                {
                    label = "Mediaserver";
                }
                resolved = true;
            }
            else
            {
 
            	// Stops once system is true; the loop variable shadows the packageName field, so
            	// the field is not set here, and unlike the superclass version the label is left
            	// as given.
            	for (String packageName : packages)
            	{
            		if( system )
            			break;
            		
            		try
            		{
            			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                        // FLAG_SYSTEM is the lowest bit, so comparing the masked flags with 1
                        // tests exactly that flag.
                        system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
            		}
            		catch(PackageManager.NameNotFoundException ex)
            		{
            			if (MpaLog.LogFlags.enableError) 
            				Log.e(TAG, ex.getMessage(), ex.getCause());
            		}
            	}
                resolved = false;
            }
        }
	}

	void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}
	
	public String getVersionName()
	{
		// Maps a null versionName, which PackageInfo can supply, to an empty string.
		return (versionName == null) ? "" : versionName;
	}
	
	void setRealPower(double estimatedPower)
	{
		this.realPower = estimatedPower;
	}
	
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	
	public int getVersionCode()
	{
		return versionCode;
	}
	
	public double getPower()
	{
		return power;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public long getAudioTime()
	{
		return audioTime;
	}
	
	public long getWifiTime()
	{
		return wifiTime;
	}
	
	public long getCpuTime()
	{
		return cpuTime;
	}
	
	public long getGpsTime()
	{
		return gpsTime;
	}
	
	public long getScreenTime()
	{
		return screenTime;
	}
	
	public MemoryUsage getMemory()
	{
		return memory;
	}
	
	public long getUsageTime()
	{
		return usageTime;
	}
	
	public String getLabel()
	{
		return (label == null)? "" : label;
	}
	
	public double getPercent()
	{
		return percent;
	}
	
	public double getRealPower()
	{
		return realPower;
	}
	
	public String getPackageName()
	{
		return packageName;
	}
	
	public boolean isSystem()
	{
		return system;
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	public DrainType getType()
	{
		return drainType;
	}
	
	
	public double getEstimatedPower()
	{
		return realPower;
	}
	
	public UsageCounters getUsage()
	{
		return counters;
	}
	
	public HashMap<String,List<Long>> getHistory()
	{
		return usageHistory;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The field order must match createFromParcel; booleans are written as 1 or 0, and
		// drainType must be non-null because its label is written.
		dest.writeString(this.getType().getLabel());
		dest.writeInt((this.isSystem())?1:0);
		dest.writeInt((this.isRunning()) ?1 :0);
		dest.writeString(this.label);
		dest.writeString(this.getPackageName());
		dest.writeString(this.getVersionName());
		dest.writeDouble(this.getPower());
		dest.writeLong(this.getUsageTime());
	}
	
	
	
}
