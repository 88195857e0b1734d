/*
 * Builds and keeps up to date the dashboard grid of feature cards. onCreate asks FeatureGate about
 * each fid and builds featureCardInfoList. onCreateView pads that list with header, filler and
 * footer dummy cards into a second list, which backs FeatureCardAdapter. Each card comes from a
 * factory that walks an ordered chain of license, setting and statistics checks to choose a
 * message, a meter level and a click action. The package-level refresh methods name the fids to
 * rebuild, and refreshCards updates both lists in step, re-pads the footer and redraws, doing
 * nothing while the fragment is not added.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.socialprivacyscanner.WelcomeActivity;
import com.pelsavio.optimizer.battery.BatteryInfo;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.settings.AntimalwareSettings;
import com.pelsavio.tmmssuite.antimalware.scan.ManualScanner;
import com.pelsavio.tmmssuite.antispam.settings.AntiSpamSettings;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamChecker;
import com.pelsavio.tmmssuite.consumer.stats.CallTextStats;
import com.pelsavio.tmmssuite.consumer.stats.EventTracker;
import com.pelsavio.tmmssuite.consumer.stats.FpsaHelper;
import com.pelsavio.tmmssuite.consumer.stats.SafeSurfingHelper;
import com.pelsavio.tmmssuite.consumer.stats.ThreatHelper;
import com.pelsavio.tmmssuite.consumer.backupandrestore.helper.BackupStatusHelper;
import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureType;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.MUPPreferenceHelper;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.settings.AntiTheftPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Retained fragment (see onCreate): its card lists and helpers survive configuration changes,
 * while its views and activity reference are rebuilt.
 */
public class DashboardFeatureCardFragment extends SherlockFragment {
	private static final String logTag = LogTags
			.makeTag(DashboardFeatureCardFragment.class);

	/**
	 * Set by onAttach and cleared by the next onResume, so that resume skips a refresh right after
	 * the cards were built or re-attached.
	 */
	private boolean attached = false;

	/**
	 * Cast in onAttach, so a host of any other type fails there with ClassCastException, and
	 * nulled in onDetach. Card factories wrap it in Objects.requireNonNull, so building a card
	 * while detached throws.
	 */
	private TmmsSuiteComMainEntry activity = null;
	/**
	 * Application context used for every helper, gate and formatter call below.
	 */
	private Context appContext = null;

	private GridView gridView = null;
	/**
	 * refreshCards edits the list this adapter was built from, then calls notifyDataSetChanged so
	 * the grid picks up the changes.
	 */
	private FeatureCardAdapter cardAdapter = null;

	// feature cards shown on the dashboard
	private List featureCardInfoList = null;
	// feature cards plus dummy header/footer cards, backing the grid adapter
	private List featureAndDummyCardInfoList = null;

	/**
	 * Data sources for the card messages, obtained once in onCreate and kept with the retained
	 * fragment.
	 */
	private NetworkJobManager networkJobManager = null;
	private MUPPreferenceHelper mupPreferenceHelper = null;
	private ThreatHelper threatHelper = null;
	private EventTracker privacyHelper = null;
	private SafeSurfingHelper safeSurfingHelper = null;
	private FpsaHelper fpsaHelper = null;
	private BackupStatusHelper backupHelper = null;
	private BatteryInfo systemTuner = null;

	/**
	 * Backup state is pushed in through refreshMbrBackupCount and refreshMbrLoginState rather than
	 * queried, so the backup card shows what was last reported; before any report it reads as not
	 * signed in.
	 */
	private int mbrBackupCount = 0;
	private boolean mbrLoggedIn = false;

	// 1 when the system tuner card reports memory usage, otherwise 0
	int systemTunerLevel = 0;

	@Override
	public void onAttach(Activity activity) {
		Log.d(logTag, "onAttach()");
		super.onAttach(activity);
		this.activity = (TmmsSuiteComMainEntry) activity;
		this.appContext = this.activity.getApplicationContext();
		// Marks a fresh attach so the following onResume does not rebuild cards that onCreate or
		// the retained lists already hold.
		this.attached = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "onCreate()");
		super.onCreate(savedInstanceState);
		// onCreate runs only once for the retained instance, while onCreateView runs again for
		// each new view and rebuilds the padded list and the grid.
		setRetainInstance(true);
		this.networkJobManager = NetworkJobManager.getInstance(appContext);
		this.mupPreferenceHelper = MUPPreferenceHelper
				.getInstance(appContext);
		this.threatHelper = ThreatHelper.getInstance();
		this.privacyHelper = EventTracker.getInstance();
		this.safeSurfingHelper = SafeSurfingHelper.getInstance();
		this.fpsaHelper = FpsaHelper.getInstance();
		this.backupHelper = new BackupStatusHelper(appContext);
		this.systemTuner = BatteryInfo.getInstance(appContext);
		// Must stay after onAttach and the helper setup, because every card factory reads
		// activity, appContext and these helpers.
		this.featureCardInfoList = loadFeatureCardInfoList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(logTag, "onCreateVIew()");
		// Rebuilt from the retained featureCardInfoList on every view creation, so the column
		// count read from resources matches the current configuration.
		this.featureAndDummyCardInfoList = appendDummyCards(featureCardInfoList);
		this.cardAdapter = new FeatureCardAdapter(appContext,
				featureAndDummyCardInfoList);

		final View v = inflater.inflate(R.layout.dashboard_feature_card,
				container, false);

		this.gridView = (GridView) v.findViewById(R.id.feature_card_grid);
		this.gridView.setVerticalScrollBarEnabled(false);
		this.gridView.setSelector(android.R.color.transparent);
		this.gridView.setAdapter(cardAdapter);

		// Over-scroll mode is set only on API levels 9 and 10.
		if (isGingerbread()) {
			this.gridView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		}

		return v;
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	@Override
	public void onResume() {
		Log.d(logTag, "onResume() : mFromOnAttach=" + attached);
		super.onResume();
		// The first resume after an attach is skipped. On later resumes every fid is evaluated
		// again, which can add or remove cards whose FeatureGate answer has changed.
		if (!attached) {
			refreshViews();
		}
		attached = false;
	}

	void refreshViews() {
		Log.d(logTag, "refreshViews()");
		refreshCards(FeatureCardInfo.ALL_FIDS);
	}

	void refreshMbrBackupCount(int numBackup) {
		Log.d(logTag, "refreshMbrCard() : numBackup=" + numBackup);
		this.mbrBackupCount = numBackup;
		// Storing a count implies the backup account is signed in, so the login flag is forced to
		// true and the backup card (fid 5) is rebuilt once through refreshMbrLoginState.
		refreshMbrLoginState(true);
	}

	void refreshMbrLoginState(boolean isLoginMbr) {
		Log.d(logTag, "refreshMbrCard() : isLoginMbr=" + isLoginMbr);
		this.mbrLoggedIn = isLoginMbr;
		List fidList = new ArrayList();
		fidList.add(5);
		refreshCards(fidList);
	}

	void refreshScannerCards(boolean refresh4Threat, boolean refresh4Privacy) {
		Log.d(logTag, "refreshScannerCards() : isThreat=" + refresh4Threat
				+ ", isPrivacy" + refresh4Privacy);
		// Holds 0, 1, both or neither. With an empty list, refreshCards only re-pads the footer
		// and redraws.
		List fidList = new ArrayList();
		if (refresh4Threat) {
			fidList.add(0);
		}
		if (refresh4Privacy) {
			fidList.add(1);
		}
		refreshCards(fidList);
	}

	void refreshSystemTunerCard() {
		Log.d(logTag, "refreshSystemTunerCard()");
		List fidList = new ArrayList();
		fidList.add(7);
		refreshCards(fidList);
	}

	private void refreshCards(List fidList) {
		Log.d(logTag, "refreshFeatureCards()");

		// Calls can arrive while no activity is attached. The factories require activity, and
		// getResources throws IllegalStateException on a fragment that is not attached.
		if (isAdded() == false) {
			Log.d(logTag,
					"refreshFeatureCards() : Fragment is not attached to Activity...");
			return;
		}

		Iterator i = fidList.iterator();
		while (i.hasNext()) {
			int fid = (Integer) i.next();
			updateCardInfo(fid);
		}

		// Updates may add or remove feature cards, which changes how many fillers the last row
		// needs. Padding is therefore redone after all updates and before the adapter is notified.
		adjustDummyCards();
		this.cardAdapter.notifyDataSetChanged();
		// Forces cells that are already bound to redraw, because a replaced card sits at the same
		// index as the card it replaces.
		this.gridView.invalidateViews();
	}

	private List loadFeatureCardInfoList() {
		Log.d(logTag, "setFeatureCardInfoList()");
		List cardInfoList = new ArrayList();
		// Follows the iteration order of FeatureCardInfo.ALL_FIDS and keeps only features that are
		// gated in. findInsertIndex keeps later insertions in ascending fid order only if this
		// list is already ascending.
		Iterator i = FeatureCardInfo.ALL_FIDS.iterator();
		while (i.hasNext()) {
			final int fid = (Integer) i.next();
			if (isFeatureShown(fid)) {
				cardInfoList.add(createCardInfo(fid));
			}
		}
		return cardInfoList;
	}

	private boolean isFeatureShown(final int fid) {
		// Maps each fid from 0 to 7 to one FeatureGate feature type. Any other fid, including the
		// negative dummy fids, is reported as not shown.
		switch (fid) {
		case 0:
			return FeatureGate.isFeatureSupported(appContext,
					FeatureType.THREAT_SCAN);
		case 1:
			return FeatureGate.isFeatureSupported(appContext,
					FeatureType.PRIVACY_SCAN);
		case 2:
			return FeatureGate.isFeatureSupported(appContext,
					FeatureType.SURF_SECURITY);
		case 3:
			return FeatureGate.isFeatureSupported(appContext,
					FeatureType.CALL_TEXT_SECURITY);
		case 4:
			return FeatureGate.isFeatureSupported(appContext,
					FeatureType.LOST_DEVICE_PROTECTION);
		case 5:
			return FeatureGate.isFeatureSupported(appContext,
					FeatureType.BACKUP_RESTORE);
		case 6:
			return FeatureGate.isFeatureSupported(appContext, FeatureType.FPSA);
		case 7:
			return FeatureGate.isFeatureSupported(appContext,
					FeatureType.OPTIMIZER);
		default:
			Log.d(logTag, "isShowFeatureCard() : invalid fid(" + fid + ")");
			return false;
		}
	}

	private FeatureCardInfo createCardInfo(final int fid) {
		// Unknown fids are logged and return null, which updateCardInfo checks for.
		switch (fid) {
		case 0:
			return createThreatScanCard();
		case 1:
			return createPrivacyScanCard();
		case 2:
			return createSafeSurfingCard();
		case 3:
			return createCallTextBlockCard();
		case 4:
			return createLdpCard();
		case 5:
			return createMbrCard();
		case 6:
			return createFpsaCard();
		case 7:
			return createSystemTunerCard();
		// dummy cards: -3 header row, -1 last row filler, -2 footer row
		case -3:
		case -1:
		case -2:
			return createDummyCardInfo(fid);
		default:
			Log.d(logTag, "createFeatureCardInfo() : invalid fid(" + fid + ")");
			return null;
		}
	}

	private List appendDummyCards(List cardInfoList) {
		Log.d(logTag, "appendDummyCards()");
		// A null list stays null, and updateCardInfo then ignores every refresh.
		if (cardInfoList == null) {
			return null;
		}

		final int numCards = cardInfoList.size();
		final int numColumns = getResources().getInteger(
				R.integer.dashboard_fc_column_num);
		Log.d(logTag, "appendDummyCards() : numCards=" + numCards
				+ ", numColumns=" + numColumns);

		List cardAndDummyList = new ArrayList();
		// A full row of header dummies comes first, so feature cards start on the second grid row.
		for (int i = 0; i < numColumns; i++) {
			cardAndDummyList.add(createCardInfo(-3));
		}
		cardAndDummyList.addAll(cardInfoList);

		// Footer padding is added only outside MUP mode. In MUP mode the list ends with the last
		// feature card.
		if (mupPreferenceHelper.isMupMode() == false) {
			// Fillers complete the last partial row. With 3 columns and 7 cards, 7 % 3 = 1 and (3
			// - 1) % 3 = 2 fillers. With 6 cards, (3 - 0) % 3 = 0, so the outer modulo avoids
			// adding a whole empty row. Zero cards also give 0.
			final int numDummyFooterCards1 = (numColumns - numCards
					% numColumns)
					% numColumns;
			for (int i = 0; i < numDummyFooterCards1; i++) {
				cardAndDummyList.add(createCardInfo(-1));
			}

			// One full row of footer dummies follows the fillers.
			for (int i = 0; i < numColumns; i++) {
				cardAndDummyList.add(createCardInfo(-2));
			}
		}
		return cardAndDummyList;
	}

	private void adjustDummyCards() {
		Log.d(logTag, "adjustDummyCards()");
		// A -2 footer card shows that padding was appended earlier; findCardIndex returns its
		// first copy.
		final int footerFidIndex = findCardIndex(featureAndDummyCardInfoList,
				-2);
		final boolean hasDummyTailer = (footerFidIndex == GridView.INVALID_POSITION ? false
				: true);

		final boolean isMupMode = mupPreferenceHelper.isMupMode();
		Log.d(logTag, "adjustDummyCards() : hasDummyFooterCard="
				+ hasDummyTailer + ", isMupMode=" + isMupMode);

		if (hasDummyTailer) {
			final int firstFooterFidIndex = findCardIndex(
					featureAndDummyCardInfoList,
					-1);
			// Truncation starts at the first filler, or at the first footer when the last row was
			// already full, and runs to the end of the list. This relies on fillers and footers
			// forming the tail of the list, which findInsertIndex preserves by inserting before
			// them.
			int dummyTailerIndex = (firstFooterFidIndex == GridView.INVALID_POSITION ? footerFidIndex
					: firstFooterFidIndex);
			while (featureAndDummyCardInfoList.size() - 1 >= dummyTailerIndex) {
				featureAndDummyCardInfoList
						.remove(featureAndDummyCardInfoList.size() - 1);
			}
		}

		// Padding is recomputed from the unpadded list with the same formula as appendDummyCards.
		// It is also added when none existed before, which covers leaving MUP mode.
		if (isMupMode == false) {
			final int numCards = featureCardInfoList.size();
			final int numColumns = getResources().getInteger(
					R.integer.dashboard_fc_column_num);
			final int numDummyFooterCards1 = (numColumns - numCards
					% numColumns)
					% numColumns;
			for (int i = 0; i < numDummyFooterCards1; i++) {
				featureAndDummyCardInfoList
						.add(createCardInfo(-1));
			}

			for (int i = 0; i < numColumns; i++) {
				featureAndDummyCardInfoList
						.add(createCardInfo(-2));
			}
		}
	}

	private FeatureCardInfo createDummyCardInfo(final int fid) {
		Log.d(logTag, "createDummyCardInfo() : fid=" + fid);
		// A dummy card carries only its fid: no message, meter level 0, not disabled, no alert and
		// no click action.
		return new FeatureCardInfo(fid, null, 0,
				false, false, null);
	}

	private boolean isGingerbread() {
		return (Build.VERSION.SDK_INT == 9 || Build.VERSION.SDK_INT == 10);
	}

	private FeatureCardInfo createThreatScanCard() {
		Log.d(logTag, "createThreatScannerCardInfo()");

		// Each summary may be null, and every branch that reads one checks for that first.
		CountSummary foundSummary = CountSummary.of(
				threatHelper.getFoundMap(appContext), false);
		CountSummary fixedSummary = CountSummary.of(
				threatHelper.getFixedMap(), true);
		CountSummary scannedSummary = CountSummary.of(
				threatHelper.getScannedMap(), true);

		String message;
		int meterLevel;
		// Default click action for this card; it is replaced by action 11 when the license gate
		// fails.
		CardClickAction action = new CardClickAction(Objects.requireNonNull(activity),
				1);

		// Branches are tried in order and the first match wins: license gate, scan in progress,
		// found items, real-time scan off, fixed items, scanned items, then a zero-count text.
		// Found items therefore outrank a disabled real-time scan.
		if (!FeatureGate.isFeatureEnabled(appContext, FeatureType.THREAT_SCAN)) {
			if (AntiSpamChecker.isCesspEnabled()) {
				message = getResources().getString(
						R.string.premium_expired4cessp);
			} else {
				message = getResources().getString(R.string.premium_expired);
			}
			meterLevel = -1;
			// action shared by all cards whose license has expired
			action = new CardClickAction(Objects.requireNonNull(activity),
					11);
		} else if (ManualScanner.isThreatScanning()) {
			message = getResources().getString(R.string.main_threat_scanning);
			// -2 is set only while a manual scan runs; -1 is used for the expired and switched-off
			// states.
			meterLevel = -2;
		} else if (foundSummary != null && foundSummary.getCount() > 0) {
			message = formatCountMessage(R.string.main_threat_found_zero,
					R.string.main_threat_found_singular,
					R.string.main_threat_found_plural,
					foundSummary.getCount(), foundSummary.getText(appContext));
			// The meter level carries the found count itself, so 3 found items give level 3, while
			// the later branches use 0.
			meterLevel = foundSummary.getCount();
		} else if (!(Boolean) (AntimalwareSettings.getInstance()
				.get(AntimalwareSettings.KEY_THREAT_RTS))) {
			message = getResources().getString(
					R.string.main_threat_rts_disabled);
			meterLevel = -1;
		} else if (fixedSummary != null && fixedSummary.getCount() > 0) {
			message = formatCountMessage(R.string.main_threat_fixed_zero,
					R.string.main_threat_fixed_singular,
					R.string.main_threat_fixed_plural,
					fixedSummary.getCount(), fixedSummary.getText(appContext));
			meterLevel = 0;
		} else if (scannedSummary != null && scannedSummary.getCount() > 0) {
			message = formatCountMessage(R.string.main_threat_scanned_zero,
					R.string.main_threat_scanned_singular,
					R.string.main_threat_scanned_plural,
					scannedSummary.getCount(),
					scannedSummary.getText(appContext));
			meterLevel = 0;
		} else {
			// With no statistics, the zero-count text is shown with a period argument formatted
			// from month_singular and 1.
			message = formatCountMessage(
					R.string.main_threat_scanned_zero,
					R.string.main_threat_scanned_singular,
					R.string.main_threat_scanned_plural,
					0,
					String.format(
							getResources()
									.getString(R.string.month_singular),
							1));
			meterLevel = 0;
		}

		// isCardDisabled is evaluated separately from the message branch, so a card can show a
		// normal message and still be marked disabled.
		return new FeatureCardInfo(0, message,
				meterLevel, isCardDisabled(0), false, action);
	}

	private String formatCountMessage(int zeroStringId, int singularStringId,
			int pluralStringId, int count, Object... extraArgs) {
		Object args[];
		// Java passes an empty array, not null, when a caller gives no extra arguments, as the
		// backup card does. The null branch only covers an explicit null array.
		if (extraArgs != null) {
			args = new Object[extraArgs.length + 1];
			// The count is always the first format argument, formatted with the default locale's
			// number format, so 1234 becomes "1,234" in an English locale. Extra arguments follow
			// in their given order.
			args[0] = NumberFormat.getNumberInstance().format(count);
			System.arraycopy(extraArgs, 0, args, 1, extraArgs.length);
		} else {
			args = new Object[1];
			args[0] = NumberFormat.getNumberInstance().format(count);
		}

		String message;
		// The string is chosen by the raw int: 0 picks the zero string, 1 the singular string, and
		// any other value, including negatives, the plural string.
		switch (count) {
		case 0:
			message = String.format(getResources().getString(zeroStringId),
					args);
			break;
		case 1:
			message = String.format(
					getResources().getString(singularStringId), args);
			break;
		default:
			message = String.format(getResources().getString(pluralStringId),
					args);
			break;
		}
		return message;
	}

	private boolean isCardDisabled(int fid) {
		Resources rc = getResources();
		// The array is indexed by fid, so only fids 0 to 7 are valid and any other index throws
		// ArrayIndexOutOfBoundsException. Each entry is true when its resource string equals
		// "disable", ignoring case.
		boolean[] isDisabled = { rc
				.getString(R.string.license_basic_feature_status_threat_scan)
				.equalsIgnoreCase("disable"),
				rc.getString(
						R.string.license_basic_feature_status_privacy_scan)
						.equalsIgnoreCase("disable"),
				rc.getString(
						R.string.license_basic_feature_status_surf_security)
						.equalsIgnoreCase("disable"),
				rc.getString(
						R.string.license_basic_feature_status_call_text_security)
						.equalsIgnoreCase("disable"),
				rc.getString(
						R.string.license_basic_feature_status_lost_device_protection)
						.equalsIgnoreCase("disable"),
				rc.getString(
						R.string.license_basic_feature_status_backup_restore)
						.equalsIgnoreCase("disable"),
				rc.getString(R.string.license_basic_feature_status_fpsa)
						.equalsIgnoreCase("disable"),

				rc.getString(R.string.license_basic_feature_status_optimizer)
						.equalsIgnoreCase("disable") };

		// The resource flag counts only when the CESSP state is not 1 and MUP mode is off; either
		// condition clears it.
		return isDisabled[fid] && !isCesspActive() && !mupPreferenceHelper.isMupMode();
	}

	private boolean isCesspActive() {
		return (AntiSpamChecker.getCesspState() == 1);
	}

	private FeatureCardInfo createPrivacyScanCard() {
		Log.d(logTag, "createPrivacyScannerCardInfo()");

		CountSummary foundSummary = CountSummary.of(
				privacyHelper.getFoundMap(appContext), false);
		CountSummary fixedSummary = CountSummary.of(
				privacyHelper.getFixedMap(), true);
		CountSummary scannedSummary = CountSummary.of(
				privacyHelper.getScannedMap(), true);

		String message;
		int meterLevel;
		CardClickAction action = new CardClickAction(Objects.requireNonNull(activity),
				2);

		// Same decision order as the threat card, using the privacy scan gate, the privacy scan
		// flag and the privacy real-time setting.
		if (!FeatureGate.isFeatureEnabled(appContext, FeatureType.PRIVACY_SCAN)) {
			if (AntiSpamChecker.isCesspEnabled()) {
				message = getResources().getString(
						R.string.premium_expired4cessp);
			} else {
				message = getResources().getString(R.string.premium_expired);
			}
			meterLevel = -1;
			action = new CardClickAction(Objects.requireNonNull(activity),
					11);
		} else if (ManualScanner.isPrivacyScanning()) {
			message = getResources().getString(R.string.main_privacy_scanning);
			meterLevel = -2;
		} else if (foundSummary != null && foundSummary.getCount() > 0) {
			message = formatCountMessage(R.string.main_privacy_found_zero,
					R.string.main_privacy_found_singular,
					R.string.main_privacy_found_plural,
					foundSummary.getCount(), foundSummary.getText(appContext));
			// As on the threat card, the meter level is the number of found items.
			meterLevel = foundSummary.getCount();
		} else if (!(Boolean) (AntimalwareSettings.getInstance()
				.get(AntimalwareSettings.KEY_PRIVACY_RTS))) {
			message = getResources().getString(
					R.string.main_privacy_rts_disabled);
			meterLevel = -1;
		} else if (fixedSummary != null && fixedSummary.getCount() > 0) {
			message = formatCountMessage(R.string.main_privacy_fixed_zero,
					R.string.main_privacy_fixed_singular,
					R.string.main_privacy_fixed_plural,
					fixedSummary.getCount(), fixedSummary.getText(appContext));
			meterLevel = 0;
		} else if (scannedSummary != null && scannedSummary.getCount() > 0) {
			message = formatCountMessage(R.string.main_privacy_scanned_zero,
					R.string.main_privacy_scanned_singular,
					R.string.main_privacy_scanned_plural,
					scannedSummary.getCount(),
					scannedSummary.getText(appContext));
			meterLevel = 0;
		} else {
			message = formatCountMessage(
					R.string.main_privacy_scanned_zero,
					R.string.main_privacy_scanned_singular,
					R.string.main_privacy_scanned_plural,
					0,
					String.format(
							getResources()
									.getString(R.string.month_singular),
							1));
			meterLevel = 0;
		}

		return new FeatureCardInfo(1, message,
				meterLevel, isCardDisabled(1), false, action);
	}

	private FeatureCardInfo createSafeSurfingCard() {
		Log.d(logTag, "createSafeSurfingCardInfo()");

		CountSummary blockedSummary = CountSummary.of(
				safeSurfingHelper.getBlockedMap(), true);
		CountSummary filteredSummary = CountSummary.of(
				safeSurfingHelper.getFilteredMap(), true);

		String message;
		int meterLevel;
		CardClickAction action = new CardClickAction(Objects.requireNonNull(activity),
				3);

		// Order is license gate, safe surfing setting off, blocked count, filtered count, then
		// zero-count text. Unlike the scanner cards, the meter stays 0 even when items were
		// blocked.
		if (!FeatureGate.isFeatureEnabled(appContext, FeatureType.SURF_SECURITY)) {
			if (AntiSpamChecker.isCesspEnabled()) {
				message = getResources().getString(
						R.string.premium_expired4cessp);
			} else {
				message = getResources().getString(R.string.premium_expired);
			}
			meterLevel = -1;
			action = new CardClickAction(Objects.requireNonNull(activity),
					11);
		} else if (!(Boolean) (WtpSettings.getInstance()
				.get(WtpSettings.KEY_SAFE_SURFING_ENABLED))) {
			message = getResources().getString(
					R.string.main_safesurfing_disabled);
			meterLevel = -1;
		} else if (blockedSummary != null && blockedSummary.getCount() > 0) {
			message = formatCountMessage(R.string.main_safesurfing_blocked_zero,
					R.string.main_safesurfing_blocked_singular,
					R.string.main_safesurfing_blocked_plural,
					blockedSummary.getCount(),
					blockedSummary.getText(appContext));
			meterLevel = 0;
		} else if (filteredSummary != null && filteredSummary.getCount() > 0) {
			message = formatCountMessage(R.string.main_safesurfing_filtered_zero,
					R.string.main_safesurfing_filtered_singular,
					R.string.main_safesurfing_filtered_plural,
					filteredSummary.getCount(),
					filteredSummary.getText(appContext));
			meterLevel = 0;
		} else {
			message = formatCountMessage(
					R.string.main_safesurfing_filtered_zero,
					R.string.main_safesurfing_filtered_singular,
					R.string.main_safesurfing_filtered_plural,
					0,
					String.format(
							getResources()
									.getString(R.string.month_singular),
							1));
			meterLevel = 0;
		}

		return new FeatureCardInfo(2, message,
				meterLevel, isCardDisabled(2), false, action);
	}

	private FeatureCardInfo createCallTextBlockCard() {
		Log.d(logTag, "createCallTextBlockCardInfo()");

		// Built from single counts rather than from maps as the other cards are; each result is
		// still null-checked before use.
		CountSummary blockedSummary = CountSummary
				.of(CallTextStats.getBlockedCount());
		CountSummary checkedSummary = CountSummary
				.of(CallTextStats.getCheckedCount());

		String message;
		int meterLevel;
		CardClickAction action = new CardClickAction(Objects.requireNonNull(activity),
				4);

		if (!FeatureGate.isFeatureEnabled(appContext,
				FeatureType.CALL_TEXT_SECURITY)) {
			if (AntiSpamChecker.isCesspEnabled()) {
				message = getResources().getString(
						R.string.premium_expired4cessp);
			} else {
				message = getResources().getString(R.string.premium_expired);
			}
			meterLevel = -1;
			action = new CardClickAction(Objects.requireNonNull(activity),
					11);
		} else if (((Integer) AntiSpamSettings.getInstance().get(
				AntiSpamSettings.KEY_CALL_TEXT_STATE)).intValue() == 0) {
			message = getResources()
					.getString(R.string.main_calltext_disabled);
			meterLevel = -1;
		} else if (blockedSummary != null && blockedSummary.getCount() > 0) {
			// Each count branch picks either the full strings or the call-only variants, depending
			// on FeatureGate.isCallTextRestricted.
			if (!FeatureGate.isCallTextRestricted()) {
				message = formatCountMessage(R.string.main_calltext_blocked_zero,
						R.string.main_calltext_blocked_singular,
						R.string.main_calltext_blocked_plural,
						blockedSummary.getCount(),
						blockedSummary.getText(appContext));
			} else {
				message = formatCountMessage(R.string.main_calltext_blocked_callonly_zero,
						R.string.main_calltext_blocked_callonly_singular,
						R.string.main_calltext_blocked_callonly_plural,
						blockedSummary.getCount(),
						blockedSummary.getText(appContext));
			}
			meterLevel = 0;
		} else if (checkedSummary != null && checkedSummary.getCount() > 0) {
			if (!FeatureGate.isCallTextRestricted()) {
				message = formatCountMessage(R.string.main_calltext_checked_zero,
						R.string.main_calltext_checked_singular,
						R.string.main_calltext_checked_plural,
						checkedSummary.getCount(),
						checkedSummary.getText(appContext));
			} else {
				message = formatCountMessage(R.string.main_calltext_checked_callonly_zero,
						R.string.main_calltext_checked_callonly_singular,
						R.string.main_calltext_checked_callonly_plural,
						checkedSummary.getCount(),
						checkedSummary.getText(appContext));
			}
			meterLevel = 0;
		} else {
			if (!FeatureGate.isCallTextRestricted()) {
				message = formatCountMessage(R.string.main_calltext_checked_zero,
						R.string.main_calltext_checked_singular,
						R.string.main_calltext_checked_plural,
						0,
						String.format(
								getResources().getString(
										R.string.month_singular), 1));
			} else {
				message = formatCountMessage(R.string.main_calltext_checked_callonly_zero,
						R.string.main_calltext_checked_callonly_singular,
						R.string.main_calltext_checked_callonly_plural,
						0,
						String.format(
								getResources().getString(
										R.string.month_singular), 1));
			}
			meterLevel = 0;
		}

		return new FeatureCardInfo(3, message,
				meterLevel, isCardDisabled(3), false, action);
	}

	private FeatureCardInfo createLdpCard() {
		Log.d(logTag, "createLdpCardInfo()");

		String message;
		int meterLevel;
		// Read before branching, but used only when locate and remote are both on and push
		// registration is not pending.
		long lastRemoteLocateTime = networkJobManager.getLastRemoteLocateTime();
		CardClickAction action = new CardClickAction(Objects.requireNonNull(activity),
				5);

		// The expired message appears only when the gate fails and isLdpAvailable is also false,
		// so a device that passes isLdpAvailable skips it and goes on to the sign-in check.
		if (!FeatureGate.isFeatureEnabled(appContext,
				FeatureType.LOST_DEVICE_PROTECTION) && !isLdpAvailable()) {
			if (AntiSpamChecker.isCesspEnabled()) {
				message = getResources().getString(
						R.string.premium_expired4cessp);
			} else {
				message = getResources().getString(R.string.premium_expired);
			}
			meterLevel = -1;
			action = new CardClickAction(Objects.requireNonNull(activity),
					11);
		} else if (!networkJobManager.isLogin()) {
			message = getResources().getString(R.string.main_ldp_notsignin);
			meterLevel = -1;
		} else if (AntiTheftPrefs.isLocateEnabled()
				&& AntiTheftPrefs.isRemoteEnabled()) {
			// The push message needs both registrations to be pending. If either one is done, the
			// last locate time decides the message.
			if (networkJobManager.isNeedToRegisterGCM()
					&& networkJobManager.isNeedToRegisterC2DM()) {
				message = getResources().getString(R.string.main_ldp_nogcm);
				meterLevel = -1;
			} else if (lastRemoteLocateTime > 0) {
				message = String
						.format(getResources().getString(
								R.string.main_ldp_located),
								DateFormat.getDateFormat(appContext).format(
										lastRemoteLocateTime));
				meterLevel = 0;
			} else {
				message = getResources().getString(R.string.main_ldp_notlocated);
				meterLevel = 0;
			}
		} else {
			message = getResources().getString(R.string.main_ldp_disabled);
			meterLevel = -1;
		}

		return new FeatureCardInfo(4, message,
				meterLevel, isCardDisabled(4), false, action);
	}

	private boolean isLdpAvailable() {
		// True only when all three hold: the license bizType equals the empty string, the device
		// is a tablet and MUP mode is off.
		return (networkJobManager.getLicenseStatus().bizType.equals("")
				&& ActivityUtil.isTabletDevice(appContext) && !mupPreferenceHelper.isMupMode());
	}

	private FeatureCardInfo createMbrCard() {
		Log.d(logTag, "createMbrCardInfo()");

		String message;
		int meterLevel;
		CardClickAction action = new CardClickAction(Objects.requireNonNull(activity),
				6);

		if (!FeatureGate.isFeatureEnabled(appContext, FeatureType.BACKUP_RESTORE)) {
			if (AntiSpamChecker.isCesspEnabled()) {
				message = getResources().getString(
						R.string.premium_expired4cessp);
			} else {
				message = getResources().getString(R.string.premium_expired);
			}
			meterLevel = -1;
			action = new CardClickAction(Objects.requireNonNull(activity),
					11);
		} else if (!backupHelper.isAvailable() || !backupHelper.isActive()) {
			message = getResources().getString(R.string.main_mbr_notinstalled);
			meterLevel = -1;
		} else if (!mbrLoggedIn) {
			message = getResources().getString(R.string.main_mbr_notsignin);
			meterLevel = -1;
		} else if (mbrBackupCount > 0) {
			// No extra format arguments are passed, so the string receives only the formatted
			// count.
			message = formatCountMessage(R.string.main_mbr_backedup_zero,
					R.string.main_mbr_backedup_singular,
					R.string.main_mbr_backedup_plural, mbrBackupCount);
			meterLevel = 0;
		} else {
			message = getResources().getString(R.string.main_mbr_nobackup);
			meterLevel = -1;
		}

		return new FeatureCardInfo(5,
				message, meterLevel, isCardDisabled(5), false, action);
	}

	private FeatureCardInfo createFpsaCard() {
		Log.d(logTag, "createFpsaCardInfo()");

		CountSummary foundSummary = CountSummary.of(
				fpsaHelper.getFoundMap(appContext), false);
		CountSummary fixedSummary = CountSummary.of(
				fpsaHelper.getFixedMap(), true);

		String message;
		int meterLevel;
		CardClickAction action = new CardClickAction(Objects.requireNonNull(activity),
				7);

		if (!FeatureGate.isFeatureEnabled(appContext, FeatureType.FPSA)) {
			if (AntiSpamChecker.isCesspEnabled()) {
				message = getResources().getString(
						R.string.premium_expired4cessp);
			} else {
				message = getResources().getString(R.string.premium_expired);
			}
			meterLevel = -1;
			action = new CardClickAction(Objects.requireNonNull(activity),
					11);
		} else if (!WelcomeActivity.isFbUserLoginIn()) {
			message = getResources().getString(R.string.main_fpsa_notsignin);
			meterLevel = -1;
		} else if (foundSummary != null && foundSummary.getCount() > 0) {
			message = formatCountMessage(R.string.main_fpsa_found_zero,
					R.string.main_fpsa_found_singular,
					R.string.main_fpsa_found_plural,
					foundSummary.getCount(), foundSummary.getText(appContext));
			// The meter level is the found count, as on the scanner cards.
			meterLevel = foundSummary.getCount();
		} else if (fixedSummary != null && fixedSummary.getCount() > 0) {
			message = formatCountMessage(R.string.main_fpsa_fixed_zero,
					R.string.main_fpsa_fixed_singular,
					R.string.main_fpsa_fixed_plural,
					fixedSummary.getCount(), fixedSummary.getText(appContext));
			meterLevel = 0;
		} else {
			message = getResources().getString(R.string.main_fpsa_noconcern);
			meterLevel = 0;
		}

		return new FeatureCardInfo(6, message,
				meterLevel, isCardDisabled(6), false, action);
	}

	private FeatureCardInfo createSystemTunerCard() {
		Log.d(logTag, "createSystemTunerCardInfo()");

		int batteryLevel = systemTuner.getLevel();
		boolean isCharge = systemTuner.isCharging();
		int memoryUsageRate = systemTuner.getSavedPercent();
		// The history key also serves as the count tested below; any positive key enables the
		// history branch.
		long historyFixCount = systemTuner.getHistoryKey();
		// Passed as the card's fifth constructor argument in every branch, including the expired
		// one.
		boolean isAlert = systemTuner.isUsbConnected();

		String message;
		int meterLevel;
		CardClickAction action = new CardClickAction(Objects.requireNonNull(activity),
				14);

		if (!FeatureGate.isFeatureEnabled(appContext, FeatureType.OPTIMIZER)) {
			if (AntiSpamChecker.isCesspEnabled()) {
				message = getResources().getString(
						R.string.premium_expired4cessp);
			} else {
				message = getResources().getString(R.string.premium_expired);
			}
			meterLevel = -1;
			action = new CardClickAction(Objects.requireNonNull(activity),
					11);
		} else if (batteryLevel <= 10
				&& isCharge == false) {
			message = String
					.format(getResources().getString(
							R.string.main_systemtuner_lowbattery),
							batteryLevel);
			meterLevel = -1;
			// systemTunerLevel is set in every branch except the license branch, where it keeps
			// its previous value. Only the three low-memory branches set it to 1.
			systemTunerLevel = 0;
		} else if (memoryUsageRate >= 90) {
			message = String
					.format(getResources().getString(
							R.string.main_systemtuner_littlememory),
							memoryUsageRate);
			meterLevel = -1;
			systemTunerLevel = 1;
		} else if (batteryLevel <= 15
				&& isCharge == false) {
			message = String
					.format(getResources().getString(
							R.string.main_systemtuner_lowbattery),
							batteryLevel);
			meterLevel = -1;
			systemTunerLevel = 0;
		} else if (memoryUsageRate >= 75) {
			message = String
					.format(getResources().getString(
							R.string.main_systemtuner_littlememory),
							memoryUsageRate);
			meterLevel = -1;
			systemTunerLevel = 1;
		} else if (batteryLevel <= 30
				&& isCharge == false) {
			message = String
					.format(getResources().getString(
							R.string.main_systemtuner_lowbattery),
							batteryLevel);
			meterLevel = -1;
			systemTunerLevel = 0;
		} else if (memoryUsageRate >= 60) {
			message = String
					.format(getResources().getString(
							R.string.main_systemtuner_littlememory),
							memoryUsageRate);
			meterLevel = -1;
			systemTunerLevel = 1;
		} else if (batteryLevel <= 80) {
			if (isCharge) {
				message = String
						.format(getResources().getString(
								R.string.main_systemtuner_chargingbattery),
								formatDuration(systemTuner
										.getDuration()));
				meterLevel = 0;
				systemTunerLevel = 0;
			} else {
				message = String.format(
						getResources().getString(
								R.string.main_systemtuner_battery),
						formatDuration(systemTuner.getRemainingTime()));
				meterLevel = 0;
				systemTunerLevel = 0;
			}
		} else if (memoryUsageRate >= 40) {
			// The elapsed and total time values are passed through formatSize as the two format
			// arguments.
			message = String.format(
					getResources()
							.getString(R.string.main_systemtuner_memory),
					formatSize(systemTuner.getElapsedTime()),
					formatSize(systemTuner.getTotalTime()));
			meterLevel = 0;
			systemTunerLevel = 0;
		} else if (historyFixCount > 0) {
			// Wraps the history key and value in a one-entry map so CountSummary can produce the
			// count and text, as the other cards do with their maps.
			Map historyMap = new HashMap();
			historyMap.put(Long.toString(systemTuner.getHistoryKey()),
					Long.toString(systemTuner.getHistoryValue()));
			CountSummary summary = CountSummary.of(historyMap, false);
			message = formatCountMessage(
					R.string.main_systemtuner_history_zero,
					R.string.main_systemtuner_history_singular,
					R.string.main_systemtuner_history_plural,
					summary.getCount(), summary.getText(appContext));
			meterLevel = 0;
			systemTunerLevel = 0;
		} else {
			// Fallback for battery above 80, memory below 40 and no history. Fully charged is
			// checked first, then charging, then remaining time.
			if (systemTuner.isFullyCharged()) {
				message = String
						.format(getResources().getString(
								R.string.main_systemtuner_chargedbattery),
								formatDuration(systemTuner
										.getRemainingTime()));
				meterLevel = 0;
				systemTunerLevel = 0;
			} else if (isCharge) {
				message = String
						.format(getResources().getString(
								R.string.main_systemtuner_chargingbattery),
								formatDuration(systemTuner
										.getDuration()));
				meterLevel = 0;
				systemTunerLevel = 0;
			} else {
				message = String.format(
						getResources().getString(
								R.string.main_systemtuner_battery),
						formatDuration(systemTuner.getRemainingTime()));
				meterLevel = 0;
				systemTunerLevel = 0;
			}
		}

		return new FeatureCardInfo(7, message,
				meterLevel, isCardDisabled(7), isAlert, action);
	}

	private String formatDuration(long duration) {
		// The constants give 86400 per day, 3600 per hour and 60 per minute; any remainder below a
		// minute is dropped.
		final long D = 60 * 60 * 24;
		final long H = 60 * 60;
		final long M = 60;
		long t = duration;
		int day = (int) (t / D);
		t = t % D;
		int hour = (int) (t / H);
		t = t % H;
		int minute = (int) (t / M);
		// Parts are joined by single spaces placed only between non-empty parts. 90061 gives 1
		// day, 1 hour and 1 minute (90061 / 86400 = 1, remainder 3661 / 3600 = 1, remainder 61 /
		// 60 = 1), while 3600 gives the hour part alone.
		String str = day == 0 ? ""
				: String.format(
						getResources().getString(R.string.day_simple), day);
		str += day == 0 || hour == 0 ? "" : " ";
		str += hour == 0 ? "" : String.format(
				getResources().getString(R.string.hour_simple), hour);
		str += (day != 0 || hour != 0) && minute != 0 ? " " : "";
		str += minute == 0 ? "" : String.format(
				getResources().getString(R.string.minute_simple), minute);
		// A duration under one minute, including 0, shows as 1 minute rather than an empty string.
		if (str.length() == 0) {
			str = String.format(getResources()
					.getString(R.string.minute_simple), 1);
		}
		return str;
	}

	private String formatSize(long size) {
		// Units are powers of 1024, and MB and KB are truncated. 1610612736 gives "1.50GB",
		// 5767168 gives "5MB" (5.5 truncated), and anything under 1024, including 0, gives "1KB".
		// The GB figure uses the default locale, so its decimal separator may be a comma.
		if (size / (1024 * 1024 * 1024) > 0)
			return String.format("%.2f", size / (1024.0 * 1024.0 * 1024.0))
					+ "GB";
		if (size / (1024 * 1024) > 0)
			return size / (1024 * 1024) + "MB";
		if (size / 1024 > 0)
			return size / 1024 + "KB";
		return "1KB";
	}

	private int findCardIndex(List cardList, int fid) {
		final int unknownId = GridView.INVALID_POSITION;
		int dummyHeaderFidIndex = unknownId;
		// Linear scan that returns the first position holding the fid, or
		// GridView.INVALID_POSITION (-1) if there is none. For dummy fids that repeat, it gives
		// the first copy, which adjustDummyCards relies on.
		for (int i = 0; i < cardList.size(); i++) {
			if (((FeatureCardInfo) cardList.get(i)).getFid() == fid) {
				dummyHeaderFidIndex = i;
				break;
			}
		}
		return dummyHeaderFidIndex;
	}

	private int findInsertIndex(List cardList, int fid) {
		int retInsertIndex = cardList.size();
		// Returns the index of the first card with a larger fid or of the first -1 or -2 dummy,
		// else the end of the list. Header dummies (-3) are never larger than a real fid, so they
		// are passed over. For [-3, -3, 0, 2, 5, -1, -2, -2], fid 3 gives 4 and fid 7 gives 5,
		// before the fillers.
		for (int i = 0; i < cardList.size(); i++) {
			int fidThresh = ((FeatureCardInfo) cardList.get(i)).getFid();
			if (fid < fidThresh || fidThresh == -1
					|| fidThresh == -2) {
				retInsertIndex = i;
				break;
			}
		}
		return retInsertIndex;
	}

	/**
	 * Synchronized on this fragment instance, so calls to this method run one at a time.
	 */
	private synchronized void updateCardInfo(final int fid) {
		Log.d(logTag, "updateFeatureCardInfoList() : fid=" + fid);
		if (featureCardInfoList == null || featureAndDummyCardInfoList == null) {
			Log.d(logTag,
					"updateFeatureCardInfoList() : mFeatureCardInfoList or mFeatureAndDummyCardInfoList is null.");
			return;
		}

		final int fidIndex = findCardIndex(featureCardInfoList, fid);
		// The combined list's lookup decides whether the card is new or is being replaced.
		final int dummyFidIndex = findCardIndex(featureAndDummyCardInfoList,
				fid);
		if (isFeatureShown(fid)) {
			FeatureCardInfo newCardInfo = createCardInfo(fid);
			if (newCardInfo == null) {
				Log.d(logTag,
						"updateFeatureCardInfoList() : invalid fid(" + fid
								+ ")");
			} else if (dummyFidIndex != GridView.INVALID_POSITION) {
				// The same new object goes into both lists. This branch uses fidIndex unchecked,
				// so it relies on the card also being present in featureCardInfoList.
				featureCardInfoList.set(fidIndex, newCardInfo);
				featureAndDummyCardInfoList.set(dummyFidIndex, newCardInfo);
			} else {
				// A feature that is newly gated in is inserted at its fid-ordered place in each
				// list; in the combined list that is before any fillers, and refreshCards re-pads
				// afterwards.
				featureCardInfoList.add(findInsertIndex(featureCardInfoList,
						fid), newCardInfo);
				featureAndDummyCardInfoList.add(findInsertIndex(
						featureAndDummyCardInfoList, fid), newCardInfo);
			}
		} else {
			// A feature that is no longer shown is removed from both lists; one that was never
			// present is left alone.
			if (dummyFidIndex != GridView.INVALID_POSITION) {
				featureCardInfoList.remove(fidIndex);
				featureAndDummyCardInfoList.remove(dummyFidIndex);
			}
		}
	}
}
