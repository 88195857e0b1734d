/*
 * Lets the user add or edit one secondary email address. setupViews treats a placeholder entry
 * passed under "email_key" as add mode and any other value as edit mode, and prefills the field
 * only with a real address. Save validates the text with isValidEmail and passes it to
 * SecondaryEmailStore.moveEmail, which puts it in place of the original entry.
 */
package com.pelsavio.tmmssuite.consumer.settings.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.SecondaryEmailStore;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManualAddEmailAddress extends TrackedActivity {
	private EditText emailInput;
	private Button saveButton, cancelButton;
	private SecondaryEmailStore emailManager;
	/**
	 * Only edit mode lets an empty field clear the entry.
	 */
	private boolean isEditMode = false;
	/**
	 * The entry being replaced; stays null when the launching intent has no extras.
	 */
	private String originalEmail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.settings.ui.ManualAddEmailAddress");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_secondary_email);
		setupViews();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.settings.ui.ManualAddEmailAddress");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.settings.ui.ManualAddEmailAddress");
		super.onStart();
	}

	private void setupViews() {
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			originalEmail = extras.getString("email_key");
		}

		if (SecondaryEmailStore.isFakeEmail(originalEmail)) {
			getSupportActionBar().setTitle(R.string.add_email);
			isEditMode = false;
		} else {
			getSupportActionBar().setTitle(R.string.edit_email);
			isEditMode = true;
		}

		emailInput = (EditText) findViewById(R.id.email_msg);
		saveButton = (Button) findViewById(R.id.btn_save);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		emailManager = new SecondaryEmailStore(getApplicationContext());
		// Placeholder entries are never shown as text, so the field starts empty in add mode.
		if(null != originalEmail && !SecondaryEmailStore.isFakeEmail(originalEmail)) {
			emailInput.setText(originalEmail);
		}
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newEmail = emailInput.getText().toString();
				if (isValidEmail(newEmail)) {
					if(newEmail.equals(originalEmail)) {
						// The address is unchanged, so close without saving.
						finish();
					} else {
						// Result codes: -2 means the new address is already stored and -1 that the
						// list is full. Any other value counts as success and closes the screen.
						int ret = emailManager.moveEmail(originalEmail, newEmail);
						if (ret == -2) {
							showToast(R.string.email_already_exists);
						} else if (ret == -1) {
							showToast(R.string.email_number_overflow);
						} else {
							showToast(R.string.other_email_added);
							finish();
						}
					}
				} else if (isEditMode) {
					// Clearing the field in edit mode turns the entry back into a placeholder:
					// "fake1", or "fake2" when "fake1" is already stored.
					if("".equals(newEmail)) {
						if (emailManager.containsEmail("fake1")) {
							emailManager.moveEmail(originalEmail, "fake2");
						} else {
							emailManager.moveEmail(originalEmail, "fake1");
						}
						finish();
					} else {
						showToast(R.string.email_style_wrong);
					}
				} else {
					showToast(R.string.email_style_wrong);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void showToast(int text){
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static boolean isValidEmail(String mail) {
		boolean tag = true;
		final String pattern1 = "^([\\w\\-]+)([\\w\\.\\-]*)@([\\w\\-]+)\\.([\\w\\-]*)\\w+"
				+ "([-.]\\w+)*$";
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(mail);
		if (!mat.find()) {
			tag = false;
		}
		return tag;
	}
}
