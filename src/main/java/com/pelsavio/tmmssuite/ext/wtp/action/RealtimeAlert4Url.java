/*
 * Shows a floating alert listing blocked URLs. start launches the activity with the URL as an
 * extra; with SINGLE_TOP and CLEAR_TOP a running instance receives later URLs through onNewIntent,
 * and handleIntent adds each to the list that urlItems feeds to the SimpleAdapter, newest first
 * and without duplicates. URLs tagged with a package are kept per package in urlsByPackage and
 * shown one package at a time. Title, suggestion and buttons switch between singular, plural and
 * messaging-app texts, and the allow link flags the last URL in WtpSettings before closing.
 */
package com.pelsavio.tmmssuite.ext.wtp.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealtimeAlert4Url extends Activity {
	protected SimpleAdapter adapter = null;
	/**
	 * Backing list of the adapter; it is changed in place so the adapter built in setupListView
	 * keeps seeing updates.
	 */
	protected List<Map<String, Object>> urlItems = new ArrayList<Map<String, Object>>();
	/**
	 * Per-package URL lists; handleIntent copies one of them into urlItems each time that package
	 * sends a URL.
	 */
	protected Map<String, List<Map<String, Object>>> urlsByPackage = new HashMap<String, List<Map<String, Object>>>();
	protected TextView titleView;
	protected TextView suggestionView;
	private Button cancelButton;
	private TextView allowUrlView;
	private ImageView iconView;
	private String url;

	WtpSettings wtpHelper = WtpSettings.getInstance();

	/**
	 * Empty or null URLs start nothing. Only the URL extra is set, so intents built here take the
	 * no-package branch of handleIntent.
	 */
	public static void start(Context context, String url, Class<?> cls) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(context, cls);
			intent.putExtra("ACTION_DATA_URL", url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		}
	}

	private void handleIntent(Intent intent) {
		String pkg = intent.getStringExtra("ACTION_DATA_PKG");
		url = intent.getStringExtra("ACTION_DATA_URL");
		// Trim scheme from url
		int start = url.indexOf("://");
		if (start > 0) {
			url = url.substring(start + 3);
		}
		Logger.info("RealtimeAlert4Url", "onNewIntent: " + url + ", pkg: " + pkg);

		// With a package, the shown list is replaced by that package's accumulated list, so URLs
		// from other packages leave the view.
		if (!TextUtils.isEmpty(pkg)) {
			List<Map<String, Object>> pkgList = urlsByPackage.get(pkg);
			if (pkgList == null) {
				pkgList = new ArrayList<Map<String, Object>>();
				urlsByPackage.put(pkg, pkgList);
			}
			addUrl(pkgList, url);
			urlItems.clear();
			urlItems.addAll(pkgList);
			// Update package icon
			Drawable icon = PackageUtils.getAppIcon(pkg);
			if (icon != null) {
				iconView.setImageDrawable(icon);
			}
		} else {
			addUrl(urlItems, url);
		}

		updateAlertText();
		updateBlockMessage();
		// The adapter must already exist here, which is why setupListView runs before the first
		// handleIntent.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Changes the window to an overlay type only when overlay permission is granted, using
	 * TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT below it; errors are printed.
	 */
	private void applyOverlayWindowType() {
		if (PermissionUtil.canDrawOverlays(this)) {
			try {
				if (Build.VERSION.SDK_INT >= 26) {
					this.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
				} else {
					this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks texts by the runtime class's simple name: a name containing one of the six listed
	 * substrings gets the IM title, a Close button and a visible allow link. Any other name,
	 * including RealtimeAlert4Url and RealtimeAlert4WhatsApp, gets the alert texts, an I-got-it
	 * button and a hidden allow link.
	 */
	private void updateBlockMessage() {
		String simpleName = this.getClass().getSimpleName();
		if (!TextUtils.isEmpty(simpleName)
				&& (simpleName.contains("Line") || simpleName.contains("Twitter") || simpleName.contains("FaceBook")
						|| simpleName.contains("Messenger") || simpleName.contains("Instagram") || simpleName.contains("Snapchat"))) {
			titleView.setText(R.string.im_block_title);
			cancelButton.setText(R.string.close);
			allowUrlView.setVisibility(View.VISIBLE);
		} else {
			updateAlertText();
			cancelButton.setText(R.string.i_got_it);
			allowUrlView.setVisibility(View.GONE);
		}
	}

	protected void updateAlertText() {
		// Singular texts when exactly one URL is listed
		if (urlItems.size() == 1) {
			titleView.setText(R.string.website_alert_singular);
			suggestionView.setText(R.string.website_alert_suggestion_singular);
		} else {
			titleView.setText(R.string.website_alert);
			suggestionView.setText(R.string.website_alert_suggestion);
		}
	}

	/**
	 * Inserts at index 0, so the newest URL shows at the top; a URL already present by exact
	 * string match leaves the list unchanged.
	 */
	protected void addUrl(List<Map<String, Object>> list, String url) {
		// Add if not duplicate
		if (!containsUrl(list, url)) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("item_name", url);
			Logger.info("RealtimeAlert4Url", "Add: " + url);
			list.add(0, item);
		}
	}

	protected void setupListView() {
		ListView list = (ListView) findViewById(R.id.url_list);
		list.setDividerHeight(0);
		adapter = new SimpleAdapter(this, urlItems, R.layout.realtimealert4url_item, new String[] { "item_name" },
				new int[] { R.id.item_name });
		list.setAdapter(adapter);
	}

	/**
	 * Compares with equals, so URLs differing only in case or a trailing slash count as different;
	 * an empty or null URL is reported as absent.
	 */
	protected boolean containsUrl(List<Map<String, Object>> list, String url) {
		if (!TextUtils.isEmpty(url)) {
			for (Map<String, Object> item : list) {
				String urlInList = (String) item.get("item_name");
				if (!TextUtils.isEmpty(urlInList) && urlInList.equals(url)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Url");
		// requestWindowFeature must come before the content view is set, so it runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it, while
		// WATCH_OUTSIDE_TOUCH still reports them to this activity.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.realtimealert4url);
		ActivityUtil.setupActivity(this);
		applyOverlayWindowType();
		// The adapter and the views below must be ready before handleIntent, which writes to all
		// of them.
		setupListView();
		// Get UI elements for later use
		iconView = (ImageView) findViewById(R.id.img_icon);
		titleView = (TextView) findViewById(R.id.tv_title);
		suggestionView = (TextView) findViewById(R.id.tv_suggestion);
		cancelButton = (Button) findViewById(R.id.dialog_btn_cancel);
		allowUrlView = (TextView) findViewById(R.id.tv_allow_url);
		// Process intent
		handleIntent(getIntent());
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		allowUrlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(url)) {
					// Flags the scheme-trimmed URL from the latest handleIntent call, not every
					// URL in the list.
					wtpHelper.setFlag(url, true);
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		urlItems.clear();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Url");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Url");
		super.onStart();
	}
}
