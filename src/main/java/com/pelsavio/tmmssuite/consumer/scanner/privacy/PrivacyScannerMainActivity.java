/*
 * Hosts the privacy scanner screen, with a status fragment above a tabbed setting fragment. On a
 * fresh start onCreate adds both fragments to their containers. When state is restored the
 * fragment manager re-adds them, so adding them again would stack duplicates. Option menu handling
 * is delegated to MainMenuHandler, and dialogs are built by numeric id through showDialog and
 * onCreateDialog, which showDialogById exposes to other classes.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.menu.MainMenuHandler;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class PrivacyScannerMainActivity extends TrackedActivity {
	
	private MainMenuHandler menuHandler;

	public void showDialogById(int id) {
		showDialog(id);
	}
	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.privacy_main);
		getSupportActionBar().setTitle(R.string.privacyscan_enty);
		menuHandler = new MainMenuHandler(this);
		
		// A null state means a first launch, so this is the only time the fragments are created.
		if (state == null) {
			PrivacyStatusFragment statusFrag = new PrivacyStatusFragment();
			PrivacySettingFragment contentFrag = new PrivacySettingFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.privacy_status_fragment, statusFrag)
					.add(R.id.privacy_setting_fragment, contentFrag).commit();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String strLicenseExpired ;
		Dialog dialog;
	    // Only ids 100 and 10 build a dialog; any other id returns null.
	    switch (id) {
	        case 100:
	             strLicenseExpired = this.getResources().getString(R.string.license_expired);
	            dialog = new AlertDialog.Builder(this).setMessage(strLicenseExpired)
	                    .setCancelable(true)
	                    .setPositiveButton(R.string.ok, new LicenseExpiredDialogListener(this))
	                    .create();
	            break;
	        case 10:
	            // The listener receives the clicked position: 0 for the scan history list and 1
	            // for the installed app list.
	            String[] entries = new String[] {
	                    getString(R.string.privacy_scan_history_list),
	                    getString(R.string.installed_app_list) };
	            dialog = new AlertDialog.Builder(this)
	                    .setTitle(R.string.privacy_approval_add_from)
	                    .setItems(entries,
	                            new ApprovalSourceDialogListener(this)).create();

	            break;
	        default:
	             dialog = null;
	    }
	    return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_page_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Items the handler consumes report true; anything else falls through to the default
		// handling.
		return menuHandler.handleItemSelected(itemId) ? true
				: super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The handler adjusts the menu before the superclass prepares it.
		menuHandler.prepareMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
