/*
 * Shows a grid of launchable apps that the user can mark for locking, and records each marked
 * package as a key in a private SharedPreferences file while passing lock changes to the
 * AppLockMonitor singleton. onCreate starts a background thread that fills appList and registers a
 * receiver for package installs and removals; both add entries under a lock on appList and post to
 * uiHandler, which refreshes the grid on the main thread. Each entry is a map holding an icon,
 * label, package name and an "app_check_state" of 1 (locked) or 2 (unlocked). onStart wires the
 * enable switch, sort button and grid, and onResume reconciles the switch with login and
 * permission state. lockedCount tracks state-1 entries, and the list is re-sorted after changes
 * according to sortMode, which is saved to AppPrefs.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.billingsecurity.common.CommonUtils;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APPLockPageFragment  extends Fragment  {

	private RelativeLayout positionTipBar = null;
	private TextView alertMsg = null;
	private GridView appGrid = null;
	private View overlayView = null;
	private TextView unlockCountView = null;
	private TextView lockedCountView = null;
	private Switcher enableSwitcher = null;
	private ImageView sortLockButton = null;
	private RelativeLayout switcherLayout = null;
	private LinearLayout permTipBar = null;
	private ImageView tipCloseButton = null;
	private TextView expireDaysView = null;
	private ImageView arrowUpView = null;
	
	/**
	 * Private prefs file where the presence of a package name key marks that app as locked; the
	 * stored value is always 0 and only key presence is read.
	 */
	private SharedPreferences lockPrefs = null;
	
	/**
	 * Shared by the loader thread, the package receiver and the UI thread; every read or change of
	 * the list in this class happens inside synchronized(appList).
	 */
	private List<Map<String, Object>> appList = null;
	private AppLockAdapter adapter = null;
	
	private BroadcastReceiver packageReceiver = null;
	
	/**
	 * Number of entries in state 1; toggleLock registers the monitor when it goes from 0 to 1 and
	 * unregisters the listener when it drops back to 0.
	 */
	private int lockedCount = 0;
	private int sortMode = 1; // 1 : sort by name, 0: sort by lock state
	private int screenWidth = 0;
	/**
	 * A quarter and a sixth of the screen width, e.g. 1080 px gives 270 and 180; getView applies
	 * them only on narrow portrait-only screens.
	 */
	private int itemWidth = 0;
	private int iconWidth = 0;
	/**
	 * Filled from CommonUtils in loadAppList; isLaunchableApp excludes this package from the grid.
	 */
	private String ownPackageName = null;
	
	/**
	 * Set when the permission tip bar is shown, so onDestroy can clear the first-enter flag and
	 * the tip is not shown again.
	 */
	private boolean tipShown = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so the loader thread and the receiver
		// registration run once per instance rather than once per rotation.
		setRetainInstance(true);
		loadAppList();
		registerPackageReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.parental_controls_app_lock_fragment, container, false);
		
		// Get tip bar
		switcherLayout = (RelativeLayout)view.findViewById(R.id.layout_switcher);
		permTipBar = (LinearLayout)view.findViewById(R.id.perm_tip_bar);
		tipCloseButton = (ImageView)view.findViewById(R.id.tip_close);
		expireDaysView = (TextView)view.findViewById(R.id.tv_expire_in_days);
		arrowUpView = (ImageView)view.findViewById(R.id.img_arrow_up);
		
		view.findViewById(R.id.tv_desc).setVisibility(View.GONE);
		view.findViewById(R.id.img_arrow_down).setVisibility(View.GONE);
		
		// Only registers a one-shot layout listener; the width adjustment happens after the first
		// layout pass.
		adjustAppCountLayout();
		
		return view;
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		Activity activity = getActivity();
		
		// Get permission bar and alert message
		positionTipBar = (RelativeLayout)activity.findViewById(R.id.perm_alert_bar);
		alertMsg = (TextView)activity.findViewById(R.id.alert_msg);
		alertMsg.setText(R.string.permissions_app_lock_alert_msg);
		
		positionTipBar.setVisibility(View.GONE);
		positionTipBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AllowPermissionsActivity.class);
				intent.putExtra("is_source", "from_parental_control");
				startActivity(intent);
			}
		});
		((ImageView)activity.findViewById(R.id.alert_tip)).setImageResource(R.drawable.icon_status_attention_medium);

		sortLockButton = (ImageView)activity.findViewById(R.id.img_sort_lock);
		
		// Get feature enable switcher
		enableSwitcher = (Switcher)activity.findViewById(R.id.switcher_enable);
		
		// Get count label
		unlockCountView = (TextView)activity.findViewById(R.id.tv_app_unlock_count);
		lockedCountView = (TextView)activity.findViewById(R.id.tv_app_locked_count);

		adapter = new AppLockAdapter();
		
		// Get apps grid view
		appGrid = (GridView)activity.findViewById(R.id.gv_apps);
		appGrid.setAdapter(adapter);
		// Item clicks only refresh the counters; locking is toggled by listeners that getView sets
		// on each item's child views.
		appGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				refreshCounts();
			}

		});


		// Get overlay layout
		overlayView = activity.findViewById(R.id.layout_overlay);
		// The semi-transparent overlay covers the grid while the feature is off, and its empty
		// click listener consumes taps so they never reach the grid beneath.
		overlayView.setAlpha((float)0.7);
		overlayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {}

		});
		
		sortLockButton.setScaleType(ScaleType.CENTER_INSIDE);
		sortLockButton.setOnClickListener(new OnClickListener() {

			@Override
			synchronized public void onClick(View v) {
				// Flips between name order (1) and lock-state order (0), swaps the button icon,
				// re-sorts in place and redraws the grid.
				if (sortMode == 0) {
					sortMode = 1;
					sortLockButton.setImageResource(R.drawable.btn_sort_lock);
					sortByName();
				} else {
					sortMode = 0;
					sortLockButton.setImageResource(R.drawable.btn_sort_lock_active);
					sortByLockState();
				}
				adapter.notifyDataSetChanged();
				
			}
			
		});

		// Restores the icon for the sortMode that loadAppList read from AppPrefs.
		if (sortMode == 1) {
			sortLockButton.setImageResource(R.drawable.btn_sort_lock);
		} else {
			sortLockButton.setImageResource(R.drawable.btn_sort_lock_active);
		}
				
		// App check feature enable switcher
		enableSwitcher.setOnToggleListener(new Switcher.OnToggleListener() {
			@Override
			public void onToggle(View v, boolean on) {
				
				// The new state is saved before any checks, so turning the switch on without login
				// or permissions still stores true; onResume later narrows it back to false.
				AppPrefs.setAppLockSwitchEnableState(on);
				if (on) {
					permTipBar.setVisibility(View.GONE);
					// The permission rule used throughout this class: usage access plus either
					// overlay permission or a tablet device.
					if (PermissionUtil.hasUsageAccess(getActivity()) && (PermissionUtil.canDrawOverlays(getActivity())
							|| ActivityUtil.isTabletDevice())) {
						// Without login, control passes to the activity's login check and returns
						// before the monitor is registered or the grid is enabled.
						if (!NetworkJobManager.getInstance(getActivity()).isLogin()) {
							((ParentalControlsActivity)getActivity()).checkSsoLogin();
							return;
						// Show hint window
						} else if (!AppPrefs.isAppLockFirstStart()) {
							AppPrefs.setAppLockFirstStart(true);
							openLockHint();
						}
					} else {
						// Permissions are missing, so the permission screen opens, but execution
						// still continues below and enables the grid.
						Intent intent = new Intent(getActivity(), AllowPermissionsActivity.class);
						intent.putExtra("is_source", "from_parental_control");
						startActivity(intent);
					}

					// The monitor is registered only when some package already has a lock key.
					if (lockPrefs.getAll().size() != 0) {
						AppLockMonitor.getInstance().register(MainService.getBillingHelper());
					}
					updateListState(true);
					// Locks the Settings app automatically if it has no key yet; see
					// lockSettingsApp.
					lockSettingsApp();
				} else {
					// Stop monitoring and reset lock states
					AppLockMonitor.getInstance().unregisterListener();
					AppLockMonitor.getInstance().resetAllStates();
					updateListState(false);
				}
			}
		});
		
		tipCloseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				permTipBar.setVisibility(View.GONE);
				// Closing the tip clears the first-enter flag for good, unlike onDestroy, which
				// clears it only if the tip was shown.
				AppPrefs.setAppLockFirstEnter(false);
			}
		});
		

		updateAlertBar();
	}
	

	
	@Override
	public void onResume() {
		
		// A logged-out user always sees the feature off, both in the saved preference and in the
		// switch.
		if (!NetworkJobManager.getInstance(getActivity()).isLogin()) {
			AppPrefs.setAppLockSwitchEnableState(false);
			enableSwitcher.setChecked(false);
		}
		
		// The saved switch state narrowed by current permissions; e.g. saved true but usage access
		// revoked gives false, so the switch unchecks and the overlay covers the grid, while the
		// saved preference itself is left unchanged.
		Boolean hasPerm = AppPrefs.isAppLockSwitchEnableState();
		if (hasPerm && (!PermissionUtil.hasUsageAccess(getActivity()) || (!PermissionUtil.canDrawOverlays(getActivity())
				&& !ActivityUtil.isTabletDevice()))) {
			hasPerm = false;
		}
		// The hint opens here only when the page is visible; setUserVisibleHint covers the case
		// where the page becomes visible later.
		if (hasPerm && getUserVisibleHint() && (!AppPrefs.isAppLockFirstStart())) {
			AppPrefs.setAppLockFirstStart(true);
			openLockHint();
		}
		enableSwitcher.setChecked(hasPerm);

		// Refresh list UI
		updateListState(hasPerm);
		
		// Update permission alert bar
		updateAlertBar();
		
		// Show permission tip if permission has been set but feature has not been enabled
		boolean firstEnter = ((PermissionUtil.hasUsageAccess(getActivity()) && (PermissionUtil.canDrawOverlays(getActivity())
				|| ActivityUtil.isTabletDevice())));
		// The tip appears only when permissions are granted, the user is logged in, the
		// first-enter flag is still set and the feature is off.
		if (firstEnter && NetworkJobManager.getInstance(getActivity()).isLogin()
				&& AppPrefs.isAppLockFirstEnter() && !enableSwitcher.isChecked()) {
			permTipBar.setVisibility(View.VISIBLE);
			positionPermTipBar();
			tipShown = true;
		} else {
			permTipBar.setVisibility(View.GONE);
		}
		
		adapter.notifyDataSetChanged();
		refreshCounts();
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Once the tip has been seen, it is not shown on later visits.
		if (tipShown) {
			AppPrefs.setAppLockFirstEnter(false);
		}
		
		// sortMode is persisted here and in onSaveInstanceState so loadAppList restores it next
		// time.
		AppPrefs.setAppLockSortType(sortMode);
		unregisterPackageReceiver();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outSate) {
		super.onSaveInstanceState(outSate);
		AppPrefs.setAppLockSortType(sortMode);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can be called before onStart, while enableSwitcher is still null, which the null
		// check guards against.
		if (isVisibleToUser && (!AppPrefs.isAppLockFirstStart())
				&& enableSwitcher != null && enableSwitcher.isChecked()) {
			if (PermissionUtil.hasUsageAccess(getActivity()) && (PermissionUtil.canDrawOverlays(getActivity())
					|| ActivityUtil.isTabletDevice())) {
				openLockHint();
				AppPrefs.setAppLockFirstStart(true);
			}
		}
	}
	
	private void loadAppList() {

		// sortMode is read before any entries are added, so addApp sorts them in the saved order
		// from the start.
		sortMode = AppPrefs.getAppLockSortType();
		lockPrefs = getActivity().getSharedPreferences("SHAREDPREFS_APP_LOCKED",
				android.content.Context.MODE_PRIVATE);
		this.screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		this.itemWidth = this.screenWidth / 4;
		this.iconWidth = this.screenWidth / 6;
		// A retained instance keeps its existing list rather than replacing it.
		if (appList == null) {
			appList = new ArrayList<Map<String, Object>>();
		}
		lockedCount = 0;
		this.ownPackageName = CommonUtils.getAppIdentifier(getActivity());
		// Package queries and icon and label loading run off the main thread; each accepted app is
		// added to appList, then a message tells uiHandler to redraw.
		new Thread(new Runnable() {

			@Override
			public void run() {
				PackageManager pm = PackageUtils.getPackageManager();
				PackageInfo pkgInfo = null;
				List<String> packageList = PackageUtils.getLaunchablePackageNames(getActivity(), 
						true);
				// The hard-coded package is appended to the launchable list, but it must still
				// pass isLaunchableApp, so it is dropped if it equals ownPackageName or has no
				// launcher activity.
				packageList.add("com.pelsavio.tmmspersonal.tm");
				for (String packageName : packageList) {
					try {
						// A package that cannot be resolved is logged and skipped rather than
						// ending the loop.
						pkgInfo = pm.getPackageInfo(packageName, 512);
					} catch (Exception e) {
						e.printStackTrace();
						pkgInfo = null;
					}
					if ((pkgInfo != null) && (pkgInfo.applicationInfo != null)) {
						if (isLaunchableApp(pkgInfo.applicationInfo)) {
							Map<String, Object> app = new HashMap<String, Object>();
							app.put("icon", pkgInfo.applicationInfo.loadIcon(pm));
							app.put("app_name",
									pkgInfo.applicationInfo.loadLabel(pm).toString());
							app.put("package_name", pkgInfo.applicationInfo.packageName);
							// A key in lockPrefs means locked (state 1); any other package starts
							// unlocked (state 2).
							if (lockPrefs.contains(pkgInfo.applicationInfo.packageName)) {
								app.put("app_check_state", 1);
	
							} else {
								app.put("app_check_state", 2);					
							}
	
							addApp(app);
							// uiHandler ignores the message code and payload; any message triggers
							// a full redraw and a counter refresh.
							uiHandler.obtainMessage(0, app).sendToTarget();
						}
					}
				}
			}
		}).start();
	}
	
	private boolean isLaunchableApp(ApplicationInfo info) {
		
		boolean launchable = false;
		// Returns true only for non-null info with a non-empty package that is not this app's own,
		// while the fragment is attached and the package has at least one launcher activity; once
		// getActivity() returns null, the loader skips every remaining app.
		if ((info != null) && !TextUtils.isEmpty(info.packageName) && (getActivity() != null)
				&& !info.packageName.equals(ownPackageName)) {
			List<ResolveInfo> infoList = ActivityUtil.queryLauncherActivities(getActivity(), info.packageName);
			if ((infoList != null) && (infoList.size() != 0)) {
				launchable = true;
			}
		}
		
		return launchable;
	}
	
	private void addApp(Map<String, Object> app) {		
		synchronized (appList) {
			appList.add(app);
		}
		// The counter is raised only for locked entries, which keeps lockedCount equal to the
		// number of state-1 entries.
		if ((Integer)app.get("app_check_state") == 1) {
			lockedCount += 1;
		}
		// The whole list is re-sorted on each insert, so the grid stays ordered while entries
		// arrive one by one.
		if (sortMode == 1) {
			sortByName();
		} else {
			sortByLockState();
		}
	}
	
	private void removeApp(String packageName) {
		
		if (!TextUtils.isEmpty(packageName)) {
			synchronized (appList) {
				for (Map<String, Object> app : appList ) {
					// Only the first entry with a matching package is removed.
					if (app.get("package_name").equals(packageName)) {
						if ((Integer)app.get("app_check_state") == 1) {
							lockedCount -= 1;
						}
						appList.remove(app);
						// Leaving the loop right after the removal avoids continuing to iterate a
						// list that was just modified, which would throw
						// ConcurrentModificationException.
						break;
					}
				}
			}
			if (sortMode == 1) {
				sortByName();
			} else {
				sortByLockState();
			}
		}
	}

	private void refreshCounts() {
		synchronized (appList) {
			// The first counter shows the total number of listed apps; e.g. 40 apps with 3 locked
			// display "40" and "3".
			int unlockedCount = appList.size();
			unlockCountView.setText(String.valueOf(unlockedCount));
			lockedCountView.setText(String.valueOf(lockedCount));
		}
	}
	
	/**
	 * A Handler created with no arguments binds to the Looper of the thread that constructs the
	 * fragment, so messages posted from the loader thread and the receiver are handled there.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		synchronized public void handleMessage(Message msg) {
			// Returns early once the fragment is no longer added or is detached, so the adapter
			// and count views are not touched after teardown.
			if ((APPLockPageFragment.this.isAdded() == false)
					|| (APPLockPageFragment.this.isDetached() == true)) {
				return;
			}
			
			APPLockPageFragment.this.adapter.notifyDataSetChanged();
			APPLockPageFragment.this.refreshCounts();
		}
	};

	private void updateListState(Boolean checked) {
		// Enabled restores the sort icon for the current mode and hides the overlay; disabled
		// shows a disabled icon and covers the grid with the overlay.
		if (checked) {
			sortLockButton.setEnabled(true);
			if (sortMode == 1) {
				sortLockButton.setImageResource(R.drawable.btn_sort_lock);
			} else {
				sortLockButton.setImageResource(R.drawable.btn_sort_lock_active);
			}
			appGrid.setEnabled(true);
			overlayView.setVisibility(View.GONE);
		} else {
			sortLockButton.setEnabled(false);
			sortLockButton.setImageResource(R.drawable.btn_sort_lock_disabled);
			appGrid.setEnabled(false);
			overlayView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Caches an item's child views on the recycled row through setTag, so findViewById runs only
	 * when a row is first inflated.
	 */
	private final class ViewHolder {
		public ViewGroup layoutItem;
		public ImageView appIcon;	    	
		public ImageView lockMark;
		public TextView appName;
	}

	private class AppLockAdapter extends BaseAdapter {   

		@Override
		public int getCount() {
			int size = 0;
			// Returns 0 while appList is still null.
			if (appList != null) {
				synchronized (appList) {
					size = appList.size();
				}
			}
            return size;
        }

		@Override
		public Object getItem(int position) {
			Object objRet = null;
			synchronized (appList) {
				objRet = appList.get(position);
			}
            return objRet;
        }

		@Override
		public long getItemId(int position) {
            return position;
        }
 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Map<String, Object> app = null;
			synchronized (appList) {
                app = appList.get(position);
			}

			ViewHolder holder;
			// A null convertView means a new row must be inflated; otherwise the holder is reused
			// from the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.parental_controls_app_lock_item, null);
				holder.layoutItem = (ViewGroup)convertView.findViewById(R.id.layout_item);
				holder.appIcon = (ImageView)convertView.findViewById(R.id.iv_app_icon);
				holder.lockMark = (ImageView)convertView.findViewById(R.id.iv_locked_mark);
				holder.appName = (TextView)convertView.findViewById(R.id.tv_app_name);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.appIcon.setImageDrawable((Drawable)app.get("icon"));
			holder.appName.setText((String)app.get("app_name"));
			// State 2 shows an empty lock box; any other state shows the selected box.
			if ((Integer)app.get("app_check_state") == 2) {
				holder.lockMark.setImageResource(R.drawable.btn_check_lock_box);
			} else {
				holder.lockMark.setImageResource(R.drawable.btn_check_lock_box_selected);
			}
			// Only on portrait-only configurations narrower than 640dp are the item and icon
			// widths forced, e.g. 720 px gives items of 180 px and icons of 120 px.
			if (getActivity().getResources().getBoolean(R.bool.portrait_only)
					&& screenWidth < ActivityUtil.dpToPx(getActivity(), 640.0F)) {
				ViewGroup.LayoutParams params = holder.layoutItem.getLayoutParams();
				params.width = itemWidth;
				holder.layoutItem.setLayoutParams(params);
				ViewGroup.LayoutParams params2 = holder.appIcon.getLayoutParams();
				params2.width = iconWidth;
				holder.appIcon.setLayoutParams(params2);
			}
			
			// The listeners are recreated on every bind, so the captured position always matches
			// the row's current place after recycling or sorting.
			holder.appIcon.setOnClickListener(new OnClickListener() {

				@Override
				synchronized public void onClick(View v) {
					toggleLock(position);
				}
			});
            holder.lockMark.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleLock(position);
				}
            });
            holder.appName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleLock(position);
				}
            });
			return convertView;
		}
		
		private void toggleLock(int position) {
			
			Map<String, Object> app = null;
			// Lock states cannot change while the feature is switched off.
			if (!enableSwitcher.isChecked()) {
				return;
			}
			synchronized (appList) {
				app = appList.get(position);
			}
			String packageName = (String)app.get("package_name");
			// Locking: the monitor is registered on the change from 0 to 1 locked apps, the
			// hard-coded package is stored in prefs but not handed to the monitor, and the key is
			// written with value 0.
			if ((Integer)app.get("app_check_state") == 2) {
				if ((lockedCount == 0) && enableSwitcher.isChecked()) {
					AppLockMonitor.getInstance().register(MainService.getBillingHelper());
				}
				lockedCount += 1;
				app.put("app_check_state", 1);
				if (!packageName.equals("com.pelsavio.tmmspersonal.tm")) {
					AppLockMonitor.getInstance().addAppState(app);
				}
				lockPrefs.edit().putInt(packageName, 0).apply();
			} else {
				// Show warning if lock state of settings app will be unset when features on
				if (packageName.equals("com.android.settings")) {
					new AlertDialog2.AlertDialogBuilder(getActivity())
					.setMessage(R.string.app_lock_uncheck_setting_warning)
					.setPositiveButton(R.string.scanning_back_dialog_yes, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Looks up the Settings entry by package name instead of the captured
							// position; its state is reset only if the switch is still on, but the
							// counter, monitor and prefs are updated in either case.
							lockedCount -= 1;
							if (lockedCount == 0) {
								AppLockMonitor.getInstance().unregisterListener();
							}
							if (enableSwitcher.isChecked()) {
								synchronized (appList) {
									for (Map<String, Object> app : appList) {
										if (app.get("package_name").equals("com.android.settings")) {
											app.put("app_check_state", 2);
											break;
										}
									}
								}
							}
							AppLockMonitor.getInstance().removeAppState("com.android.settings");
							lockPrefs.edit().remove("com.android.settings").apply();
							
							if (sortMode == 0) {
								sortByLockState();
							}
							adapter.notifyDataSetChanged();
							refreshCounts();
						}
					})
					.setNegativeButton(R.string.scanning_back_dialog_no, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining leaves Settings locked and changes nothing.
							return;
						}
					})				
					.create().show();
					return;
				}
				// A plain unlock lowers the count, unregisters the listener when no locked apps
				// remain, and removes the app from the monitor and from lockPrefs.
				lockedCount -= 1;
				if (lockedCount == 0) {
					AppLockMonitor.getInstance().unregisterListener();
				}
				
				app.put("app_check_state", 2);
				AppLockMonitor.getInstance().removeAppState(packageName);
				lockPrefs.edit().remove(packageName).apply();
			}
			
			// Only lock-state order depends on the state that just changed; name order needs no
			// re-sort.
			if (sortMode == 0) {
				sortByLockState();
			}
			adapter.notifyDataSetChanged();
			refreshCounts();
		}
    }

	private void sortByName() {
		synchronized (appList) {
			Collections.sort(appList,new Comparator() {
				@Override
				public int compare(Object arg0, Object arg1) {
					@SuppressWarnings("unchecked")
					Map<String, Object> app1 = (Map<String, Object>)arg0;
					@SuppressWarnings("unchecked")
					Map<String, Object> app2 = (Map<String, Object>)arg1;
					Collator collator = Collator.getInstance();
					String s1 = (String)app1.get("app_name");
					String s2 = (String)app2.get("app_name");

					// The hard-coded package is pinned first; all other labels follow Collator
					// order for the default locale.
					if (app1.get("package_name").equals("com.pelsavio.tmmspersonal.tm")) {
						return -1;
					} else if (app2.get("package_name").equals("com.pelsavio.tmmspersonal.tm")) {
						return 1;
					}
					return collator.compare(s1, s2);
				}
			});
		}
	}
	
	private void sortByLockState() {
		synchronized (appList) {
			Collections.sort(appList,new Comparator() {
				@Override
				public int compare(Object arg0, Object arg1) {
					@SuppressWarnings("unchecked")
					Map<String, Object> app1 = (Map<String, Object>)arg0;
					@SuppressWarnings("unchecked")
					Map<String, Object> app2 = (Map<String, Object>)arg1;
	
					int state1 = (Integer)app1.get("app_check_state");
					int state2 = (Integer)app2.get("app_check_state");
	
					// Locked entries (1) come before unlocked ones (2); e.g. locked "Maps" sorts
					// ahead of unlocked "Camera". Ties fall back to the name order, with the same
					// pinned package first.
					if ((state1 == 1) && (state2 == 2)) {
						return -1;
					} else if ((state1 == 2) && (state2 == 1)) {
						return 1;
					} else {
						Collator collator = Collator.getInstance();
						String s1 = (String)app1.get("app_name");
						String s2 = (String)app2.get("app_name");

						if (app1.get("package_name").equals("com.pelsavio.tmmspersonal.tm")) {
							return -1;
						} else if (app2.get("package_name").equals("com.pelsavio.tmmspersonal.tm")) {
							return 1;
						}
						return collator.compare(s1, s2);
					}
				}
			});
		}
	}
	
	private void lockSettingsApp() {
		// Runs only while Settings has no key: a listed, unlocked Settings entry becomes locked,
		// and the monitor is registered if no other locks exist yet.
		if (!lockPrefs.contains("com.android.settings")) {
			synchronized (appList) {
				for (Map<String, Object> app : appList) {
					if (app.get("package_name").equals("com.android.settings")
							&& ((Integer)app.get("app_check_state") == 2)) {
						if (lockPrefs.getAll().size() == 0) {
							AppLockMonitor.getInstance().register(MainService.getBillingHelper());
						}
						lockedCount += 1;
						app.put("app_check_state", 1);
						AppLockMonitor.getInstance().addAppState(app);
						if (sortMode == 0) {
							sortByLockState();
						}
						adapter.notifyDataSetChanged();
						refreshCounts();
						break;
					}
				}
			}
			// The key is written even when Settings is not in the list. Because an unlock through
			// toggleLock removes the key, the next enable locks Settings again.
			lockPrefs.edit().putInt("com.android.settings", 0).apply();
		}
	}
	
	private void openLockHint() {
		synchronized (appList) {
			for (Map<String, Object> app : appList) {
				// The hint opens only if Settings is in the list; callers set the first-start flag
				// either way.
				if (app.get("package_name").equals("com.android.settings")) {
					Intent intent = new Intent(getActivity(), HintLockSettingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("hint_extra_type", 1);
					startActivity(intent);
					break;
				}
			}
		}
	}

	
	private void updateAlertBar() {
		
		// The alert bar shows only while the permission rule fails; its dropdown arrow is then
		// placed by a one-shot layout listener.
		if (PermissionUtil.hasUsageAccess(getActivity()) && (PermissionUtil.canDrawOverlays(getActivity())
				|| ActivityUtil.isTabletDevice())) {
			positionTipBar.setVisibility(View.GONE);
		} else {
			positionTipBar.setVisibility(View.VISIBLE);
			try {
				final Activity activity = getActivity();
				final ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
				if ((vto != null) && vto.isAlive()) {
					vto.addOnGlobalLayoutListener( new OnGlobalLayoutListener() {
						
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							
							ImageView imgArrow = (ImageView)activity.findViewById(R.id.icon_dropdown);
							View bodyLayout = activity.findViewById(R.id.layout_body);
							View switcherLayout = activity.findViewById(R.id.layout_switcher);
							View iconSwitchLayout = activity.findViewById(R.id.layout_icon_switch);
							View enableSwitcher = activity.findViewById(R.id.switcher_enable);
							// X is the sum of the nested containers' left offsets plus half the
							// switch width; e.g. 0 + 24 + 300 + 16 + 120/2 = 400, so a 20 px arrow
							// is placed at x 390.
							int posX = 0;
							if (bodyLayout != null) {
								posX += bodyLayout.getLeft();
							}
							if (switcherLayout != null) {
								posX += switcherLayout.getLeft();
							}
							if (iconSwitchLayout != null) {
								posX += iconSwitchLayout.getLeft();
							}
							if (enableSwitcher != null) {
								posX += enableSwitcher.getLeft() + (enableSwitcher.getWidth()) / 2;
							}

							if (imgArrow != null) {
								imgArrow.setX(posX - imgArrow.getWidth()/2);
							}
							// The listener removes itself after the first layout, so the arrow is
							// placed only once per call.
							if (vto.isAlive()) {
								vto.removeGlobalOnLayoutListener(this);
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void registerPackageReceiver() {
		
		if (packageReceiver == null) {
			// Registered on the application context and removed in onDestroy; the package name
			// comes from the "package:" URI carried by the broadcast.
			packageReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					Uri rawData = intent.getData();
					String packageName = null;
					if (rawData != null) {
						packageName = rawData.getSchemeSpecificPart();
					}
					PackageInfo packageInfo = null;
					if (!TextUtils.isEmpty(packageName)) {
						// An install builds an entry the same way the loader does, also passes
						// already-locked apps to the monitor, and redraws through uiHandler.
						if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			            	PackageManager pm = PackageUtils.getPackageManager();
							try {
								packageInfo = pm.getPackageInfo(packageName, 512);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if ((packageInfo != null) && (packageInfo.applicationInfo != null)) {
								if (isLaunchableApp(packageInfo.applicationInfo)) {
									Map<String, Object> app = new HashMap<String, Object>();
									app.put("icon", packageInfo.applicationInfo.loadIcon(pm));
									app.put("app_name", packageInfo.applicationInfo.loadLabel(pm).toString());
									app.put("package_name", packageName);
									if (lockPrefs.contains(packageInfo.applicationInfo.packageName)) {
										app.put("app_check_state", 1);
										AppLockMonitor.getInstance().addAppState(app);
									} else {
										app.put("app_check_state", 2);
									}
									addApp(app);
									uiHandler.obtainMessage(0, app).sendToTarget();
								}
							}
						} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
							if (lockPrefs.contains(packageName)) {
								AppLockMonitor.getInstance().removeAppState(packageName);
							}
							removeApp(packageName);
							uiHandler.obtainMessage(1, packageName).sendToTarget();
						}
					}
				}			
			};
			IntentFilter ifilter = new IntentFilter();
			// Package broadcasts carry a "package:" data URI, so the filter only matches them once
			// this scheme is added.
			ifilter.addDataScheme("package");
			ifilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			ifilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			getActivity().getApplicationContext().registerReceiver(packageReceiver, ifilter);
		}
	}
	
	private void unregisterPackageReceiver() {
		
		if (packageReceiver != null) {
			try {
				getActivity().getApplicationContext().unregisterReceiver(packageReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			packageReceiver = null;
		}
	}
	
	private void positionPermTipBar() {
		
		expireDaysView.setText(R.string.feature_first_enter_hint);
		try {
			final ViewTreeObserver vto = getActivity().getWindow().getDecorView().getViewTreeObserver();
			if ((vto != null) && vto.isAlive()) {
				vto.addOnGlobalLayoutListener( new OnGlobalLayoutListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Places the tip's arrow under the centre of the switch control and the
						// bar just below the switch, adding the alert bar's top when it is shown;
						// e.g. switcher layout at (20, 100) and switch left 200, controller 80,
						// top 10, height 40 gives x 260 and y 150.
						int posX = 0;
						int posY = 0;
						if (positionTipBar.isShown()) {
							posY += positionTipBar.getTop();
						}
						if (switcherLayout != null) {
							posX += switcherLayout.getLeft();
							posY += switcherLayout.getTop();
						}
						if (enableSwitcher != null) {
							posX += enableSwitcher.getLeft() + enableSwitcher.getControllerWidth() / 2;
							posY += enableSwitcher.getTop() + enableSwitcher.getHeight();
						}
						if (arrowUpView != null) {
							arrowUpView.setX(posX - arrowUpView.getWidth()/2);
						}
						if (permTipBar != null) {
							permTipBar.setY(posY);
						}
						if (vto.isAlive()) {
							vto.removeGlobalOnLayoutListener(this);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Caps the all-apps count block at half the count row's width once layout is known; e.g. a 600
	 * px row with a 380 px block shrinks it to 300 px.
	 */
	private void adjustAppCountLayout() {
		
		try {
			final Activity activity = getActivity();
			final ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
			if ((vto != null) && vto.isAlive()) {
				vto.addOnGlobalLayoutListener( new OnGlobalLayoutListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						LinearLayout lytSwitchCount = (LinearLayout)activity.findViewById(R.id.layout_apps_count);
						LinearLayout lytAppCount = (LinearLayout)activity.findViewById(R.id.layout_all_app_count);
						int width = lytSwitchCount.getWidth();
						// Blocks at or below half the row's width keep their own size.
						if (lytAppCount.getWidth() > width / 2) {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)lytAppCount.getLayoutParams();
							params.width = width / 2;
							lytAppCount.setLayoutParams(params);
						}
							
						if (vto.isAlive()) {
							vto.removeGlobalOnLayoutListener(this);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
