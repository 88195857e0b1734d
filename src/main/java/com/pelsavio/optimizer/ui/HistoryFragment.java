/*
 * Drives a history-cleanup screen that counts browser history entries, Google Play history entries
 * (only where CleanupHelper reports support) and clipboard text, then clears the checked ones. A
 * state value moves through WAITING, SCANNING, FINISHED_SCAN, CLEANNING, FINISHED_CLEAN and
 * RESCAN. Each show or start method draws the screen for one state and then sets the next state.
 * Background ScanThread and CleanThread objects and a ResultHandler share the raw items list with
 * the UI. Items hold each count as a from/to range plus a status code, and the adapter renders
 * them from the same list. On a rotation the layout is inflated again in place, and restoreState
 * redraws it from the current state.
 */
package com.pelsavio.optimizer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pelsavio.optimizer.util.CleanupHelper;
import com.pelsavio.optimizer.util.HistoryItem;
import com.pelsavio.optimizer.util.ProgressAnimation;
import com.pelsavio.optimizer.util.TranslateScanAnimation;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.settings.AntiTheftPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryFragment extends OptimizerBaseFragment implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Log tag used when advanceAnimation runs with no item left to animate.
	 */
	private static final String HISTROY_FRAGMENT = "HistoryFragment";

	private TextView numberText;// number to show
	private ClipboardManager clipboard;

	/**
	 * Counts the big number down from the given total to zero. The duration is 500 ms for each
	 * item that is checked, not yet animating and still has a positive from-to range; for example,
	 * two such items give 1000 ms.
	 */
	private void startProgress(int from) {
		progressAnimation = new ProgressAnimation(from, 0);
		progressAnimation.setProgressListener(new ProgressUpdateListener(this));
		int k = 0;
		for (HistoryItem item : (List<HistoryItem>) items) {
			if (!item.isAnimationVisible() && item.isChecked()
					&& (item.getFrom() - item.getTo()) > 0)
				k += 500;

		}
		progressAnimation.setDuration(k);
		numberText.setAnimation(progressAnimation);
		progressAnimation.start();
	}

	/**
	 * Stores a scanned or cleaned count range on an item. The direction depends on state: while
	 * scanning a range grows (0 to 12 gives k = 12), while cleaning it shrinks. In any other state
	 * k stays -1, so the item is reset. The item's animation starts unstarted and hidden;
	 * advanceAnimation later decides whether it becomes visible.
	 */
	private void updateItemAnimation(int from, int to, HistoryItem item) {
		int k = -1;
		if (getState() == HistoryState.SCANNING) {
			k = to - from;
		} else if (getState() == HistoryState.CLEANNING) {
			k = from - to;
		}
		item.setStarted(false);
		item.setAnimationVisible(false);// default invisible

		// Only a positive range gets a 500 ms ProgressAnimation; an empty range unchecks the item
		// and zeroes it, so later totals skip it.
		if (k > 0) {
			item.setFrom(from);
			item.setTo(to);
			item.setStatus(4);
			item.setDuration(500);
			item
					.setAnimation(new ProgressAnimation(from, to));
		} else {
			item.setChecked(false);
			item.setTo(0);
			item.setFrom(0);
			item.setAnimation(null);
			item.setStatus(4);
		}
	}

	/**
	 * Shows the horizontal drop shadow in portrait and the vertical one in landscape; any other
	 * orientation leaves both as they are.
	 */
	private void updateShadows(Configuration configuration) {
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			horizontalShadow.setVisibility(View.GONE);
			verticalShadow.setVisibility(View.VISIBLE);
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			horizontalShadow.setVisibility(View.VISIBLE);
			verticalShadow.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds every view field from a freshly inflated root. Because onConfigurationChanged inflates
	 * the layout again, this also replaces the adapter and reloads the ad each time.
	 */
	private void initViews(View root) {
		actionButton = (Button) root.findViewById(R.id.button_history);
		doneButton = (Button) root.findViewById(R.id.button_history_done);
		doneButton.setOnClickListener(new DoneClickListener(this));
		recordNowLayout = (RelativeLayout) root
				.findViewById(R.id.relativelayout_record_now);
		messageText = (TextView) root
				.findViewById(R.id.textview_history_show_message);
		messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
		messageLayout = (LinearLayout) root
				.findViewById(R.id.linearLayout_history_message);
		thisTimeSummary = (TextView) root
				.findViewById(R.id.textview_history_this_time_summary);
		allCleanSummaryText = (TextView) root
				.findViewById(R.id.textview_history_all_clean_summary_text);
		allCleanSummary = (TextView) root
				.findViewById(R.id.textview_history_all_clean_summary);
		magnifierView = (ImageView) root
				.findViewById(R.id.imageView_history_magnifier);
		scanningView = (ImageView) root
				.findViewById(R.id.imageView_history_scanning);
		horizontalShadow = (ImageView) root
				.findViewById(R.id.horizontal_drop_shadow);
		verticalShadow = (ImageView) root
				.findViewById(R.id.vertical_drop_shadow);
		translucenceView = (ImageView) root.findViewById(R.id.imageview_translucence);
		fileLayout = (LinearLayout) root
				.findViewById(R.id.linearLayout_history_file);
		numberText = (TextView) root
				.findViewById(R.id.textView_history_number);
		itemsText = (TextView) root
				.findViewById(R.id.textView_history_items);
		itemsText.setMovementMethod(ScrollingMovementMethod.getInstance());
		listView = (ListView) root.findViewById(R.id.listView_history);
		resultLayout = (LinearLayout) root
				.findViewById(R.id.layout_history_result);
		resultDetailLayout = (LinearLayout) root
				.findViewById(R.id.layout_history_result_detail);
		adapter = new HistoryAdapter(this, items, root.getContext(), this);
		listView.setAdapter(adapter);
		adView = (AdView) root.findViewById(R.id.adView);
		AdLoader.load(context, adView);
		updateShadows(getResources().getConfiguration());
		// For any default language other than Japanese or English, the action button's text is
		// shrunk to size 10.
		String languange = Locale.getDefault().getLanguage();
		if (!languange.equalsIgnoreCase("ja")
				&& !languange.equalsIgnoreCase("en")) {
			actionButton.setTextSize(10);
		}
	}

	/**
	 * Maps item status codes to checkbox looks: 1 enabled and checked, 2 enabled and unchecked, 3
	 * disabled with the status background drawable, 4 disabled and checked. Other codes leave only
	 * the default background set.
	 */
	private void setCheckBoxState(CheckBox check, int status) {
		check.setBackgroundResource(R.drawable.btn_check_box);
		switch (status) {
		case 2:
			check.setEnabled(true);
			check.setChecked(false);
			break;
		case 1:
			check.setEnabled(true);
			check.setChecked(true);
			break;
		case 3:
			check.setEnabled(false);
			check.setChecked(false);
			check.setBackgroundResource(R.drawable.img_result_status_safe);
			break;
		case 4:
			check.setEnabled(false);
			check.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Wires an item's ProgressAnimation to the listeners that report its start and end, using the
	 * duration stored by updateItemAnimation. Fill-after keeps the final count drawn once the
	 * animation stops. A null animation is skipped.
	 */
	private void startItemAnimation(TextView textView,
			final HistoryItem item, ProgressAnimation animation) {
		if (animation != null) {
			animation.setProgressListener(new ItemAnimationStartListener(this, item));
			animation.setAnimationListener(new ItemAnimationEndListener(this,
					textView, item));
			animation.setDuration(item.getDuration());
			animation.setFillAfter(true);
			animation.setInterpolator(new LinearInterpolator());
		}
	}

	/**
	 * Moves the per-item animation sequence forward. For a non-null item it marks the item started
	 * and shows its animation only when there is something to count: a positive scan range, or,
	 * while cleaning, a checked item with a positive remaining range. Otherwise it posts message 5
	 * to the handler at once, so the sequence continues without waiting. A null item ends the
	 * phase: scanning finishes through onScanFinished, and cleaning stops the countdown and shows
	 * the result.
	 */
	private void advanceAnimation(HistoryItem item) {
		if (item != null) {
			item.setStarted(true);
			if (getState() == HistoryState.SCANNING) {
				if (item.getTo() - item.getFrom() > 0) {
					item.setAnimationVisible(true);
				} else {
					handler.obtainMessage(5)
							.sendToTarget();
					item.setStatus(3);
				}
			} else if (getState() == HistoryState.CLEANNING) {
				if (item.isChecked() && item.getFrom() - item.getTo() > 0) {
					item.setAnimationVisible(true);
				} else {
					handler.obtainMessage(5)
							.sendToTarget();
				}
			}

		} else {
			Log.d(HISTROY_FRAGMENT, "no animation need to show");
			if (getState() == HistoryState.SCANNING) {
				stopScanAnimations();
				onScanFinished(getView());
			} else if (getState() == HistoryState.CLEANNING) {
				stopProgress();
				showCleanedResult(nothingToClean);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Draws the final result panel with the number reset to 0. With nothingToClean it shows the
	 * all-clean message and hides the per-run summary; otherwise it shows "selected/total", for
	 * example "3/5".
	 */
	@SuppressLint("DefaultLocale")
	private void showCleanedResult(boolean nothingToClean) {
		magnifierView.setVisibility(View.INVISIBLE);
		scanningView.setVisibility(View.INVISIBLE);
		numberText.setVisibility(View.VISIBLE);
		numberText.setText("0");
		numberText.setTextColor(getResources().getColor(
				R.color.optimizer_common_text_cleaned));
		itemsText.setVisibility(View.VISIBLE);
		itemsText.setText(getResources().getString(
				R.string.optimizer_history_items));
		fileLayout
				.setBackgroundResource(R.drawable.img_sys_tuner_history_files_cleaned);
		resultDetailLayout.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_down_in));
		resultLayout.setVisibility(View.VISIBLE);
		actionButton.setVisibility(View.GONE);
		messageLayout.setVisibility(View.VISIBLE);
		translucenceView.setVisibility(View.VISIBLE);
		translucenceView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_in));
		if (nothingToClean) {
			messageText.setText(getResources().getString(
					R.string.optimizer_history_result_all_clean));
			recordNowLayout.setVisibility(View.INVISIBLE);
			itemsText.setVisibility(View.INVISIBLE);
			allCleanSummaryText.setText(getResources().getString(
					R.string.optimizer_history_all_clean_result));
		} else {
			recordNowLayout.setVisibility(View.VISIBLE);
			String str = String.format("%d/%d", selectedSize, totalSize);
			thisTimeSummary.setText(str);
			messageText.setText(getResources().getString(
					R.string.optimizer_history_items_cleaned));
			allCleanSummaryText.setText(getResources().getString(
					R.string.optimizer_history_all_clean));
		}
		// Adds this run's selectedSize to the stored lifetime count. Reaching this again in
		// FINISHED_CLEAN, for example through restoreState after a rotation, only shows the count.
		int total = AntiTheftPrefs.getCleanedCount();
		if (getState() != HistoryState.FINISHED_CLEAN) {
			total += selectedSize;
			AntiTheftPrefs.setCleanedCount(total);
		}
		// The lifetime total is rendered with %d; for example, a stored 10 plus a selectedSize of
		// 3 is saved and shown as 13.
		String str1 = String.format("%d", total);
		allCleanSummary.setText(str1);
		// The last clean time is only written when the stored value is still 0, so the first
		// recorded time is kept.
		if (AntiTheftPrefs.getLastCleanTime() == 0L) {
			AntiTheftPrefs.setLastCleanTime((System.currentTimeMillis()));
		}
		// Every item is re-checked, so the next rescan starts with all items selected.
		for(HistoryItem item : (List<HistoryItem>) this.items){
			item.setChecked(true);
		}
		this.setState(HistoryState.FINISHED_CLEAN);
	}

	/**
	 * Computes totals from the scan ranges. A zero total skips FINISHED_SCAN and goes straight to
	 * the result screen with nothingToClean set.
	 */
	private void onScanFinished(View root) {
		prepareCleanTotals();
		if (totalSize > 0) {
			nothingToClean = false;
			showFinishedScanUi();
			setState(HistoryState.FINISHED_SCAN);
		} else {
			nothingToClean = true;
			showCleanedResult(nothingToClean);
		}
	}

	/**
	 * Redraws the freshly inflated views to match the current state after a configuration change;
	 * WAITING and any other unlisted state draw nothing extra.
	 */
	private void restoreState() {
		switch (getState()) {
		case SCANNING:
			resumeScan();
			break;
		case FINISHED_SCAN:
			showFinishedScanUi();
			break;
		case CLEANNING:
			startCleanUi();
			break;
		case FINISHED_CLEAN:
			showCleanedResult(nothingToClean);
			break;
		case RESCAN:
			showRescanState();
			break;
		default:
			break;
		}
	}

	/**
	 * Switches to the scanning look and disables the action button so a second scan cannot start
	 * while the animations run.
	 */
	private void showScanningUi() {
		itemsText.setVisibility(View.GONE);
		fileLayout
				.setBackgroundResource(R.drawable.img_sys_tuner_history_files_scaning);
		magnifierView.setVisibility(View.VISIBLE);
		scanningView.setVisibility(View.VISIBLE);
		numberText.setVisibility(View.GONE);
		actionButton.setText(getResources().getString(
				R.string.optimizer_scanning));
		disableActionButton();
		startScanAnimations();
	}

	/**
	 * Redraws the scanning screen after a rebuild. Items already mid-animation jump to their final
	 * count, and message 5 is posted so the handler carries on with the sequence.
	 */
	private void resumeScan() {
		showScanningUi();
		for (HistoryItem item : (List<HistoryItem>) items) {
			if (item.isAnimationVisible() && item.isChecked()) {
				item.setCount(item.getTo());
			}
		}
		adapter.notifyDataSetChanged();
		handler.obtainMessage(5).sendToTarget();
	}

	/**
	 * The animation objects are built once in onCreate and reattached to whichever views are
	 * current, which matters after a rebuild.
	 */
	private void startScanAnimations() {
		magnifierView.setAnimation(this.scanAnimation);
		scanAnimation.start();
		scanningView.setAnimation(this.rotateAnimation);
		rotateAnimation.start();
	}

	private void stopScanAnimations() {
		scanAnimation.cancel();
		rotateAnimation.cancel();
		magnifierView.clearAnimation();
		scanningView.clearAnimation();
	}

	/**
	 * Shows the found count in red and turns the action button into the clean button. The button
	 * stays disabled when nothing is selected.
	 */
	private void showFinishedScanUi() {
		magnifierView.setVisibility(View.INVISIBLE);
		fileLayout
				.setBackgroundResource(R.drawable.img_sys_tuner_history_files_to_clean);
		scanningView.setVisibility(View.INVISIBLE);
		numberText.setVisibility(View.VISIBLE);
		numberText.setText(String.valueOf(selectedSize));
		numberText.setTextColor(getResources().getColor(R.color.red));
		itemsText.setText(getResources().getString(
				R.string.optimizer_history_items));
		itemsText.setVisibility(View.VISIBLE);
		actionButton.setText(getResources().getString(
				R.string.optimizer_history_clean_up));
		actionButton.setOnClickListener(cleanListener);
		if (selectedSize <= 0)
			disableActionButton();
		else
			enableActionButton();
	}

	/**
	 * Resets the screen for another scan. Items whose range is empty or reversed (from >= to) get
	 * status 3 and are checked. The ranges of the other checked items are summed into totalSize;
	 * for example, 0 to 12 adds 12. An empty total swaps the items label for the all-clean text.
	 */
	final void showRescanState() {
		magnifierView.setVisibility(View.INVISIBLE);
		scanningView.setVisibility(View.INVISIBLE);
		fileLayout
				.setBackgroundResource(R.drawable.img_sys_tuner_history_files_cleaned);
		resultLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		itemsText.setVisibility(View.GONE);
		messageLayout.setVisibility(View.GONE);
		selectedSize = 0;
		totalSize = 0;
		for (HistoryItem item : (List<HistoryItem>) items) {
			if (item.getFrom() >= item.getTo()) {
					item.setStatus(3);
					item.setChecked(true);	
					continue;
			}
			if (item.isChecked()) {
				totalSize += (item.getTo() - item.getFrom());
				item.setStatus(1);
			}	
		}
		adapter.notifyDataSetChanged();
		if (totalSize == 0) {
			itemsText.setText(getResources().getString(
					R.string.optimizer_history_result_all_clean));
		} else {
			itemsText.setText(getResources().getString(
					R.string.optimizer_history_items));
		}
		itemsText.setVisibility(View.VISIBLE);
		numberText.setTextColor(getResources().getColor(
				R.color.optimizer_common_text_cleaned));
		numberText.setVisibility(View.VISIBLE);
		numberText.setText(String.valueOf(totalSize));
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(rescanListener);
		actionButton.setText(getResources().getString(
				R.string.optimizer_rescan));
		enableActionButton();
		setState(HistoryState.RESCAN);
	}

	/**
	 * The action button swaps between these listeners depending on the screen: rescanListener in
	 * RESCAN and cleanListener after a scan.
	 */
	private View.OnClickListener rescanListener = new RescanClickListener(this);

	// actual the clean button
	private View.OnClickListener cleanListener = new CleanClickListener(this);

	/**
	 * Slides the result panel out and fades the translucent overlay; ResultAnimationEndListener is
	 * notified when the slide ends.
	 */
	final void animateResultOut() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
		anim.setAnimationListener(new ResultAnimationEndListener(this));
		resultDetailLayout.startAnimation(anim);
		translucenceView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_out));
	}

	/**
	 * The magnifier sweep runs 1000 ms per pass and reverses forever. The spinner turns 0 to 359
	 * degrees about its own centre every 8000 ms at constant speed.
	 */
	private void initAnimations() {
		scanAnimation = new TranslateScanAnimation(120, -10, 60, 20);
		scanAnimation.setDuration(1000);
		scanAnimation.setRepeatCount(Animation.INFINITE);
		scanAnimation.setRepeatMode(Animation.REVERSE);

		rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(8000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
	}

	private void stopProgress() {
		progressAnimation.cancel();
		numberText.clearAnimation();
	}

	/**
	 * Builds the item list with type codes 0 (browser), 1 (Google Play, added only when supported)
	 * and 2 (clipboard). Each item starts checked, hidden and with status 4. scanAllItems and
	 * cleanAllItems look items up by these codes.
	 */
	private void initItems() {
		items = new ArrayList<HistoryItem>();
		HistoryItem item = new HistoryItem();
		item.setType(0);
		item.setName(getResources().getString(R.string.optimizer_history_br));
		item.setStatus(4);
		item.setAnimationVisible(false);
		item.setChecked(true);
		items.add(item);
		if (CleanupHelper.isGooglePlaySupported(context)) {
			item = new HistoryItem();
			item.setType(1);
			item.setName(getResources().getString(R.string.optimizer_history_gp));
			item.setStatus(4);
			item.setAnimationVisible(false);
			item.setChecked(true);
			items.add(item);
		}
		item = new HistoryItem();
		item.setType(2);
		item.setName(getResources().getString(R.string.optimizer_history_cd));
		item.setStatus(4);
		item.setAnimationVisible(false);
		item.setChecked(true);
		items.add(item);
	}

	private void disableActionButton() {
		actionButton.setEnabled(false);
		actionButton.setTextColor(getResources().getColor(
				R.color.optimizer_common_text_disable_color));
	}

	private void enableActionButton() {
		actionButton.setEnabled(true);
		actionButton.setTextColor(context.getResources().getColor(
				R.color.optimizer_common_text_color));
	}

	/**
	 * State is set to SCANNING before ScanThread starts, because updateItemAnimation only stores a
	 * range while in that state. Totals are zeroed because prepareCleanTotals adds to them.
	 */
	final void startScan2() {
		this.setState(HistoryState.SCANNING);
		totalSize = 0;
		selectedSize = 0;
		showScanningUi();
		new ScanThread(this).start();
	}

	/**
	 * CLEANNING is set before CleanThread starts, so onCheckedChanged ignores toggles during the
	 * clean and updateItemAnimation measures shrinking ranges.
	 */
	final void startClean() {
		actionButton.setText(getResources().getString(
				R.string.optimizer_history_clean_uping));
		disableActionButton();
		this.setState(HistoryState.CLEANNING);
		new CleanThread(this).start();
	}

	/**
	 * Redraws or starts the cleaning screen. totals sums the remaining from-to of checked items
	 * not yet animating and feeds the countdown. Items already animating are marked status 3 and
	 * snapped to their final count.
	 */
	private void startCleanUi() {
		int totals = 0;
		for (HistoryItem item : (List<HistoryItem>) items) {
			if (!item.isAnimationVisible() && item.isChecked()) {
				totals += item.getFrom()
						- item.getTo();
			}
			if (item.isAnimationVisible() && item.isChecked()) {
				item.setStatus(3);
				item.setCount(item.getTo());
			}
		}
		adapter.notifyDataSetChanged();
		magnifierView.setVisibility(View.INVISIBLE);
		fileLayout
				.setBackgroundResource(R.drawable.img_sys_tuner_history_files_to_clean);
		scanningView.setVisibility(View.INVISIBLE);
		numberText.setVisibility(View.VISIBLE);
		numberText.setText(String.valueOf(selectedSize));
		numberText.setTextColor(getResources().getColor(R.color.red));
		itemsText.setText(getResources().getString(
				R.string.optimizer_history_items));
		itemsText.setVisibility(View.VISIBLE);
		actionButton.setText(getResources().getString(
				R.string.optimizer_history_clean_uping));
		disableActionButton();
		startProgress(totals);
		handler.obtainMessage(5).sendToTarget();
	}

	/**
	 * Auto-selects every item whose scan found something and adds its range to totalSize. For
	 * example, 12 browser entries plus 1 clipboard entry give 13. selectedSize starts equal to
	 * that total.
	 */
	private void prepareCleanTotals() {
		for (HistoryItem item : (List<HistoryItem>) items) {
			if (item.getTo() - item.getFrom() > 0) {
				item.setStatus(1);
				item.setChecked(true);
				totalSize += item.getTo()
						- item.getFrom();
			}
		}
		selectedSize = totalSize;
	}

	// do the actual action

	final void scanAllItems() {
		// browser
		HistoryItem item = HistoryItem.find(items, 0);
		// Each source is only read when its item exists and is checked. A null result counts as an
		// empty range, so the item is unchecked.
		if (item != null && item.isChecked()) {
			String[] allList = CleanupHelper.getBrowserHistory(context);
			if (allList != null) {
				updateItemAnimation(0, allList.length, item);

			} else {
				updateItemAnimation(0, 0, item);
			}
		}
		// google play
		item = HistoryItem.find(items, 1);
		if (item != null && item.isChecked()) {
			List list = CleanupHelper.getGooglePlayHistory(context);
			if (list != null) {
				updateItemAnimation(0, list.size(), item);
			} else {
				updateItemAnimation(0, 0, item);
			}
		}
		// clipboard
		item = HistoryItem.find(items, 2);
		if (item != null && item.isChecked()) {
			String data = CleanupHelper.getClipboardText(clipboard);
			// The clipboard counts as one entry when it holds non-empty text, and zero otherwise.
			if (data != null && !data.equals("")) {
				updateItemAnimation(0, 1, item);
			} else {
				updateItemAnimation(0, 0, item);
			}
		}
	}

	/**
	 * Clears only the sources whose items are still checked, so items unchecked by an empty scan
	 * or by the user are left alone.
	 */
	final void cleanAllItems() {
		HistoryItem item = HistoryItem.find(items, 0);
		if (item != null && item.isChecked()) {
			CleanupHelper.clearBrowserHistory(context);
		}
		item = HistoryItem.find(items, 1);
		if (item != null && item.isChecked()) {
			CleanupHelper.clearGooglePlayHistory(context);
		}
		item = HistoryItem.find(items, 2);
		if (item != null && item.isChecked()) {
			CleanupHelper.clearClipboard(clipboard);
		}
	}

	@Override
	public void startScan() {
		// Only a visible fragment in WAITING starts a scan, so onStart does not start a second
		// scan after the first.
		if (isCurrentFragment() && getState() == HistoryState.WAITING) {
			startScan2();
		}
	}

	// fields
	private Button actionButton;
	private ImageView magnifierView;
	private ImageView scanningView;
	private ImageView translucenceView;
	private ImageView horizontalShadow;
	private ImageView verticalShadow;
	private LinearLayout fileLayout;
	private RelativeLayout recordNowLayout;
	private TextView itemsText;
	private TextView messageText;
	private ListView listView;
	private TextView thisTimeSummary;
	private TextView allCleanSummary;
	/**
	 * Receives the items and totals shared with the background threads; message 5 is posted to it
	 * to move the item animation sequence forward.
	 */
	ResultHandler handler;
	private Context context;
	/**
	 * Raw list holding HistoryItem objects; the loops in this class cast it to List<HistoryItem>.
	 */
	List items;
	HistoryAdapter adapter;
	private TranslateScanAnimation scanAnimation;
	private RotateAnimation rotateAnimation;
	private LinearLayout resultLayout;
	private LinearLayout messageLayout;
	private LinearLayout resultDetailLayout;
	/**
	 * Sum of positive scan ranges found by the last scan or rescan.
	 */
	private int totalSize;
	/**
	 * Sum of ranges of the currently checked items. onCheckedChanged recomputes it, and
	 * showCleanedResult adds it to the stored lifetime count.
	 */
	int selectedSize;
	private TextView allCleanSummaryText;
	private Button doneButton;
	private boolean nothingToClean;
	private AdView adView;

	private ProgressAnimation progressAnimation;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.isEnabled()
				&& getState() != HistoryState.CLEANNING) {
			int itemId = (Integer) buttonView.getTag();
			selectedSize = 0;
			for (HistoryItem item : (List<HistoryItem>) items) {
				if (itemId == item.getType()) {
					item.setChecked(isChecked);
					if (isChecked)
						item.setStatus(1);
					else
						item.setStatus(2);
				}
				if (item.isChecked()
						&& item.getTo() - item.getFrom() > 0) {
					selectedSize += item.getTo()
							- item.getFrom();
				}
			}
			numberText.setText(String.valueOf(selectedSize));
			if (actionButton.getText().equals(
					getResources()
							.getString(R.string.optimizer_history_clean_up))) {
				if (selectedSize <= 0)
					disableActionButton();
				else
					enableActionButton();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ViewGroup root = (ViewGroup) getView();
		root.removeAllViewsInLayout();
		root.addView(onCreateView(inflater, root, null));
		restoreState();
		updateShadows(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentId = 2;
		context = this.getActivity().getApplicationContext();
		// for read preference
		AntiTheftPrefs.init(context);
		handler = new ResultHandler(this);
		clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);

		initAnimations();
		initItems();
		this.nothingToClean = false;
		this.setState(HistoryState.WAITING);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, so onConfigurationChanged can add the returned view to the
		// existing root itself.
		View root = inflater.inflate(R.layout.optimizer_history_fragment,
				container, false);
		initViews(root);
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adView.destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		adView.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onStart() {
		super.onStart();
		startScan();
	}

}
