/*
 * Lets the user enter the address stored through AppPrefs.setSnoopCameraEmailAddress. Save rejects
 * an empty field, or an address not matching the pattern, with a long toast and keeps the screen
 * open. A valid address is stored and the screen closed. Cancel closes without saving.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class EditEmailAddressActivity extends TrackedActivity {

    EditText emailField;
    Button saveButton;
    Button cancelButton;
    
    
    private void setupViews() {
        emailField = (EditText) findViewById(R.id.et_email);
        saveButton = (Button) findViewById(R.id.btn_save);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        
        saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String emailRegex = "^(?=.{6,80}$)([A-Za-z0-9_\\-]+\\.)*[A-Za-z0-9_\\-]+@([A-Za-z0-9_\\-]+)\\.([A-Za-z0-9_\\-]+\\.)*([A-Za-z0-9_\\-]*[A-Za-z][A-Za-z])$";
				String getEmail = emailField.getText().toString();
				// Whitespace-only input is not empty here, so it falls through to the pattern,
				// which rejects it.
				if(TextUtils.isEmpty(getEmail)) {
					showToast(R.string.sms_null_notice);
				} else {
					if(ActivityUtil.matchesPattern(getEmail, emailRegex)) {
						AppPrefs.setSnoopCameraEmailAddress(getEmail);
						finish();
					} else {
						showToast(R.string.invalid_account);
					}
				}
			} 
		});
        
        cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    
    
    /**
     * The toast uses the application context, so it is not tied to this activity's lifetime.
     */
    private void showToast(int errorMessage) {
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui.EditEmailAddressActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snoop_camera_edit_email);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.snoop_camera_edit_email_title);
        
        // Views can be looked up only after setContentView has inflated the layout.
        setupViews();

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui.EditEmailAddressActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui.EditEmailAddressActivity");
        super.onStart();
    }
}
