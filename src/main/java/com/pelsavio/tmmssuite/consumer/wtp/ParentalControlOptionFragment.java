/*
 * Drives the parental-control settings page. It shows either the options or a not-logged-in panel,
 * and lets the user toggle parental control, pick one of three protection levels and open the
 * block and approved lists. A switcher mirrors the uninstall-protection device-admin state. The
 * state lives in the WipeManager singleton under KEY_PC_ENABLED and KEY_PC_LEVEL. Enablement and
 * level changes go through PasswordCheckActivity: launchPasswordCheck starts it with a request
 * code, and onActivityResult applies the change only when it returns result code 100.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.EventTracker;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.wtp.dao.ApprovedListDao;
import com.pelsavio.tmmssuite.wtp.dao.BlockListDao;
import com.pelsavio.tmmssuite.wtp.wipe.WipeManager;

public class ParentalControlOptionFragment extends SherlockFragment {
	private static final String logTag = LogTags
			.makeTag(ParentalControlOptionFragment.class);

	Context context = null;
	private SherlockFragmentActivity activity = null;
	private FrameLayout optionsLayout = null;
	private LinearLayout unloginLayout = null;
	private RelativeLayout setupAccountLayout;
	ImageView[] levelImages;
	private TextView[] levelLabels;
	private RelativeLayout blackListLayout = null;
	private RelativeLayout whiteListLayout = null;
	private TextView blackListDesc;
	private TextView whiteListDesc;
	private TextView description;
	Switcher switcher = null;
	/**
	 * Set true after any accepted password result. onPcStatusChanged reads it and clears it to
	 * choose between applying a toggle and asking for the password.
	 */
	boolean resultReceived = false;

	/**
	 * Last known device-admin state, which syncUninstallProtection compares against the live
	 * state.
	 */
	boolean uninstallProtectionOn = false;
	WipeManager settings;
	/**
	 * Level chosen by a tap and held until the password check for request code 2 returns. -1 means
	 * no level has been chosen yet.
	 */
	int pendingLevel = -1;
	/**
	 * Bound to the looper of the thread that constructs the fragment, which is where the delayed
	 * sync in onResume runs.
	 */
	Handler handler = new Handler();

	// function for start activity
	final void openListActivity(int listType) {
		Bundle bundle = new Bundle();

		Intent intent = new Intent();
		intent.setClass(this.getActivity(), WtpBWListActivity.class);

		bundle.putInt("wtp_list_type", listType);
		// Function type 2 marks the lists as parental control; SafeSurfOptionFragment passes 1.
		bundle.putInt("wtp_func_type", 2);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * If a password result has already arrived, this applies the toggle and clears the flag so
	 * that the next call asks again. Otherwise it starts the password check with request code 1,
	 * whose result onActivityResult handles.
	 */
	public void onPcStatusChanged() {
		if (settings == null) {
			Log.e(logTag, "onPcStatusChanged, mPcSettings is null");
			return;
		}

		if (resultReceived) {
			resultReceived = false;
			String onOffStatus = "";

			// The toggle reads the stored flag, writes its opposite, and then locks or unlocks the
			// controls to match.
			if ((Boolean)settings.get(WipeManager.KEY_PC_ENABLED)) {
				settings.set(WipeManager.KEY_PC_ENABLED, false);
				disableControls();
				onOffStatus = "ParentalControls_ChangedTo_Disabled";
			} else {
				settings.set(WipeManager.KEY_PC_ENABLED, true);
				enableControls();
				onOffStatus = "ParentalControls_ChangedTo_Enabled";
			}

			EventTracker.sendEvent(this.getActivity().getApplicationContext(),
					EventTracker.CATEGORY_WTP, this.getActivity()
							.getClass().getSimpleName(), onOffStatus, 1);

			// Redraws the level row from the stored values, so turning control off also clears the
			// highlight.
			updateLevelSelection((Boolean)settings.get(WipeManager.KEY_PC_ENABLED),
					(Integer)settings.get(WipeManager.KEY_PC_LEVEL));
			((WtpMainActivity) activity).clearPendingState();
		} else {
			launchPasswordCheck(1);
		}
	}

	public void bindListeners() {
		// Level taps are ignored while parental control is off. A tap records the level for its
		// image (low 2, middle 1, high 0) and asks for the password with request code 2. The level
		// is stored only after onActivityResult sees the password accepted.
		for (int i = 0; i < 3; i++) {
			levelImages[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!(Boolean)settings.get(WipeManager.KEY_PC_ENABLED)) {
						return;
					} else {
						if (v.getId() == R.id.pc_image_low) {
							pendingLevel = 2;
							launchPasswordCheck(2);
						} else if (v.getId() == R.id.pc_image_middle) {
							pendingLevel = 1;
							launchPasswordCheck(2);
						} else if (v.getId() == R.id.pc_image_high) {
							pendingLevel = 0;
							launchPasswordCheck(2);
						}
					}
				}
			});
		}

		// Listener for black list option
		blackListLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(Boolean)settings.get(WipeManager.KEY_PC_ENABLED)) {
					return;
				} else {
					openListActivity(WtpBWListActivity.BLOCK_LIST);
				}
			}
		});

		whiteListLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(Boolean)settings.get(WipeManager.KEY_PC_ENABLED)) {
					return;
				} else {
					openListActivity(WtpBWListActivity.APPROVED_LIST);
				}
			}
		});
		
		setupAccountLayout.setOnClickListener(new SetupAccountClickListener(this));
	}

	protected void initViews() {
		// All views are looked up on the activity, so the fragment layout must already be
		// attached. onActivityCreated guarantees this, and it runs this method before
		// bindListeners attaches listeners to these views.
		optionsLayout = (FrameLayout) activity.findViewById(R.id.pc_options);

		unloginLayout = (LinearLayout) activity.findViewById(R.id.pc_unlogin);

		// Images are ordered low, middle, high. updateLevelSelection uses index 2 - level, so
		// level 2 highlights the low image.
		levelImages = new ImageView[3];
		levelImages[0] = (ImageView) activity.findViewById(R.id.pc_image_low);
		levelImages[1] = (ImageView) activity.findViewById(R.id.pc_image_middle);
		levelImages[2] = (ImageView) activity.findViewById(R.id.pc_image_high);

		// Label texts run in reverse, so slot 0 shows pc_level_2 and matches the level drawn on
		// image 0.
		levelLabels = new TextView[3];
		levelLabels[0] = (TextView) activity.findViewById(R.id.pc_level_0);
		levelLabels[0].setText(R.string.pc_level_2);
		levelLabels[1] = (TextView) activity.findViewById(R.id.pc_level_1);
		levelLabels[1].setText(R.string.pc_level_1);
		levelLabels[2] = (TextView) activity.findViewById(R.id.pc_level_2);
		levelLabels[2].setText(R.string.pc_level_0);

		blackListLayout = (RelativeLayout) activity
				.findViewById(R.id.rl_pc_black_list);

		whiteListLayout = (RelativeLayout) activity
				.findViewById(R.id.rl_pc_white_list);

		description = (TextView) activity.findViewById(R.id.pc_description);
		description.setOnClickListener(new DescriptionClickListener(this));

		switcher = (Switcher) activity.findViewById(R.id.up_switcher);
		switcher.setOnSwitchListener(new UninstallProtectionSwitchListener(this));
		// The switcher is enabled only while the app holds device-admin rights.
		refreshSwitcher();
		
		setupAccountLayout = (RelativeLayout) activity.findViewById(R.id.ly_setup_account);
		
		// Login state decides which of the options and unlogin layouts is visible. onResume
		// repeats this check so the page follows a login made while the fragment was paused.
		if(NetworkJobManager.getInstance(context).isLogin()){
			optionsLayout.setVisibility(View.VISIBLE);
			unloginLayout.setVisibility(View.GONE);
		}else{
			optionsLayout.setVisibility(View.GONE);
			unloginLayout.setVisibility(View.VISIBLE);
		}
		
		blackListDesc = (TextView)activity.findViewById(R.id.pc_black_list_desc);
		whiteListDesc = (TextView)activity.findViewById(R.id.pc_white_list_desc);
	}
	
	final void refreshSwitcher() {
		switcher.setEnable(DeviceAdminHelper.isAdminActive(context));
	}

	/**
	 * Compares the remembered flag with the live device-admin state. If rights were gained since
	 * the last check, the flag turns on and dialog 110 is shown. If rights were lost, the flag
	 * turns off without a dialog. The switcher is refreshed either way.
	 */
	final void syncUninstallProtection() {
		if (!uninstallProtectionOn) {
			if (DeviceAdminHelper.isAdminActive(context)) {
				uninstallProtectionOn = true;
				activity.showDialog(110);
			}
		} else {
			if (!DeviceAdminHelper.isAdminActive(context)) {
				uninstallProtectionOn = false;
			}
		}

		refreshSwitcher();
	}

	/**
	 * Masks the options with an overlay and stops the list rows and the switcher from responding.
	 * Level images stay clickable, but their listener returns early while control is disabled.
	 */
	private void disableControls() {
		optionsLayout.setForeground(getResources().getDrawable(R.drawable.img_disable_mask));
		blackListLayout.setClickable(false);
		whiteListLayout.setClickable(false);
		switcher.setCanChange(false);
	}
	private void enableControls() {
		optionsLayout.setForeground(null);
		blackListLayout.setClickable(true);
		whiteListLayout.setClickable(true);
		switcher.setCanChange(true);
	}

	// activity method start

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(logTag, "onActivityCreated");
		activity = getSherlockActivity();
		context = activity;
		settings = WipeManager.getInstance();
		// Seeds the flag so the first sync only reacts to changes made after the page opened.
		uninstallProtectionOn = DeviceAdminHelper.isAdminActive(context);

		initViews();
		bindListeners();
		// Registers this instance under key 1 in WtpSettingFragment.fragments; the safe-surf
		// fragment uses key 0.
		WtpSettingFragment.fragments.put(1, this);
		return;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("onActivityResult", "check resultCode" + String.valueOf(resultCode));
		
		// Result from consumer password verification
		if (100 == resultCode) {
			// Case 1 repeats the enable toggle done by onPcStatusChanged and then refreshes the
			// status fragment's switch. Case 2 applies pendingLevel. Case 3 removes device-admin
			// rights.
			switch (requestCode) { // Password right and start processing
			case 1:
				String onOffStatus = "";

				if ((Boolean) settings.get(WipeManager.KEY_PC_ENABLED)) {
					settings.set(WipeManager.KEY_PC_ENABLED, false);
					disableControls();
					onOffStatus = "ParentalControls_ChangedTo_Disabled";
				} else {
					settings.set(WipeManager.KEY_PC_ENABLED, true);
					enableControls();
					onOffStatus = "ParentalControls_ChangedTo_Enabled";
				}

				EventTracker.sendEvent(this.getActivity().getApplicationContext(),
						EventTracker.CATEGORY_WTP, this.getActivity()
								.getClass().getSimpleName(), onOffStatus, 1);

				updateLevelSelection((Boolean) settings.get(WipeManager.KEY_PC_ENABLED),
						(Integer) settings.get(WipeManager.KEY_PC_LEVEL));
				((WtpMainActivity) activity).clearPendingState();
				
				// The status fragment is found by its layout id in the hosting activity.
				WtpStatusFragment wtpStatusFragment = (WtpStatusFragment)activity.
						getSupportFragmentManager().findFragmentById(R.id.wtp_status_fragment);
				wtpStatusFragment.updatePcSwitch();
				
				break;
			case 2:
				// updateLevelSelection saves pendingLevel only while control is enabled and only
				// if it differs from the stored level.
				updateLevelSelection( (Boolean) settings.get(WipeManager.KEY_PC_ENABLED), pendingLevel);
				break;
				
			case 3: // Turn off uninstall protection
				EventTracker.sendEvent(
						this.getActivity().getApplicationContext(),
						EventTracker.CATEGORY_WTP,
						this.getActivity().getClass().getSimpleName(),
						"ParentalControls_UninstallProtection_ChangedTo_Disabled",
						1);
				DeviceAdminHelper.removeAdmin(context);
				uninstallProtectionOn = false;
				break;
			default:
				break;
			}
			// Any accepted password result marks resultReceived, whatever the request code was.
			resultReceived = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps pendingLevel and resultReceived across activity recreation.
		setRetainInstance(true);
		Log.d(logTag, "onCreate");
		resultReceived = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(logTag, "onCreateView");
		return inflater.inflate(R.layout.wtp_pc_fragment, container, false);
	}

	// activity method end

	final void updateLevelSelection(boolean enabled, int level) {
		// Trace of the mapping: level 0 gives index 2 (the high image), level 1 gives index 1, and
		// level 2 gives index 0. Only the matching image is highlighted, and only while enabled. A
		// level that differs from the stored one is saved, the pending state is cleared, and the
		// change is tracked.
		int index = 2 - level;

		for (int i = 0; i < 3; i++) {
			if (index == i && enabled) {
				if ((Integer)settings.get(WipeManager.KEY_PC_LEVEL) != level) {
					settings.set(WipeManager.KEY_PC_LEVEL, level);
					// tracker as level change
					((WtpMainActivity) activity).clearPendingState();
					
					this.trackLevelChange();
				}
				levelImages[i].setBackgroundResource(R.drawable.btn_level_control_drag);
				levelLabels[i].setTypeface(null, Typeface.BOLD);
				updateDescription(level);
			} else {
				levelImages[i].setBackgroundResource(R.drawable.btn_level_control_unselected);
				levelLabels[i].setTypeface(null, Typeface.NORMAL);
			}
		}

		// When control is disabled no image matches, and -1 falls through to the off text.
		if (!enabled) {
			updateDescription(-1);
		}
	}

	/**
	 * Levels 0, 1 and 2 select the low, middle and high info text. Any other value, such as -1,
	 * leaves R.string.off.
	 */
	private void updateDescription(int level) {
		int displayRes = R.string.off;
		switch (level) {
		case 0:
			displayRes = R.string.pc_info_low;
			break;
		case 1:
			displayRes = R.string.pc_info_middle;
			break;
		case 2:
			displayRes = R.string.pc_info_high;
			break;
		default:
			break;
		}
		description.setText(displayRes);
	}

	final void launchPasswordCheck(int requestCode) {
		Intent intent = null;
		intent = new Intent(context, PasswordCheckActivity.class);
		Bundle mBundle = new Bundle();
		// PasswordCheckActivity receives uninstall set to 0.
		mBundle.putInt("uninstall", 0);
		intent.putExtras(mBundle);
		// Starting through the fragment sends the result back to this fragment's onActivityResult
		// with the same request code.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onResume() {
		super.onResume();

		if(NetworkJobManager.getInstance(context).isLogin()){
			optionsLayout.setVisibility(View.VISIBLE);
			unloginLayout.setVisibility(View.GONE);
			if((Boolean)settings.get(WipeManager.KEY_PC_ENABLED)){
				enableControls();
			}else{
				disableControls();
			}
		}else{
			optionsLayout.setVisibility(View.GONE);
			unloginLayout.setVisibility(View.VISIBLE);
		}
		
		updateLevelSelection((Boolean) settings.get(WipeManager.KEY_PC_ENABLED), 
				(Integer)settings.get(WipeManager.KEY_PC_LEVEL));

		// Re-check the uninstall protection state after a short delay
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				syncUninstallProtection();
			}
		}, 500);
		
		// Both counts are read fresh on every resume and inserted into their count format strings.
		BlockListDao blockListDao = new BlockListDao(context);
		ApprovedListDao approvedListDao = new ApprovedListDao(context);
		
		int count1 = blockListDao.getCount();
		int count2 = approvedListDao.getCount();
		
		blackListDesc.setText(String.format(getString(R.string.wtp_block_list_count), count1));
		whiteListDesc.setText(String.format(getString(R.string.wtp_approved_list_count), count2));
		
	}

	// track level changes
	private void trackLevelChange() {
		// This runs after the new level has been stored, so the event names the new value: 0 is
		// Teen, 1 is Pre-teen and 2 is Child. Nothing is sent while control is disabled.
		if((Boolean) settings.get(WipeManager.KEY_PC_ENABLED)){
			String eventName = null;
			switch ((Integer)settings.get(WipeManager.KEY_PC_LEVEL)) {
				case 0: // teen
					eventName = "ProtectionLevel_ChangedTo_Teen";
					break;
				case 1: // pre-teen
					eventName = "ProtectionLevel_ChangedTo_Pre-teen";
					break;
				case 2: // child
					eventName = "ProtectionLevel_ChangedTo_Child";
					break;
			}
			
			EventTracker.sendEvent(context, EventTracker.CATEGORY_WTP, this.getActivity()
					.getClass().getSimpleName(), eventName, 1);
		}
	}
}
