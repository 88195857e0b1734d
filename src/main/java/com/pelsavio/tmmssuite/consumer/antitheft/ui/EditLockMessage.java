/*
 * Edits a message text kept in AppPrefs. The field is prefilled with the stored message, and Save
 * stores the text only when it is not empty; otherwise a toast appears and the old value stays.
 * Save and Cancel both close the screen. AppPrefs.init runs in onCreate before initViews reads the
 * stored message.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class EditLockMessage extends TrackedActivity {

    EditText messageEdit;
    Button saveButton;
    Button cancelButton;

    int resultCode = -1;

    private void initViews() {
        messageEdit = (EditText) findViewById(R.id.tv_msg);
        saveButton = (Button) findViewById(R.id.btn_save);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        messageEdit.setText(AppPrefs.getMessage());

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = messageEdit.getText().toString();

                // An empty message is not saved, but the screen still closes after the toast.
                if (message.length() != 0) {
                    AppPrefs.setMessage(message);
                } else {
                    showToast(R.string.sms_null_notice);
                }

                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    private void showToast(int strid) {
        // The application context keeps the toast showing after this activity finishes.
        Toast.makeText(getApplicationContext(), strid, Toast.LENGTH_LONG).show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.EditLockMessage");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_autoreply_sms);
        // Must come before initViews, which reads the stored message.
        AppPrefs.init(getApplicationContext());
        getSupportActionBar().setTitle(R.string.antitheft_edit_msg);
        initViews();
    }

    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.EditLockMessage");
        super.onResume();
    }

    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.EditLockMessage");
        super.onStart();
    }

}
