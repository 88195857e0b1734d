/*
 * A login progress screen that the user cannot back out of. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, reads a "message" extra to change the status title or
 * close the screen. Each time the screen resumes it checks the network and opens NoNetworkActivity
 * when there is no connected network.
 */
package com.pelsavio.socialprivacyscanner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class LoginProgressActivity extends Activity {
	/**
	 * Created in onCreate and passed to unregisterReceiver in onDestroy, so both calls use the
	 * same instance.
	 */
	private BroadcastReceiver mReceiver;
	
	public void onBackPressed () 
	{
		// Back is ignored while the login is in progress
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        Logger.info("onCreate & registerReceiver");
        
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        	
        setContentView(R.layout.activity_login_dialog);
       
        // Listens for the generic MAIN action; from Android 13 the receiver is not exported, so
        // only this app's broadcasts with that action reach it.
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");

        mReceiver = new BroadcastReceiver() 
        {
          
          public void onReceive(Context context, Intent intent) 
          {
          	// "privacy" and "fetching_settings" only swap the title text; "dismiss" and any other
          	// value, for example "done", finish the screen.
          	String data = intent.getStringExtra("message");
          	if (data.equals("dismiss"))
          	{
          		LoginProgressActivity.this.finish();
          	}
          	else if (data.equals("privacy"))
          	{
          		TextView textView = (TextView) findViewById(R.id.status_title);
          		textView.setText(R.string.login_privacy_now);
          	}
          	else if (data.equals("fetching_settings"))
          	{
          		TextView textView = (TextView) findViewById(R.id.status_title);
          		textView.setText(R.string.login_fetching_settings);
          	}
          	else
          	{
          		
          		LoginProgressActivity.this.finish();
          	}
          	
          	// Runs after the branch, so the message is logged even when finish was just called.
          	Logger.info(data);
          }
        };
        
       
        // API 33 and later get the explicit not-exported flag; earlier versions use the
        // two-argument registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        
        
        
        
    }
    

    protected void onDestroy()
    {
    	Logger.info("onDestroy & unregisterReceiver");
    	// Matches the registration in onCreate; skipping it would leak the receiver after the
    	// activity ends.
    	unregisterReceiver(mReceiver);
    	super.onDestroy();
    	
    }

    
    protected void onPause() {
    	super.onPause();


    }

    protected void onResume() {
        super.onResume();
        
        Logger.info("onResume");
        
       	// Runs on every resume, so coming back from another screen checks the connection again.
       	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
       	NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo(); 
       	
       	if (nwInfo == null || !nwInfo.isConnected())
       	{
    		// If NoNetworkActivity is already in the task, CLEAR_TOP finishes the activities above
    		// it instead of stacking a new copy on top of them.
    		Intent intent = new Intent(LoginProgressActivity.this, NoNetworkActivity.class)
			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
       	}
        
    }    
}
