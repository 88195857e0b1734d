/*
 * Parcelable holder for a product's id, package, version and enabled flag, so it can be passed
 * across process boundaries.
 */
package com.pelsavio.vpn.common;

import android.os.Parcel;
import android.os.Parcelable;

public class TmVPNVersionInfo implements Parcelable {
	int id;
	String pkg;
	String version;
	/**
	 * Stored as an int rather than a boolean. isEnable and setEnable pass it through unchanged.
	 */
	int isEnabled;

	public int getId() {
		return id;
	}

	public String getPkg() {
		return pkg;
	}

	public String getVersion() {
		return version;
	}

	public int isEnable() {
		return isEnabled;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setEnable(int enabled) {
		this.isEnabled = enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here (int, string, string, int) is the parcel format. createFromParcel
		// must read in exactly this order, or the values shift into the wrong fields.
		dest.writeInt(id);
		dest.writeString(pkg);
		dest.writeString(version);
		dest.writeInt(isEnabled);
	}

	public static final Parcelable.Creator<TmVPNVersionInfo> CREATOR = new Parcelable.Creator<TmVPNVersionInfo>()
	{

		@Override
		public TmVPNVersionInfo createFromParcel(Parcel source) {
			// Reads fields in the order writeToParcel wrote them and sets them directly on a new
			// instance.
			int id = source.readInt();
			String pkg = source.readString();
			String version = source.readString();
			int enabled = source.readInt();
			
			TmVPNVersionInfo info = new TmVPNVersionInfo();

			info.id=id;
			info.pkg=pkg;
			info.version = version;
			info.isEnabled = enabled;
			return info;
		}

		@Override
		public TmVPNVersionInfo[] newArray(int size) {
			return new TmVPNVersionInfo[size];
		}

	};
}
