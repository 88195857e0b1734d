/*
 * Test screen for the VPN module. It reads the VPN and product-VPN flags to label one toggle
 * button, enables or disables the product VPN, starts or stops the local VPN, and emails a zipped
 * logcat dump. Most VPN work goes through the TmVpnFragment from the layout, which calls back here
 * on state changes. Each state change refreshes the button label.
 */
package com.pelsavio.vpn.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.net.Uri;
import android.os.Environment;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.TmVpnFragment;
import com.pelsavio.vpn.common.TmVpnServiceStateCallback;
import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.global.YamatoVPN;
import com.pelsavio.vpn.utils.PreferenceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

@SuppressLint("NewApi")
public class YamatoTest extends Activity implements TmVpnServiceStateCallback {
    private static final String TAG = "YamatoTest";
    protected IRemoteTmVPNService mRemoteVpnService = null;
    IRemoteTmVPNService mTmVpnService;
    TmVpnFragment tmFrag;
    ErrorEventReceiver errRecev;
    Button btnEnableProduct;
    private RecevieVPNChangeRecv vpnChangeRecv;
    /**
     * Created with the activity, so it posts to the main thread; updateBtnEnableText uses it to
     * change the button.
     */
    private Handler handler = new Handler();
	
    /**
     * Shows a toast, then after 100 ms dumps logcat to a cache file, zips it to external storage
     * and opens an email chooser with the zip attached. The delayed work runs on the calling
     * thread's looper.
     */
    private void collectDebugLog(View view) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(YamatoTest.this, "collecting debug log...",
						Toast.LENGTH_LONG).show();
			}
		});

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				String file = null;

				try {
					file = getCacheDir().getAbsolutePath();
					// The -d flag makes logcat print the buffered log and exit, so the read loop
					// below ends at end of stream instead of waiting for new lines.
					Process process = Runtime.getRuntime().exec( "logcat -d -v long" );
					File zipFile = new File(file, "YAMAYODebugLog.txt");
					Log.d(TAG, "Preparing debug log collection. file: " + zipFile.getAbsolutePath());

					if (zipFile.exists()) {
						zipFile.delete();
					}
					
					zipFile.createNewFile();
					
					FileOutputStream fileOutputStream = new FileOutputStream(zipFile); 
                    PrintStream printStream = new PrintStream(fileOutputStream);  
                    String line = "";
                    InputStreamReader reader = new InputStreamReader(process.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(reader);  
                    
                    while ((line = bufferedReader.readLine()) != null) {  
                        printStream.println(line);
                    }
                    
                    bufferedReader.close();
                    reader.close(); 
                    printStream.close(); 
                    fileOutputStream.close();  

					compressFile(zipFile.getAbsolutePath(), Environment.getExternalStorageDirectory() + "/YAMATO_DebugLog.zip");
					
					// send mail with attachment
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
		    	    emailIntent.setType("text/plain");
		    	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
		    	        "developer1@mail.example",
		    	        "developer2@mail.example",
		    	        "developer3@mail.example"
		    	    });
		    	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "YAMATO DebugLog Version :" + VersionInfo.getFullVerString());
		    	    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		    	    // Must match the zip path passed to compressFile above, or the attachment
		    	    // points at a missing file.
		    	    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "YAMATO_DebugLog.zip"));
		    	    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

		    	    // the attachment
		    	    startActivity(Intent.createChooser(emailIntent, "send email"));
		    		Log.d(TAG, "Email debug log finished");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}
    
    /**
     * Writes one file into a new zip as a single entry, copying 2048 bytes at a time. Errors are
     * printed and not rethrown, so the caller gets no failure signal.
     */
    final void compressFile(String resFile, String zipFileName) {
		try {
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream( new FileOutputStream(zipFileName)));  
	        byte data[] = new byte[2048];  
	        
            FileInputStream fi=new FileInputStream(resFile);       
            BufferedInputStream origin=new BufferedInputStream(fi,2048);  
              
            try{  
                ZipEntry  entry =new ZipEntry(resFile.substring(resFile.lastIndexOf("/") + 1));  
                out.putNextEntry(entry);  
                int count;  
                  
                while ((count = origin.read(data, 0, 2048)) != -1) {  
                    out.write(data, 0, count);  
                }  
            } catch(IOException e) {
				e.printStackTrace();
            } finally {
            	origin.close();
            	out.close();
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Posting through the main-thread handler lets any thread call this; enable=true shows the
     * label offering to enable.
     */
    final void updateBtnEnableText(final boolean enable) {
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (enable) {
					btnEnableProduct.setText("Enable Product");
	        	} else {
	        		btnEnableProduct.setText("Disable Product");
	        	}
			}
		});
    }
    
    /**
     * Sets the button to offer the opposite of the current state. Exceptions from the status query
     * are logged and leave the label unchanged.
     */
    private void updateView() {
		try {
			YamatoVPN.getStatus(getApplicationContext(), new YamatoVPN.VPNCallback() {
				@Override
				public void result(boolean vpnEnabled, boolean isProductVPNEnabled) {
					Log.d(TAG, "current status --- callback product enable : " + isProductVPNEnabled + " , vpn : " + vpnEnabled
						+ ", module : " + VersionInfo.getFullVerString());
					
					// The branches cover every flag pair: (true, true) gives Disable, while
					// (false, any) and (true, false) give Enable.
					if (isProductVPNEnabled && vpnEnabled) {
						// need to disable product
						updateBtnEnableText(false);
					} else if (!vpnEnabled) {
						// need to enable product
						updateBtnEnableText(true);
					} else if (vpnEnabled && !isProductVPNEnabled) {
						// need to enable product
						updateBtnEnableText(true);
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "check product vpn enable failed : " + e.getMessage());
			e.printStackTrace();
		}
	}
    
    public void OnToggleSendDebugLog(View view) {
		Log.d(TAG, "send out debug log");
		collectDebugLog(view);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	Log.e(TAG, "onActivity");
    	
    	if (resultCode == RESULT_OK) {
    		if (requestCode == 3) {
    			// The flag is saved first so that onStartLocalVpn sees CA_STORE set and starts the
    			// service instead of showing the CA dialog again.
    			PreferenceUtils.saveCAPreferences(getApplicationContext(), "CA_STORE", true);
				onStartLocalVpn(null);
    		} else if (requestCode == 2) {
    			Intent i = new Intent(this, CharonVpnService.class);
    	    	// Starts the charon service with the fragment's current profile bundle plus
    	    	// command value 2, then sends BROADCAST_COMMANDS with no extras.
    	    	Bundle b = tmFrag.getBundleVpnProfile(tmFrag.getVpnProfile());
    	    	b.putInt("CHARON_VPN_COMMAND", 2);
    	    	i.putExtras(b);
    	    	startService(i);
    	    	
    	    	Intent broadvpnIntent = new Intent();
				broadvpnIntent.setAction("com.pelsavio.vpn.BROADCAST_COMMANDS");
    	    	sendBroadcast(broadvpnIntent);
    		} else if (requestCode == 1) {
    			tmFrag.startLocalVPN();
    		}
    	}
    }

    @Override
    protected void onCreate(Bundle bundle) {
    	super.onCreate(bundle);
    	
    	setContentView(R.layout.abs__action_bar_tab_bar_view);
    	
    	// Drops the fixed package prefix, so a package made of that prefix plus "test" shows "test
    	// - " followed by the version string.
    	setTitle(getApplication().getPackageName().replace("com.pelsavio.vpn.", "") 
    		+ " - " + VersionInfo.getFullVerString());
    	// The state callback, button handlers and onActivityResult all use tmFrag directly, so it
    	// must be found here first.
    	tmFrag = (TmVpnFragment)getFragmentManager().findFragmentById(R.id.fragTMVpnService);
    	
    	tmFrag.registerVPNStateCallback(this);
    	
    	errRecev = new ErrorEventReceiver(this);
    	IntentFilter filter = new IntentFilter();
    	
    	filter.addAction("com.pelsavio.vpn.PROXY_USED");
		filter.addAction("com.pelsavio.vpn.VPN_SWITCH");
    	
    	registerReceiver(errRecev, filter);
    	
    	// Assigned before updateView, whose posted label update reads this field.
    	btnEnableProduct = (Button)findViewById(R.id.btnEnableProduct);
    	
    	updateView();
        
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(errRecev);
	}
    
	/**
	 * Acts only with OS VPN support and does the opposite of the current state. With both flags
	 * true it disables the product. With the VPN off it enables the product, then shows the CA
	 * dialog or starts the service. With only the VPN on it just enables the product.
	 */
	public void onEnableVPNProduct(View view) {
		if (tmFrag.isOSSupportVPN()) {
    		Log.e(TAG, "onEnableVPNProduct");
    		
    		try {
				YamatoVPN.getStatus(getApplicationContext(), new YamatoVPN.VPNCallback() {
					
					@Override
					public void result(boolean vpnEnabled, boolean isProductVPNEnabled) {
						Log.d(TAG, "before enable/disable status --- callback product enable : " + isProductVPNEnabled + " , vpn : " + vpnEnabled);
						
						if (isProductVPNEnabled && vpnEnabled) {
							// need to disable product
							Log.d(TAG, "need to disable product");
							tmFrag.enableProductVPN(false);
						} else if (!vpnEnabled) {
							// need to enable product and establish the connection
							Log.d(TAG, "need to enable product and establish the vpn connection");
							tmFrag.enableProductVPN(true);
							// This path checks the fragment's trusted-certificate test, while
							// onStartLocalVpn checks the saved CA_STORE preference.
							if (!tmFrag.isTrustedCertExist()) {
	    						tmFrag.showCAInstallationDialog();
	    					} else {
	    						tmFrag.startLocalVpnService();
	    					}
						} else if (vpnEnabled && !isProductVPNEnabled) {
							// need to enable product
							Log.d(TAG, "need to enable product");
							tmFrag.enableProductVPN(true);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}

	protected void onPasue() {
		super.onPause();
		Log.e(TAG, "onPause");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e(TAG, "onResume");
	}
	
	/**
	 * An unset CA_STORE preference shows the CA install dialog; a set one starts the service. The
	 * view is not read, so onActivityResult passes null.
	 */
	public void onStartLocalVpn(View view) {
    	Log.e(TAG, "onStartLocalVpn");
    	
    	if (tmFrag.isOSSupportVPN()) {
			if (!PreferenceUtils.isAddCAInPreferences(this.getApplicationContext(), "CA_STORE")) {
				tmFrag.showCAInstallationDialog();
			} else {
				tmFrag.startLocalVpnService();
			}
		}
    }
    
    public void onStopVPN(View view) {
    	Log.e(TAG, "onStopVpn");
    	tmFrag.stopCharonVPNService();
    }

	@Override
	public void tmVpnServiceError(int errCode) {
	}

	@Override
	public void tmVpnServiceReady(IRemoteTmVPNService svc) {
		mTmVpnService = svc;
	}

	@Override
	public void vpnServiceStateChange(int VPNState) {
		Log.e(TAG, "vpnServiceStateChange !!!");
		if (VPNState == 4) {
			// runOnUiThread lets the toast for state value 4 show whichever thread the fragment
			// calls from.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(YamatoTest.this, "Can not established VPN !!!",
							Toast.LENGTH_LONG).show();
				}
			});
		}
		
		// Every state change, including 4, refreshes the button label.
		updateView();
	}
	
	@Override
	public void vpnServiceStateReady(VpnStateService vpnService) {
	}
}
