package com.android.internal.os;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a {@link PkgUsageStats} from the parcel its writeToParcel filled.
 */
class PkgUsageStatsCreator implements Parcelable.Creator {

	public Object createFromParcel(Parcel source) {
		return new PkgUsageStats(source);
	}

	public Object[] newArray(int size) {
		return new PkgUsageStats[size];
	}
}
