package com.pelsavio.androidmup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelsavio.androidmup.aidl.IMupAgentService;
import com.pelsavio.androidmup.aidl.IProductCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Mup agent for get remote MUP information, asynchronous API
 */
public class GetMupRemoteInfoAgent {

	abstract static class MupRemoteRequest {
		final GetMupRemoteInfoAgent agent;

		MupRemoteRequest(GetMupRemoteInfoAgent a) {
			agent = a;
		}

		// run with MUA remote service
		protected abstract void run() throws RemoteException;

		// returns false when the service is not bound, or when a request
		// without call back failed and should stay pending.
		public boolean runIfConnected() {
			boolean rc = true;
			if (GetMupRemoteInfoAgent.sService == null) {
				Log.e("MUA remote service still not binded");
				return false;
			}
			try {
				Log.d("start run task " + this.getClass().getSimpleName());
				run();
			} catch (Exception e) {
				Log.w("remote MUA service exception ");
				e.printStackTrace();
				GetMupRemoteInfoAgent.sService = null;
				// requests without a result listener do not need call back
				if (this instanceof NotifyMupServerError
						|| this instanceof SendAccountTypeInfo
						|| this instanceof SendChangedPasswordInfo) {
					Log.d("keep in pending request as no need call back");
					return false;
				}
				handleCallbackOnRemoteException();
			}
			return rc;
		}

		public boolean runRequest() {
			boolean rc = true;
			if (!runIfConnected()) {
				if (bindToMupAgentRemoteService()) {
					addRequestToPendingList(this);
				} else {
					rc = false;
				}
			}

			return rc;
		}
	}

	// get account type
	static class GetMupAccountType extends MupRemoteRequest {
		private ResultListener mListener;

		public GetMupAccountType(GetMupRemoteInfoAgent a, ResultListener listener) {
			super(a);
			mListener = listener;
		}

		protected void run() throws RemoteException {
			String accountType = sService.getMupAccountType();
			Log.d("get account type response:" + accountType);
			HashMap<String, String> result = new HashMap<String, String>();
			String code = String.valueOf(0);
			result.put("ReturnCode", code);
			result.put("AccountType", accountType);
			onResultCallback(mListener, result);
		}

	}

	// get account info
	static class GetAccountInfo extends MupRemoteRequest {
		private ResultListener mListener;

		public GetAccountInfo(GetMupRemoteInfoAgent a, ResultListener listener) {
			super(a);
			mListener = listener;
		}

		protected void run() throws RemoteException {
			String rc = sService.getAccountInfo(MupAgent.getContext()
					.getPackageName());
			Log.d("get account info response success");
			HashMap<String, String> result = new HashMap<String, String>();
			if (TextUtils.isEmpty(rc)) {
				String code = String.valueOf(72014);
				result.put("ReturnCode", code);
				onResultCallback(mListener, result);
			} else {
				String code = String.valueOf(0);
				result.put("ReturnCode", code);
				Utility.transferJsonToMap(result, rc);
				onResultCallback(mListener, result);
			}
		}
	}

	// get JB device info
	static class GetJBDeviceInfo extends MupRemoteRequest {
		private ResultListener mListener;

		public GetJBDeviceInfo(GetMupRemoteInfoAgent a, ResultListener listener) {
			super(a);
			mListener = listener;
		}

		protected void run() throws RemoteException {
			String JBDeviceInfo = sService.getJBDeviceInfo();
			Log.d("get JB device info response " + JBDeviceInfo);
			HashMap<String, String> result = new HashMap<String, String>();
			if (TextUtils.isEmpty(JBDeviceInfo)) { // fail response
				String code = String.valueOf(72002);
				result.put("ReturnCode", code);
				onResultCallback(mListener, result);
			} else { // success response
				result.put("ReturnCode", String.valueOf(0));
				result.put("JBDeviceInfo", JBDeviceInfo);
				onResultCallback(mListener, result);
			}
		}

	}

	// send account type to mua service
	static class SendAccountTypeInfo extends MupRemoteRequest {
		private String mAccInfo;

		public SendAccountTypeInfo(GetMupRemoteInfoAgent a, String accInfo) {
			super(a);
			mAccInfo = accInfo;
		}

		protected void run() throws RemoteException {
			sService.sendAccountTypeInfo(mAccInfo);
		}
	}

	// send changed password to mua service
	static class SendChangedPasswordInfo extends MupRemoteRequest {
		private String mPasswordInfo;

		public SendChangedPasswordInfo(GetMupRemoteInfoAgent a,
				String passwordInfo) {
			super(a);
			mPasswordInfo = passwordInfo;
		}

		protected void run() throws RemoteException {
			sService.sendChangedPasswordInfo(mPasswordInfo);
		}
	}

	// send notify to mua service about MUP server error.
	static class NotifyMupServerError extends MupRemoteRequest {
		private String mErrInfo;

		public NotifyMupServerError(GetMupRemoteInfoAgent a, String errInfo) {
			super(a);
			mErrInfo = errInfo;
		}

		protected void run() throws RemoteException {
			sService.notifyMupServerError(mErrInfo);
		}
	}

	// start product activation
	static class StartActivation extends MupRemoteRequest {
		private String mAppInfo;
		private IProductCallback mCallback;

		public StartActivation(GetMupRemoteInfoAgent a, String appInfo,
				IProductCallback callback) {
			super(a);
			mAppInfo = appInfo;
			mCallback = callback;
		}

		protected void run() throws RemoteException {
			Log.d("start activation");
			sService.startActivation(mAppInfo, mCallback);
		}
	}

	// start product get license
	static class StartGetLicense extends MupRemoteRequest {
		private String mPkgName;
		private IProductCallback mCallback;

		public StartGetLicense(GetMupRemoteInfoAgent a, String pkgName,
				IProductCallback callback) {
			super(a);
			mPkgName = pkgName;
			mCallback = callback;
		}

		protected void run() throws RemoteException {
			Log.d("start request get license");
			sService.startGetLicense(mPkgName, mCallback);
		}
	}

	// sync product device info to mua service
	static class SyncProductDeviceInfo extends MupRemoteRequest {
		private String mAppInfo;

		public SyncProductDeviceInfo(GetMupRemoteInfoAgent a, String appInfo) {
			super(a);
			mAppInfo = appInfo;
		}

		protected void run() throws RemoteException {
			sService.syncProductDeviceInfo(mAppInfo);
		}
	}

	private static LinkedList<MupRemoteRequest> sPendingRequests = new LinkedList<MupRemoteRequest>();
	private static HashSet<ResultListener> sResultListeners = new HashSet<ResultListener>();

	static IMupAgentService sService;

	private static GetMupRemoteInfoAgent sInstance = null;

	private GetMupRemoteInfoAgent() {
	}

	protected synchronized static void addRequestToPendingList(
			MupRemoteRequest request) {
		sPendingRequests.add(request);
	}

	protected synchronized static void addResultListenerCallback(
			ResultListener listener) {
		sResultListeners.add(listener);
	}

	protected static boolean bindToMupAgentRemoteService() {
		try {
			Log.i("binding to Mup agent remote service");
			Context context = MupAgent.getContext();
			Intent intent = new Intent("pelsavio.intent.action.MUP_AGENT_REMOTE_SERVICE");
			intent.setPackage(MupAgent.sAgentPkgName);
			if (context.bindService(intent, sConnection,
					Context.BIND_AUTO_CREATE)) {
				Log.d("bind MUA service success, wait for service connect callback");
			} else {
				Log.e("Could not bind to MUA service.");
				return false;
			}
		} catch (SecurityException e) {
			Log.e("Security exception: " + e);
			throw e;
		}
		return true;
	}

	protected static GetMupRemoteInfoAgent getInstance() {
		if (sInstance == null) {
			sInstance = new GetMupRemoteInfoAgent();
		}
		return sInstance;
	}

	protected static synchronized void handleCallbackOnRemoteException() {
		Log.d("handle call back on remote exception");
		sPendingRequests.clear();
		if (sResultListeners.isEmpty()) { // no result listener
			Log.d("result listener is empty");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			String code = String.valueOf(72001);
			map.put("ReturnCode", code);
			HashSet<ResultListener> listeners = new HashSet<ResultListener>(sResultListeners);
			sResultListeners.clear();
			for (ResultListener listener : listeners) {
				Log.d("return remote exception for the result listener "
						+ listener.toString());
				listener.onResult(map);
			}
		}
	}

	public static void onResultCallback(ResultListener listener,
			HashMap<String, String> map) {
		if (removeResultListenerCallback(listener)) {
			listener.onResult(map);
		}
	}

	protected synchronized static boolean removeResultListenerCallback(
			ResultListener listener) {
		boolean rc = false;
		if (sResultListeners.contains(listener)) {
			sResultListeners.remove(listener);
			rc = true;
		}
		return rc;
	}

	static synchronized void runPendingRequests() {
		MupRemoteRequest request;
		while (true) {
			request = sPendingRequests.peek();
			if (request == null) {
				// no pending requests
				break;
			}
			boolean runit = true;
			try {
				runit = request.runIfConnected();
				if (runit) {
					sPendingRequests.poll();
				} else {
					bindToMupAgentRemoteService();
					break;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	private static ServiceConnection sConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			Log.i("onServiceConnected");
			sService = IMupAgentService.Stub.asInterface(service);
			runPendingRequests();
		}

		public void onServiceDisconnected(ComponentName className) {

			Log.i("onServiceDisconnected");
			sService = null;
			handleCallbackOnRemoteException();
		}
	};

	public void startActivatioin(String appInfo, IProductCallback callback) {
		new StartActivation(this, appInfo, callback).runRequest();
	}

	public void startNotifyMupServerError(String errInfo) {
		new NotifyMupServerError(this, errInfo).runRequest();
	}

	public void startGetMupAccountType(ResultListener listener) {
		if (!new GetMupAccountType(this, listener).runRequest()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ReturnCode", String.valueOf(72001));
			onResultCallback(listener, map);
		}
	}

	public void startGetAccountInfo(ResultListener listener) {
		if (!new GetAccountInfo(this, listener).runRequest()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ReturnCode", String.valueOf(72001));
			onResultCallback(listener, map);
		}
	}

	public void startGetJBDeviceInfo(ResultListener listener) {
		if (!new GetJBDeviceInfo(this, listener).runRequest()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ReturnCode", String.valueOf(72001));
			onResultCallback(listener, map);
		}
	}

	public void startSendAccountTypeInfo(String accInfo) {
		new SendAccountTypeInfo(this, accInfo).runRequest();
	}

	public void startSendChangedPasswordInfo(String passwordInfo) {
		new SendChangedPasswordInfo(this, passwordInfo).runRequest();
	}

	public void startGetLicense(String apkFileName, IProductCallback listener) {
		// callback from mua to product remote service.
		new StartGetLicense(this, apkFileName, listener).runRequest();
	}

	// send product device info to mua service
	public void startSyncProductDeviceInfo(String productDeviceInfo) {
		new SyncProductDeviceInfo(this, productDeviceInfo).runRequest();
	}
}
