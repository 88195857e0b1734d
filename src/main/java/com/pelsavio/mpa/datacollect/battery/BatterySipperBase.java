/*
 * Holds one battery-drain entry: drain type, display label, share of the total, power figures,
 * usage times and counters, and for app entries a uid from which a package name and label are
 * worked out. The context constructor fills the fields and, for an APP entry with a uid, calls
 * resolveUid, which a subclass can override. resolveLabels does a fuller PackageManager lookup and
 * stores its result in uidCache, which resolveUid checks first. compareTo orders entries by
 * percent, largest first.
 */
package com.pelsavio.mpa.datacollect.battery;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;

class BatterySipperBase implements Comparable
{
	DrainTypes.DrainType drainType;
	final Context context;
	String label; // name for UI Show
	
	int usageFlags = 0;
	
	double percent; 	
	double realPower;
	double estimatedPower;

    /*cache of pkg info*/
	final HashMap<String, UidCacheEntry> uidCache = new HashMap<String, UidCacheEntry>();
	/**
	 * Per-uid result of resolveLabels, kept in the per-instance uidCache under the uid as a
	 * decimal string; resolveUid copies the label and package name back out of it.
	 */
	static class UidCacheEntry
	{
	    String            label;
	    String        packageName;
	    boolean           system;
	}
	
	BatteryStats.Uid uid;

	String packageName; 
	
	BatterySipperExtend.UsageCounters counters;
	
	//Usage Time
	long audioTime;
	long bluetoothTime;
	long cameraTime;
	long wifiTime;
	long cpuTime;
	long gpsTime;
	long screenTime;
	long radioTime;
	
	//Usage Events Counter
	HashMap<String,List<Long>> usageHistory;

	/**
	 * The Constructor, create an empty BatterySipperBase
	 */
	BatterySipperBase()
	{
		// Leaves context null and packageName, counters and usageHistory unset, so resolveUid and
		// resolveLabels cannot be used on an instance made this way.
		context = null;
	}

	/**
	 * The Constructor
	 * @param label the display label
	 * @param drainType the type 
	 * @param uid for app type, get package name and label from the uid
	 * @param percentTotal the percentage of the total battery
	 */
	BatterySipperBase(Context ctx,String label,DrainTypes.DrainType drainType,BatteryStats.Uid uid, double percentTotal)
	{
		this.context = ctx;
		this.label = label;
		this.uid = uid;
		this.drainType = drainType;
		this.packageName = "";
		this.counters = new BatterySipperExtend.UsageCounters();
		this.usageHistory = new HashMap<String,List<Long>>();
		this.percent = percentTotal;
		// The call dispatches to any override and runs before a subclass's own constructor body
		// and field initializers.
		if (drainType == DrainTypes.DrainType.APP && uid != null)
        {
            resolveUid(uid);
        }
	}
	
	double getPercentOfTotal()
	{
		return percent;
	}
	
	/**
	 * compare in order of percent in desc
	 * @param other
	 * @return 0:equal 1:less -1:large
	 */
	public int compareByPercent(BatterySipperBase other)
	{
		// The other entry's percent is passed first, so sorting is descending: with this at 30 and
		// other at 10, Double.compare(10, 30) is -1 and this entry sorts first.
		double p1 = other.getPercentOfTotal();
		double p2 = getPercentOfTotal();
		return Double.compare(p1, p2);
	}
	
	/**
	 * Reuses a cached entry for the uid if one exists; otherwise asks PackageManager for the uid's
	 * packages and labels the entry with the first one. Nothing is written to the cache here.
	 */
	void resolveUid(final BatteryStats.Uid uid)
    {
        final int sipperUid = uid.getUid();
        final String uidString = Integer.toString(sipperUid);

        if (uidCache.containsKey(uidString))
        {
            final UidCacheEntry uce = uidCache.get(uidString);
            packageName = uce.packageName;
            label = uce.label;
        }
        else
        {
            final PackageManager pm = context.getPackageManager();
            final String[] packages = pm.getPackagesForUid(sipperUid);
            // No package owns the uid: uid 0 becomes Android OS, a label of exactly mediaserver is
            // capitalised, and any other label is kept.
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
            }
            else
            {
                label = packages[0];
            }
        }
    }
	
	/**
	 * Replaces package names by their application labels, takes packageName from a package with an
	 * icon, and caches the outcome under the uid; a uid with no packages, such as 12345, is
	 * labelled "12345" and is not cached.
	 */
	void resolveLabels(boolean system)
    {
        final PackageManager pm = context.getPackageManager();

        final int sipperUid = uid.getUid();

        final String[] packages = pm.getPackagesForUid(sipperUid);
        if (packages != null)
        {
            final String[] uidPackageNames = new String[packages.length];
            System.arraycopy(packages, 0, uidPackageNames, 0, packages.length);
            for (int i = 0; i < uidPackageNames.length; i++)
            {
                try
                {
                    final ApplicationInfo ai = pm.getApplicationInfo(uidPackageNames[i], 0);

                    final CharSequence label = ai.loadLabel(pm);
                    if (label != null)
                    {
                        uidPackageNames[i] = label.toString();
                    }
                    // The first package with an icon sets packageName and ends the loop, so later
                    // names stay raw; packages that are not found are skipped and also keep their
                    // raw names.
                    if (ai.icon != 0)
                    {
                        packageName = packages[i];
                        break;
                    }
                }
                catch (final PackageManager.NameNotFoundException e)
                {
                }
            }
          
            // One package gives its loaded label or raw name; with several, the label comes from
            // the first package with a non-null shared-user label and stays as it was if none has
            // one.
            if (uidPackageNames.length == 1)
            {
                label = uidPackageNames[0];
            }
            else
            {
                for (final String name : packages)
                {
                    try
                    {
                        final PackageInfo mInfo = pm.getPackageInfo(name, 0);
                        if (mInfo.sharedUserLabel != 0)
                        {
                            final CharSequence suLabel = pm.getText(name, mInfo.sharedUserLabel,
                                    mInfo.applicationInfo);
                            if (suLabel != null)
                            {
                                label = suLabel.toString();
                                if (mInfo.applicationInfo.icon != 0)
                                {
                                    packageName = name;
                                }
                                break;
                            }
                        }
                    }
                    catch (final PackageManager.NameNotFoundException e)
                    {
                    }
                }
            }
            final String uidString = Integer.toString(uid.getUid());
            final UidCacheEntry ce = new UidCacheEntry();
            ce.label = this.label;
            ce.packageName = this.packageName;
            ce.system = system;
            uidCache.put(uidString, ce);
        }
        else
        {
            label = Integer.toString(sipperUid);
        }
    }

    @Override
    public int compareTo(Object lhs)
    {
        // Throws ClassCastException for any object that is not a BatterySipperBase.
        return compareByPercent((BatterySipperBase) lhs);
    }
	
	
}
