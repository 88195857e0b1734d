/*
 * Second step of account creation: collects a password twice, shows a live strength rating and
 * sends the registration request, taking the other details from the AccountInfo passed in the
 * "account_info" intent extra. The text watcher rates whichever field has focus and stores the
 * result in the shared strengthLevel field, which both the inline hint and pwdStrengthDialog read.
 * Losing focus validates only that field, while the create button validates both and checks that
 * they match before starting the network job. The outcome comes back as a broadcast to
 * resultReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.pelsavio.tmmssuite.consumer.createaccount.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.uicomponent.AlertDialog2;

public class CreateAccountPwdPageActivity extends TrackedActivity {
	
	/**
	 * Progress dialog shown while registration runs; set to null only after a successful dismiss.
	 */
	ProgressDialog progressDialog;

	/**
	 * Accepts 8 to 50 characters drawn only from ASCII letters, digits and the listed punctuation,
	 * so spaces and other characters fail validation.
	 */
	private static final String patternStr="^[a-zA-Z0-9~!\\\\@#$%+|()\\^*_\\-=\\[\\]{};:,./?]{8,50}$";
	
	private TextView pwdErrorMsg;
	private TextView repwdErrorMsg;
	
	private ImageView pwdHintIcon;
	private ImageView repwdHintIcon;
	
	private ImageView pwdHintImage;
	private ImageView repwdHintImage;

	private EditText pwdInput;
	private EditText repwdInput;

	private TextView emailLink;

	private CheckBox receiveMsgCheckBox;

	private Button createAccountButton;
	
	private AccountInfo accountInfo;

	String lastError = null;
	
	/**
	 * Strength of whichever field was last rated, shared by both fields; starts as "short" so the
	 * strength dialog has a message before any typing.
	 */
	private String strengthLevel = "short";
	
	private static final Zxcvbn strengthChecker = new Zxcvbn();
	
	private TextWatcher passwordTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Logger.debug("onTextChanged");
			// Only the focused field is rated, so text set on a field without focus leaves the
			// hint and strengthLevel unchanged.
			if (pwdInput.isFocused())
				updateStrength(pwdInput, pwdHintImage, pwdErrorMsg, pwdHintIcon);
			else if (repwdInput.isFocused())
				updateStrength(repwdInput, repwdHintImage, repwdErrorMsg, repwdHintIcon);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Logger.debug("beforeTextChanged");
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			Logger.debug("afterTextChanged");
		}
		
	};

	private void loadAccountInfo() {
		accountInfo = (AccountInfo)getIntent().getSerializableExtra("account_info");
		if (accountInfo == null) {
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showErrorDialog(int errorCode) {
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.iap_dialog_message, null);
		TextView messageText = (TextView)dialogView.findViewById(R.id.tv_dialog_message);
		String msg = String.format(getResources().getString(R.string.iap_common_server_error_code), 
				getString(R.string.iap_contact_trend_link), "" + errorCode);
		
        messageText.setMovementMethod(LinkMovementMethod.getInstance());        
        messageText.setText(Html.fromHtml(msg));
        
        new AlertDialog2.AlertDialogBuilder(this)
            .setTitle("")
            .setView(dialogView)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create().show();
	}

	/**
	 * Under 8 characters always gives "short" whatever the zxcvbn score, so a 7-character password
	 * scoring 4 is still "short". From 8 characters up, scores 0 to 2 give "weak", 3 gives "good"
	 * and 4 gives "strong".
	 */
	private void updateStrength(EditText input, ImageView hintImage, TextView errorMsg, ImageView hintIcon) {
		String text = input.getText().toString();
		Strength strength = strengthChecker.measure(text);
		
		if (text.length() < 8) {
			strengthLevel = "short";
		} else if (strength.getScore() == 0 || strength.getScore() == 1 || strength.getScore() == 2) {
			strengthLevel = "weak";
		} else if (strength.getScore() == 3) {
			strengthLevel = "good";
		} else if (strength.getScore() == 4) {
			strengthLevel = "strong";
		}

		showStrengthHint(hintImage, errorMsg, hintIcon);
		Logger.info("create account", "Score:" + strength.getScore());
	}
	
	/**
	 * Makes the hint icon and image visible again and sets the message text and colour for the
	 * current level, undoing what validatePassword or validateRepassword hid.
	 */
	private void showStrengthHint(ImageView hintImage, TextView errorMsg, ImageView hintIcon) {
		if (!TextUtils.isEmpty(strengthLevel)) {
			hintIcon.setVisibility(View.VISIBLE);
			hintImage.setVisibility(View.VISIBLE);
			
			if (strengthLevel.equals("short")) {
				hintIcon.setImageResource(R.drawable.img_pw_short);
				errorMsg.setTextColor(getResources().getColor(R.color.status_red));
				errorMsg.setText(R.string.pwd_remainder_short);
			} else if (strengthLevel.equals("weak")) {
				hintIcon.setImageResource(R.drawable.img_pw_weak);
				errorMsg.setTextColor(getResources().getColor(R.color.pwd_reminder_weak));
				errorMsg.setText(R.string.pwd_remainder_weak);
			} else if (strengthLevel.equals("good")) {
				hintIcon.setImageResource(R.drawable.img_pw_good);
				errorMsg.setTextColor(getResources().getColor(R.color.pwd_reminder_good));
				errorMsg.setText(R.string.pwd_remainder_good);
			} else if (strengthLevel.equals("strong")) {
				hintIcon.setImageResource(R.drawable.img_pw_strong);
				errorMsg.setTextColor(getResources().getColor(R.color.pwd_reminder_strong));
				errorMsg.setText(R.string.pwd_remainder_strong);
			}
		}

	}
	

	/**
	 * Needs accountInfo to be loaded first because it shows the email from it.
	 */
	private void initViews() {

		emailLink=(TextView)findViewById(R.id.tv_email);
		pwdInput=(EditText)findViewById(R.id.et_pwd);
		repwdInput=(EditText)findViewById(R.id.et_repwd);
		pwdErrorMsg=(TextView)findViewById(R.id.tv_pwd_error_msg);
		repwdErrorMsg=(TextView)findViewById(R.id.tv_repwd_error_msg);
		pwdHintIcon=(ImageView)findViewById(R.id.icon_pwd_hint);
		repwdHintIcon=(ImageView)findViewById(R.id.icon_repwd_hint);
		pwdHintImage=(ImageView)findViewById(R.id.img_pwd_hint);
		repwdHintImage=(ImageView)findViewById(R.id.img_repwd_hint);
		receiveMsgCheckBox=(CheckBox)findViewById(R.id.cb_receive_msg);
		createAccountButton=(Button)findViewById(R.id.btn_create_account);
		
		emailLink.setOnClickListener(clickListener);
		emailLink.setText(accountInfo.getEmail());
		createAccountButton.setOnClickListener(clickListener);
		// Both fields share one focus listener and one text watcher, which tell them apart by view
		// id or focus.
		pwdInput.setOnFocusChangeListener(focusChangeListener);
		pwdInput.addTextChangedListener(passwordTextWatcher);
		repwdInput.setOnFocusChangeListener(focusChangeListener);
		repwdInput.addTextChangedListener(passwordTextWatcher);
	}

	private View.OnFocusChangeListener focusChangeListener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean focused) {
			// Validation runs only when a field loses focus, not while typing.
			if (!focused) {
				switch (v.getId()) {
	            case R.id.et_pwd:
	                validatePassword();
	                break;
	            case R.id.et_repwd:
	            	validateRepassword();
	                break;
				}
			}
		}
	};
	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_email:
				finish();
				break;
			case R.id.btn_create_account:
				// Registration is sent only when validateInputs passes; on failure the error texts
				// it set stay on screen.
				if (validateInputs()) {
					sendRegisterRequest();
				}
				break;
			}
		}
	};

	/**
	 * Hides the strength hint and replaces its message with a red error, or with empty text when
	 * the password passes. An empty field shows the "input empty" text only if the confirmation
	 * field does not already show it, so that text appears under at most one of the two fields.
	 */
	private boolean validatePassword() {
		boolean result=false;
		pwdHintImage.setVisibility(View.GONE);
		pwdHintIcon.setVisibility(View.GONE);
		pwdErrorMsg.setText("");
		pwdErrorMsg.setTextColor(getResources().getColor(R.color.red));
		
		String password=pwdInput.getText().toString();
		if (TextUtils.isEmpty(password)) {
			String repwdErrorMsgStr = repwdErrorMsg.getText().toString();
			if(!getString(R.string.input_empty).equals(repwdErrorMsgStr))
				pwdErrorMsg.setText(R.string.input_empty);
		} else if (password.length() < 8) {
			pwdErrorMsg.setText(R.string.pwd_remainder_short_hint);
		} else {
			if (!ActivityUtil.matchesPattern(password, patternStr)) {
				pwdErrorMsg.setText(R.string.pwd_remainder_character_error);
			} else {
				result=true;
			}
		}
		return result;
	}
	
	/**
	 * Mirrors validatePassword for the confirmation field, checking the password field's message
	 * to avoid a second "input empty" text.
	 */
	private boolean validateRepassword() {
		boolean result=false;
		repwdHintImage.setVisibility(View.GONE);
		repwdHintIcon.setVisibility(View.GONE);
		repwdErrorMsg.setText("");
		repwdErrorMsg.setTextColor(getResources().getColor(R.color.red));
		
		String repassword=repwdInput.getText().toString();
		if (TextUtils.isEmpty(repassword)) {
			String pwdErrorMsgStr = pwdErrorMsg.getText().toString();
			if(!getString(R.string.input_empty).equals(pwdErrorMsgStr))
				repwdErrorMsg.setText(R.string.input_empty);
		} else if (repassword.length() < 8) {
			repwdErrorMsg.setText(R.string.pwd_remainder_short_hint);
		} else {
			if (!ActivityUtil.matchesPattern(repassword, patternStr)) {
				repwdErrorMsg.setText(R.string.pwd_remainder_character_error);
			} else {
				result=true;
			}
		}
		return result;
	}

	/**
	 * Sends the password from the first field together with the stored account details. The
	 * newsletter choice is sent as "Y" or "N", and the progress dialog stays up until
	 * resultReceiver gets a result.
	 */
	private void sendRegisterRequest() {
		Logger.debug("Send register account request");
		String pwd = pwdInput.getText().toString();
		String email=accountInfo.getEmail();
		String firstName=accountInfo.getFirstName();
		String lastName=accountInfo.getLastName();
		String phone=accountInfo.getPhone();
		String countryId=accountInfo.getCountryId();
		String isnewsletter = receiveMsgCheckBox.isChecked() ? "Y" : "N";
		
		NetworkJobManager.getInstance(this).startRegisterWithNewAccount(false, email, pwd, firstName, lastName, phone, countryId, isnewsletter);
		showProgress();
	}
	
	/**
	 * Both validators always run, so each field gets its own message. Example: with both fields
	 * empty, validatePassword sets "input empty" under the password, then validateRepassword sees
	 * it there and leaves the confirmation message blank. Matching is compared only when both
	 * fields are valid.
	 */
	private boolean validateInputs() {
		boolean result = true;
		
		boolean pwdValidate = validatePassword();
		boolean rePwdValidate = validateRepassword();
		
		if (!pwdValidate || !rePwdValidate) {
			result = false;
		} else {
			String pwdStr = pwdInput.getText().toString();
			String repwdStr = repwdInput.getText().toString();
			
			if (!pwdStr.equals(repwdStr)) {
				result = false;
				Logger.debug("Password not match");
				repwdErrorMsg.setText(R.string.create_account_pwd_not_match);
			}
		}
		
		return result;
	}

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any of the three actions ends the wait, so the progress dialog is dismissed before
			// the result is handled.
			dismissProgress();
			if ("com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.succ".equals(action)) {
				Logger.debug("Create account succ");
				// On success the notifications are cleared, the success broadcast is sent for
				// other screens and this page closes.
				IapNotifications.clearNotifications(getApplicationContext());
				
				Intent sendRegisterSuccIntent = new Intent("com.pelsavio.tmmssuite.createaccount.success");
				sendBroadcast(sendRegisterSuccIntent);
				
				finish();
			} else if ("com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.erro".equals(action)) {
				Logger.error("receive ServiceConfig.JOB_EXT_REGISTER_WITH_NEW_ACCOUNT_ERROR_INTENT");
				JobResult jobResult = JobResult.getJobResult(intent.getExtras());
				if (jobResult != null) {
					int errorcode = (Integer) jobResult.result;
					Logger.error("err:" + errorcode);
					
					// 1016 is the "unable to contact server" dialog
					if (errorcode == 1001) {
						showDialog(1016);
					} else {
						Logger.debug("errorCode:" + errorcode);
						showErrorDialog(errorcode);
					}
				}
			} else if ("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro".equals(action)) {
				JobResult jobResult = JobResult.getJobResult(intent.getExtras());
				if (jobResult != null) {
					int errorcode = (Integer) jobResult.result;
					if (errorcode == 1001) {
						showDialog(1016);
					} else {
						Logger.debug("errorCode:" + errorcode);
						showErrorDialog(errorcode);
					}
				}
			}
		}
	};
	
	private void registerActionReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.succ");
		intentFilter.addAction("com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.erro");
		intentFilter.addAction("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro");
		// The filter also carries the package name as a category, and the same receiver is
		// registered both through ActivityUtil and on this context.
		intentFilter.addCategory(getPackageName());
		ActivityUtil.registerReceiver(this, resultReceiver, intentFilter);
		registerReceiver(resultReceiver, intentFilter);
	}

	private void unregisterActionReceiver() {
		// Exceptions from either unregister call are ignored, so onDestroy still completes if a
		// receiver is not registered.
		try {
			ActivityUtil.unregisterReceiver(this, resultReceiver);
			unregisterReceiver(resultReceiver);
		} catch (Exception e) {
		}
	}

	private void showProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.wait));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		// Exceptions from show are swallowed, so a failed show leaves the request running with no
		// visible progress.
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	private void dismissProgress() {
		// Only a dialog that is still showing is dismissed; otherwise the reference is kept as it
		// is.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime(CreateAccountPwdPageActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account_second);
		getSupportActionBar().setTitle(getString(R.string.create_an_account));
		// Account info must be loaded before initViews reads its email, and the receiver is
		// registered before any request can be sent.
		loadAccountInfo();
		initViews();
		registerActionReceiver();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Built once by the platform for showDialog(1016); other ids go to the superclass.
		case 1016:
			dialog = new AlertDialog2.AlertDialogBuilder(this)
					.setTitle(R.string.unable_contact_tm)
					.setMessage(R.string.server_unavailable_msg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterActionReceiver();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(CreateAccountPwdPageActivity.class.getName());
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(CreateAccountPwdPageActivity.class.getName());
		super.onStart();
	}
	
	/**
	 * Maps the shared strengthLevel to a longer explanation, using the "short" hint when the level
	 * is short, empty or unknown.
	 */
	public void pwdStrengthDialog(View v) {
		
		int hint_msg = R.string.pwd_remainder_short_hint;
		
		if (!TextUtils.isEmpty(strengthLevel)) {
			if (!strengthLevel.equals("short")) {
				if (strengthLevel.equals("weak")) {
					hint_msg = R.string.pwd_remainder_weak_hint;
				} else if (strengthLevel.equals("good")) {
					hint_msg = R.string.pwd_remainder_good_hint;
				} else if (strengthLevel.equals("strong")) {
					hint_msg = R.string.pwd_remainder_strong_hint;
				}
			}
		}
		
		new AlertDialog2.AlertDialogBuilder(this)
		.setMessage(hint_msg)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    }
		})
		.create().show();
		
	}
}
