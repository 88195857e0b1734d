package com.android.internal.os;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PkgUsageStats implements Parcelable {
	public String packageName;
	public int launchCount;
	public long lastTimeUsed;
	public Map componentUsage;
	public static final Parcelable.Creator CREATOR = new PkgUsageStatsCreator();

	public PkgUsageStats(Parcel source) {
		packageName = source.readString();
		launchCount = source.readInt();
		lastTimeUsed = source.readLong();
		final int size = source.readInt();
		componentUsage = new HashMap(size);
		for (int i = 0; i < size; i++) {
			String key = source.readString();
			long val = source.readLong();
			componentUsage.put(key, val);
		}
	}

	public int describeContents() {
		return 0;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(256);
		sb.append("PkgUsageStats{");
		sb.append(Integer.toHexString(System.identityHashCode(this)));
		sb.append(' ');
		sb.append(packageName);
		sb.append("}");
		return sb.toString();
	}

	public void writeToParcel(Parcel dest, int parcelableFlags) {
		dest.writeString(packageName);
		dest.writeInt(launchCount);
		dest.writeLong(lastTimeUsed);
		dest.writeInt(componentUsage.size());
		for (Map.Entry entries : (Set<Map.Entry>) componentUsage.entrySet()) {
			dest.writeString((String) entries.getKey());
			dest.writeLong((Long) entries.getValue());
		}
	}
}
