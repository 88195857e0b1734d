/*
 * Looks up one package and reports the outcome to a Handler as a message with what 100, using the
 * bundle keys BillingMonitor's handler reads. Call setup first. Then loadPackageInfo fetches the
 * package info with signatures, passes it to MarsScanHelper and forwards the result to sendResult.
 */
package com.pelsavio.billingsecurity.scan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsavio.tmmssuite.antimalware.MarsScanHelper;

public class PackageCheckTask<T> {
	protected Context context;
	protected Handler handler;
	protected String packageName;
	protected boolean cancelled = false;

	/**
	 * An uninstalled package or any lookup error ends the task without sending a message.
	 */
	public void loadPackageInfo() {
		PackageInfo packageInfo;
		if (packageName == null) {
			return;
		}
		PackageManager pm = context.getPackageManager();
		try {
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (Exception e) {
			return;
		}
		PackageResult result = MarsScanHelper.lookupPackageBilling(packageInfo);
		sendResult(result);
	}
	/**
	 * The request is cast to String, so only String requests work.
	 */
	public void setup(Context context, Handler handler, T request) {
		this.context = context;
		this.handler = handler;
		this.packageName = (String) request;
	}

	/**
	 * A non-null result must be a BillingResult; the original-app fields are sent only for
	 * category 1.
	 */
	public void sendResult(PackageResult result) {
		if (!cancelled && result != null && handler != null) {
			BillingResult billingResult = (BillingResult)result;
			Message msg = new Message();
			msg.what = 100;
			Bundle data = new Bundle();
			data.putString("key_pkg_name", packageName);
			data.putBoolean("key_success", billingResult.success);

			if (billingResult.success) {

				data.putInt("key_category", billingResult.category);

				if (billingResult.category == 1) {
					data.putInt("key_isOri", billingResult.isOri);
					data.putString("key_orilabel", billingResult.oriLabel);
					data.putString("key_oriurl", billingResult.oriUrl);
				}

			}
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
