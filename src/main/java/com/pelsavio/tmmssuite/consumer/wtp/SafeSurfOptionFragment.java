/*
 * Drives the safe-surf settings page: three protection-level images, a description, and rows that
 * open the safe-surf block and approved lists. Everything is gated by KEY_SAFE_SURF_ENABLED in the
 * WipeManager singleton. Unlike the parental-control page, a level tap is saved at once with no
 * password check. onActivityCreated looks up the views, binds listeners and registers the
 * fragment. onResume and onSafeSurfStatusChanged redraw the page from the stored settings.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.EventTracker;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.wtp.dao.SafeSurfApprovedListDao;
import com.pelsavio.tmmssuite.wtp.dao.SafeSurfBlockListDao;
import com.pelsavio.tmmssuite.wtp.wipe.WipeManager;

public class SafeSurfOptionFragment extends SherlockFragment {
	private static final String logTag = LogTags.makeTag(SafeSurfOptionFragment.class);

	private Context context = null;
	private SherlockFragmentActivity activity = null;

	ImageView levelImages[];
	private TextView description;

	private RelativeLayout blackListLayout = null;
	private RelativeLayout whiteListLayout = null;
	
	private TextView blackListDesc;
	private TextView whiteListDesc;
	WipeManager settings;
	
	final void openListActivity(int listType) {
		Bundle bundle = new Bundle();

		Intent intent = new Intent();
		intent.setClass(this.getActivity(), WtpBWListActivity.class);

		bundle.putInt("wtp_list_type", listType);
		// Function type 1 marks the lists as safe surf; the parental-control page passes 2.
		bundle.putInt("wtp_func_type", 1);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	private TextView[] levelLabels;

	/**
	 * Uses the same index 2 - level mapping as the parental-control page. For example, level 1
	 * highlights the middle image. A new level is saved under KEY_SAFE_SURF_LEVEL and tracked
	 * before the pending state is cleared.
	 */
	final void updateLevelSelection(boolean enabled, int level) {
		int index = 2 - level;

		for (int i = 0; i < 3; i++) {
			if (index == i && enabled) {
				if ((Integer)settings.get(WipeManager.KEY_SAFE_SURF_LEVEL) != level) {
					settings.set(WipeManager.KEY_SAFE_SURF_LEVEL, level);
					// tracker as level change
					this.trackLevelChange();
					((WtpMainActivity) activity)
							.clearPendingState();
				}

				levelImages[i]
						.setBackgroundResource(R.drawable.btn_level_control_drag);
				levelLabels[i].setTypeface(null, Typeface.BOLD);
				updateDescription(level);
			} else {
				levelImages[i]
						.setBackgroundResource(R.drawable.btn_level_control_unselected);
				levelLabels[i].setTypeface(null, Typeface.NORMAL);
			}
		}

		if (!enabled) {
			updateDescription(-1);
		}
	}

	/**
	 * Levels 0, 1 and 2 select the low, middle and high info text. Any other value, including the
	 * -1 used when disabled, leaves R.string.off.
	 */
	private void updateDescription(int level) {
		int displayRes = R.string.off;
		switch (level) {
		case 0:
			displayRes = R.string.wtp_info_low;
			break;
		case 1:
			displayRes = R.string.wtp_info_middle;
			break;
		case 2:
			displayRes = R.string.wtp_info_high;
			break;
		default:
			break;
		}
		description.setText(displayRes);
	}

	//track level changes
	private void trackLevelChange(){
		// Reads the level after updateLevelSelection has stored it, so the event reports the new
		// value: 0 is Low, 1 is Normal and 2 is High.
		if((Boolean) settings.get(WipeManager.KEY_SAFE_SURF_ENABLED)){
			Log.d(logTag, " mWtpSettings.getWtpLevel(): " +
					 settings.get(WipeManager.KEY_SAFE_SURF_LEVEL));
			
			String eventName = null;
			
			// Send an event as level change
			switch ((Integer)settings.get(WipeManager.KEY_SAFE_SURF_LEVEL)) {
			case 0: //low
				eventName = "ProtectionLevel_ChangedTo_Low";
				break;
			case 1: //normal
				eventName = "ProtectionLevel_ChangedTo_Normal";
				break;
			case 2: //high
				eventName = "ProtectionLevel_ChangedTo_High";
				break;
			}

			EventTracker.sendEvent(context, EventTracker.CATEGORY_WTP, this.getActivity().getClass().getSimpleName(),
					eventName, 1);
		}
	}
	
	protected void initViews() {
		// Images are ordered low, middle, high. The labels below are set in reverse (level_2,
		// level_1, level_0), so slot i describes level 2 - i.
		levelImages = new ImageView[3];
		levelImages[0] = (ImageView)activity.findViewById(R.id.safe_surf_image_low);
		levelImages[1] = (ImageView)activity.findViewById(R.id.safe_surf_image_middle);
		levelImages[2] = (ImageView)activity.findViewById(R.id.safe_surf_image_high);
		
		levelLabels = new TextView[3];
		levelLabels[0] = (TextView) activity.findViewById(R.id.safe_surf_level_0);
		levelLabels[0].setText(R.string.level_2);
		levelLabels[1] = (TextView) activity.findViewById(R.id.safe_surf_level_1);
		levelLabels[1].setText(R.string.level_1);
		levelLabels[2] = (TextView) activity.findViewById(R.id.safe_surf_level_2);
		levelLabels[2].setText(R.string.level_0);

		blackListLayout = (RelativeLayout)activity.findViewById(R.id.rl_safe_surf_black_list);
		whiteListLayout = (RelativeLayout)activity.findViewById(R.id.rl_safe_surf_white_list);

		description = (TextView)activity.findViewById(R.id.safe_surf_description);
		
		blackListDesc = (TextView)activity.findViewById(R.id.safe_surf_black_list_desc);
		whiteListDesc = (TextView)activity.findViewById(R.id.safe_surf_white_list_desc);
	}
	
	/**
	 * Taps are ignored while safe surf is off. The low image passes level 2, middle passes 1 and
	 * high passes 0 straight to updateLevelSelection, which saves the level and redraws at once.
	 */
	public void bindListeners() {
		for (int i = 0; i < 3; i++) {
			levelImages[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!(Boolean) settings.get(WipeManager.KEY_SAFE_SURF_ENABLED)) {
						return;
					}
					
					if (v.getId() == R.id.safe_surf_image_low) {
						updateLevelSelection((Boolean) settings.get(WipeManager.KEY_SAFE_SURF_ENABLED), 2);
					} else if (v.getId() == R.id.safe_surf_image_middle) {
						updateLevelSelection((Boolean) settings.get(WipeManager.KEY_SAFE_SURF_ENABLED), 1);
					} else if (v.getId() == R.id.safe_surf_image_high) {
						updateLevelSelection((Boolean) settings.get(WipeManager.KEY_SAFE_SURF_ENABLED), 0);
					}
				}
			});
		}

		// Listener for black list option
		blackListLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				// List rows open only while safe surf is enabled.
				if (!(Boolean) settings.get(WipeManager.KEY_SAFE_SURF_ENABLED)) {
					return;
				} else {
					openListActivity(WtpBWListActivity.BLOCK_LIST);
				}
			}
		});

		whiteListLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(Boolean) settings.get(WipeManager.KEY_SAFE_SURF_ENABLED)) {
					return;
				} else {
					openListActivity(WtpBWListActivity.APPROVED_LIST);
				}
			}
		});
	}

	public void onSafeSurfStatusChanged() {
		// settings is null until onActivityCreated assigns it, so an early call only logs and
		// returns.
		if (settings == null) {
			Log.e(logTag, "OnSafeSurfStatusChanged, mWtpSettings is null");
			return;
		}
		// Redraws the level row from the stored flag and level, so a change made elsewhere shows
		// here.
		updateLevelSelection((Boolean) settings.get(WipeManager.KEY_SAFE_SURF_ENABLED), 
				(Integer)settings.get(WipeManager.KEY_SAFE_SURF_LEVEL));
		((WtpMainActivity) activity).clearPendingState();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(logTag, "onActivityCreated");
		activity = getSherlockActivity();
		// The application context is what the DAOs and the event tracker receive.
		context = activity.getApplicationContext();
		settings = WipeManager.getInstance();
		
		initViews();
		bindListeners();
		
		// Key 0 in the shared map identifies this safe-surf fragment.
		WtpSettingFragment.fragments.put( 0, this );
		
		return;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps its fields across activity recreation.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(logTag, "onCreateView");
		
		return inflater.inflate(R.layout.wtp_safe_surf_fragment, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Redraws from stored settings first, then reloads both list counts from their DAOs.
		updateLevelSelection((Boolean) settings.get(WipeManager.KEY_SAFE_SURF_ENABLED), 
				(Integer)settings.get(WipeManager.KEY_SAFE_SURF_LEVEL));

		SafeSurfBlockListDao safeSurfBLdao = new SafeSurfBlockListDao(context);
		SafeSurfApprovedListDao safeSurfWLdao = new SafeSurfApprovedListDao(context);

		int blCount = safeSurfBLdao.getCount();
		int wlCount = safeSurfWLdao.getCount();
		
		blackListDesc.setText(String.format(getString(R.string.wtp_block_list_count), blCount));
		whiteListDesc.setText(String.format(getString(R.string.wtp_approved_list_count), wlCount));
	}
}
