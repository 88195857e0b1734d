/*
 * Footer bar for the lost device protection (1) or parental controls screen that promotes
 * uninstall protection. Tapping the bar opens UninstallProtectionActivity with a from_feature
 * derived from the screen. The close button removes the fragment and turns off that screen's
 * footer preference. On each resume the bar is shown only while that preference is on and
 * computeStatus reports protection as not on.
 */
package com.pelsavio.tmmssuite.uninstallprotection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.LogTags;

public class UninstallProtectionFooterFragment extends Fragment {
	private static final String logTag = LogTags
			.makeTag(UninstallProtectionFooterFragment.class);
	/**
	 * Keeps 2 until onActivityCreated reads the arguments; a Bundle lacking the key yields 0
	 * there. Only 1 selects the LDP preference, and every other value uses the PC one.
	 */
	private int fromActivity = 2;
	private ImageButton closeButton = null;

	private void setupViews( ) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.debug(logTag, "onActivityCreated()");
		Bundle arg = getArguments();
		if (arg != null) {
			this.fromActivity = arg.getInt("FROM_ACTIVITY");
		}
		setupViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so fromActivity survives recreation of the host
		// activity.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(
			android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		Logger.debug(logTag, "onCreateView()");
		View ret = inflater.inflate(R.layout.uninstall_protection_footer,
				container, false);
		final View v = ret;
		RelativeLayout alert =  (RelativeLayout) v
				.findViewById(R.id.up_alert_bar);
		alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent upIntent = new Intent(getActivity(),
						UninstallProtectionActivity.class);
				// Maps to the activity's codes: 1 becomes from_feature 1 ("fromLDP") and anything
				// else becomes 0 ("fromPC").
				int from = UninstallProtectionFooterFragment.this.fromActivity != 1 ? 0
						: 1;
				upIntent.putExtra("from_feature", from);
				startActivity(upIntent);
			}
		});
		this.closeButton = (ImageButton) v.findViewById(R.id.closeButton);
		this.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().beginTransaction().remove(
						UninstallProtectionFooterFragment.this)
						.commit();
				// Values other than 1 and 2 remove the fragment without changing a preference.
				if (UninstallProtectionFooterFragment.this.fromActivity == 2) {
					AppPrefs.setPcUninstallProtectionFootOn(false);
				} else if (UninstallProtectionFooterFragment.this.fromActivity == 1) {
					AppPrefs.setLdpUninstallProtectionFootOn(false);
				}
			}
		});

		return ret;
	}

	/** Shown while its screen's footer preference is on and the protection is off. */
	void refreshState() {
		// isProtectionActive passes isFromResume true, so the overlay permission is treated as
		// granted here.
		boolean on = fromActivity == 1 ? AppPrefs.isLdpUninstallProtectionFootOn()
				: AppPrefs.isPcUninstallProtectionFootOn();
		getView().setVisibility(on && !UninstallProtectionStatus.isProtectionActive(getActivity())
				? View.VISIBLE : View.GONE);
	}

	/** The footer of the lost device protection (1) or parental controls (2) screen. */
	public static UninstallProtectionFooterFragment newInstance(int fromActivity) {
		Bundle arg = new Bundle();
		arg.putInt("FROM_ACTIVITY", fromActivity);
		UninstallProtectionFooterFragment footer = new UninstallProtectionFooterFragment();
		footer.setArguments(arg);
		return footer;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(logTag, "onResume()");
		refreshState();
	}
}
