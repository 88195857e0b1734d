/*
 * Asks the user to confirm deleting the file whose path arrives in the "delete_path" intent extra.
 * Cancel just closes the screen. Delete removes the file and, only if File.delete succeeded,
 * returns RESULT_OK with the same path in "delete_path" so the caller can drop it. When the delete
 * fails, a toast is shown and the activity finishes without setting a result, so the caller sees
 * the default RESULT_CANCELED.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.File;

public class DeletePhotoDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppStartTrace is given this activity's class name in onCreate, onStart and onResume,
        // each time before the superclass call.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui.DeletePhotoDialog");
        // The no-title request must come before setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snoop_camera_delete_photo);
        
        ActivityUtil.setupWindow(this);
        
        final String deletePath = getIntent().getStringExtra("delete_path");
        Logger.debug("path:" + deletePath);
        
        Button cancelButton = (Button)findViewById(R.id.btn_cancel);
        Button deleteButton = (Button)findViewById(R.id.btn_delete);
        
        cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        
        deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing extra leaves deletePath null, and the File constructor then throws
				// NullPointerException on this click.
				File deleteFile = new File(deletePath);
				if(deleteFile.delete()) {
					Intent intent = new Intent(DeletePhotoDialog.this, PhotoActivity.class);
					intent.putExtra("delete_path", deletePath);
			        setResult(RESULT_OK, intent);
				} else {
					Toast.makeText(DeletePhotoDialog.this, "Delete File Error!", Toast.LENGTH_SHORT).show();
				}
				finish();
				
			}
		});
        
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui.DeletePhotoDialog");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui.DeletePhotoDialog");
        super.onStart();
    }
}
