/*
 * Holds a broadcast receiver that shows a toast with the result of a super key request, and a
 * static timestamp of the last request.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.tm.R;

public class SuperKeyResultNotifier {

	/**
	 * Starts at -1 and is set to 0 by resetLastRequest.
	 */
	private static long lastRequestTime = -1;
	
	private static BroadcastReceiver resultReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context mcontext, Intent intent){
			String action = intent.getAction();
			// Only the exact success action gets the success toast; any other action received
			// shows the network error toast.
			if ("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ".equals(action)){
				Toast.makeText(mcontext, mcontext.getString(R.string.send_super_key_success), Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(mcontext, mcontext.getString(R.string.network_error_send_super_key), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	public synchronized static void resetLastRequest(){
		lastRequestTime = 0;
	}
}
