/*
 * Contract that LicenseAdapter implements and LicenseManager calls through; the Object varargs are
 * positional, and each implementation casts them to the types it expects.
 */
package com.pelsavio.tmmssuite.license;

import android.content.Context;

import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureState;
import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureType;

import java.util.Date;

public interface LicenseService {

	FeatureState getFeatureState(FeatureType type, Context ctx);

	Object setLicense(Object... params);

	Object getLicenseInfo(Object... params);

	Date getExpireDate(Object... params);

	boolean isExpired();

	void refreshLicense();
}
