/*
 * Shows an alert screen titled with the TYPE string from the launching intent's extras, and offers
 * three choices: broadcast an ask-later request, broadcast a never-ask request, or open the module
 * test screen. Each choice finishes the screen after acting.
 */
package com.pelsavio.vpn.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;

@SuppressLint("NewApi")
public class AlertActivity extends Activity {
	private final static String TAG = "AlertActivity";
	private TextView txtviewTitle;
	
	public void onAskLater(View view) {
		Log.e(TAG, "onAskLater");
		
		Intent intent = new Intent();
		intent.setAction("com.pelsavio.vpn.watchdog.ASK_LATER");
		// Tags the request with this app's package so a receiver can tell which product sent it;
		// the never-ask broadcast below carries no such extra.
		intent.putExtra("KEY_PRODUCT_PKG", getApplicationContext().getPackageName());
    	sendBroadcast(intent);
		
		this.finish();
	}
	
    @Override
    protected void onCreate(Bundle bundle) {
    	super.onCreate(bundle);
    	setContentView(R.layout.abs__action_bar_home);
    	
    	txtviewTitle = (TextView)findViewById(R.id.txtviewTitle);
    	
    	// With no extras the title keeps the layout's text. YamatoReceiver sets TYPE to PROXY,
    	// DISCONNECT or REBOOT for the actions it knows.
    	if (null != this.getIntent() && null != this.getIntent().getExtras()) {
    		Bundle b = this.getIntent().getExtras();
    		String strType = b.getString("TYPE");
    		txtviewTitle.setText(strType);
    	}
    	
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	public void onNeverAsk(View view) {
		Log.e(TAG, "onNeverAsk");
		
		Intent intent = new Intent();
		intent.setAction("com.pelsavio.vpn.watchdog.NEVER_ASK");
    	sendBroadcast(intent);
		
		this.finish();
	}

	protected void onPasue() {
		super.onPause();
		Log.e(TAG, "onPause");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void onReconnect(View view) {
		Log.e(TAG, "onReconnect");
		Intent i = new Intent(this, ModuleTestActivity.class);
		startActivity(i);
		
		this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}
}
