/*
 * Shows the protection level, monitored apps and VPN-routed apps as one RecyclerView list, and
 * keeps their on/off choices in WtpSettings. initData builds the rows on a background thread and
 * posts each one to the fragment's handler, which appends it to items, the list the adapter shows.
 * Once the last row arrives, the handler sorts the VPN rows by label and closes the progress
 * dialog. vpnHeaderPosition and the visible range decide when a popup tip is drawn next to the VPN
 * header row. EventBus events and lifecycle calls rebind rows, and onStop restarts the VPN when
 * its set of checked apps has changed.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.consumer.vpn.VpnAgentActivity;
import com.pelsavio.tmmssuite.consumer.vpn.VpnUtil;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.ext.wtp.AlertAppRegistry;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.uicomponent.AlertDialog2.AlertDialogBuilder;
import com.pelsavio.uicomponent.RecyclerItemAdapter;
import com.pelsavio.uicomponent.ItemViewHolder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppFragment extends Fragment {
    /**
     * A11Y and VPN header rows show a permission label and open a dialog when tapped, and only VPN
     * shows the switcher; EMPTY is the last row, disabled and with its info area kept invisible.
     */
    enum HeaderType {EMPTY, A11Y, VPN}

    WtpSettings protectionPrefs = WtpSettings.getInstance();
    /**
     * Backing list of the adapter built in onCreateView; every change must be followed by a notify
     * call so the RecyclerView matches it.
     */
    List<ListItem> items = new ArrayList<>();
    /**
     * Set on the loader thread by initData; its keys are the packages that get VPN rows, and it
     * also answers category checks during loading.
     */
    private VpnUtil.CategoryMap vpnApps;
    /**
     * Monitored packages, also set on the loader thread, that become the non-VPN app rows.
     */
    private List<String> packageNames;
    private PackageManager packageManager = PackageUtils.getPackageManager();
    private Context context = null;
    private RecyclerView recyclerView;
    private RecyclerItemAdapter adapter;
    private boolean contentShieldEnabled = false;
    private PopupWindow tipPopup = null;
    private boolean lostVpnTipPrepared = false;
    private boolean lostVpnTipShown = false;
    /**
     * Index of the VPN header row in items, or -1 when there is none; it is shifted whenever the
     * feature demo row is inserted or removed above it, and rebinding the header resets it from
     * the layout position.
     */
    private int vpnHeaderPosition = -1;
    private ProgressDialog progressDialog = null;
    /**
     * Set once the end-of-list message is handled; from then on the handler drops any further
     * rows, and the progress dialog is no longer shown.
     */
    private boolean itemListDone = false;
    private int firstVisiblePos;
    /**
     * Holds the last visible index minus the rows covered by topVisibleHeight, worked out in
     * updateVisiblePositions.
     */
    private int lastVisiblePos;
    private int topVisibleHeight = 0;
    /**
     * Starts at 1 so the division in updateVisiblePositions never divides by zero before an app
     * row has been measured.
     */
    private int itemHeight = 1;
    private ListItem featureDemoItem = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // VPN app rows as they arrive, kept so they can be sorted by label and put back together
        // once the list is complete.
        private ArrayList<ListItem> pendingItems = new ArrayList<>();
        private ListItem vpnHeaderItem = null;

        @Override
        public void handleMessage(Message msg) {
            // Rows still queued after the fragment has left its activity, or after the list is
            // finished, are dropped here.
            if (isAdded() && !isDetached() && !itemListDone) {
                switch (msg.what) {
                    case 1:
                        ListItem item = (ListItem) msg.obj;
                        if (item.vpnHeader != null && item.vpnHeader.type == HeaderType.VPN) {
                            // The header is about to be appended, so its index is the current
                            // size.
                            vpnHeaderPosition = items.size();
                            vpnHeaderItem = item;
                        }
                        if (item.appInfo != null && item.appInfo.vpnApp) {
                            pendingItems.add(item);
                        }
                        items.add(item);
                        adapter.notifyItemInserted(items.size() - 1);
                        break;
                    // Example: [level, A11Y, app, VPN, vpnZ, vpnB, EMPTY] loses its two VPN rows,
                    // leaving size 5 and index 4; adding them back sorted at index 4 gives [...,
                    // VPN, vpnB, vpnZ, EMPTY], and rows 4 to 5 are refreshed.
                    case 10:
                        itemListDone = true;
                        if (pendingItems.size() > 0) {
                            Collections.sort(pendingItems, new LabelComparator());
                            items.removeAll(pendingItems);
                            // The last row is the EMPTY trailer added last by initData, so the
                            // sorted VPN rows go right before it.
                            int index = items.size() - 1;
                            items.addAll(index, pendingItems);
                            pendingItems.clear();
                            adapter.notifyItemRangeChanged(index, items.size() - index - 1);
                            // Posted through this handler, so onDestroy cancels it and closes the
                            // dialog itself.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityUtil.dismissProgress(progressDialog);
                                }
                            }, 300);
                            // Row positions changed with the reorder, so the visible range is read
                            // again before the tip check.
                            updateVisiblePositions(recyclerView);
                            if (prepareLostVpnTip("item list done", 1)) {
                                refreshVpnHeader();
                            }
                        } else {
                            // When no VPN app survived filtering, the orphan VPN header is
                            // dropped and vpnHeaderPosition is cleared.
                            if (vpnHeaderItem != null) {
                                // The old index is needed for notifyItemRemoved, so it is looked
                                // up before the row is removed.
                                int headerPos = items.indexOf(vpnHeaderItem);
                                items.remove(vpnHeaderItem);
                                adapter.notifyItemRemoved(headerPos);
                                vpnHeaderPosition = -1;
                            }
                            ActivityUtil.dismissProgress(progressDialog);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Leaves both positions unchanged unless the layout manager is a LinearLayoutManager.
     */
    private void updateVisiblePositions(RecyclerView view) {
        if (view != null) {
            RecyclerView.LayoutManager layoutMgr = view.getLayoutManager();
            if (layoutMgr instanceof LinearLayoutManager) {
                firstVisiblePos = ((LinearLayoutManager) layoutMgr).findFirstVisibleItemPosition();
                // Rows hidden under the top area are taken off the end, rounding up once 90% of a
                // row is covered: with topVisibleHeight 200 and itemHeight 100, (200 + 90) / 100 =
                // 2, so a last index of 12 becomes 10; with the initial itemHeight 1 and height 0
                // nothing is taken off.
                lastVisiblePos = ((LinearLayoutManager) layoutMgr).findLastVisibleItemPosition()
                        - (topVisibleHeight + itemHeight * 9 / 10) / itemHeight;
            }
        }
    }

    /**
     * Does nothing while a tip is already showing. bRunningTips swaps in the turn-off title and
     * hides the description.
     */
    private synchronized void showLostVpnTip(View anchor, boolean bRunningTips, boolean showUp) {
        if (anchor != null && (tipPopup == null || !tipPopup.isShowing())) {
            View content = LayoutInflater.from(context).inflate(R.layout.wtp_vpn_tips, null);

            TextView tvTitle = (TextView) content.findViewById(R.id.tv_title);
            if (bRunningTips) {
                TextView tvDesc = (TextView) content.findViewById(R.id.tv_desc);
                tvTitle.setText(R.string.vpn_turn_off_tip);
                tvDesc.setVisibility(View.GONE);
            }

            View arrowUp = content.findViewById(R.id.img_arrow_up);
            View arrowDown = content.findViewById(R.id.img_arrow_down);
            (showUp ? arrowUp : arrowDown).setVisibility(View.GONE);
            // Measuring with zero specs, which is MeasureSpec.UNSPECIFIED, gives the popup its
            // natural width and height before it is shown.
            content.measure(0, 0);
            tipPopup = new PopupWindow(content, content.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipPopup.dismiss();
                }
            });
            tipPopup.setTouchable(true);
            tipPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans_white)));
            // Any touch closes the tip, and returning false lets that touch reach the views as
            // usual.
            tipPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    v.performClick();
                    tipPopup.dismiss();
                    return false;
                }
            });

            // Vertical position is the top area height plus the anchor's y inside the list plus a
            // 116 dp offset; the popup's own height is then taken away when it sits above, or the
            // anchor's height is added when it sits below.
            float y = topVisibleHeight + anchor.getY() + ActivityUtil.dpToPx(anchor.getContext(), 116.0F);
            if (showUp) {
                y -= content.getMeasuredHeight();
            } else {
                y += anchor.getMeasuredHeight();
            }
            tipPopup.showAtLocation(recyclerView, Gravity.RIGHT | Gravity.TOP, 0, (int) y);
        }
    }

    /**
     * The host activity must be a TrackedActivity for the cast, and the tip is skipped if it is no
     * longer running when the delay ends; onDestroy removes the pending post.
     */
    private synchronized void showPopupWindowDelayed(final View anchor, final boolean bRunningTips, final boolean showUp,
                                                     int delay) {
        Logger.debug("AppFragment", "showPopupWindow, delay: " + delay);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((TrackedActivity) getActivity()).isRunning()) {
                    showLostVpnTip(anchor, bRunningTips, showUp);
                }
            }
        }, delay);
    }

    /**
     * Called on the loader thread, so the row goes through the handler rather than into items
     * directly; switchOn records the VPN state at load time.
     */
    private void addHeader(HeaderType type) {
        VpnHeader header = new VpnHeader();
        header.type = type;
        header.switchOn = VpnUtil.isVpnOn();
        ListItem item = new ListItem(header);
        handler.obtainMessage(1, item).sendToTarget();
    }

    /**
     * Only levels 0, 1 and 2 produce text; any other value leaves the row's level text as it was.
     */
    private void setLevelText(ItemViewHolder holder, int protectLevel) {
        Logger.debug("AppFragment", "setLevel: " + protectLevel);
        String desc = null;
        switch (protectLevel) {
            case 0:
                String visible = "ProtectionLevel_ChangedTo_" + "Low";
                desc = getString(R.string.level_0) + " - " + getString(R.string.wtp_info_low);
                break;
            case 1:
                visible = "ProtectionLevel_ChangedTo_" + "Normal";
                desc = getString(R.string.level_1) + " - " + getString(R.string.wtp_info_middle);
                break;
            case 2:
                visible = "ProtectionLevel_ChangedTo_" + "High";
                desc = getString(R.string.level_2) + " - " + getString(R.string.wtp_info_high);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(desc)) {
            // Text is "label - description", and the color and bold spans run from 0 to the first
            // " - ", so only the level label is styled.
            SpannableStringBuilder levelDesc = new SpannableStringBuilder(desc);
            levelDesc.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.charcoal)), 0,
                    desc.indexOf(" - "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            levelDesc.setSpan(new StyleSpan(Typeface.BOLD), 0, desc.indexOf(" - "), 0);
            holder.setText(R.id.tv_level, levelDesc);
        }
    }

    /**
     * Runs on the loader thread and posts one row for each installed, enabled package that is not
     * filtered out. Returns at once when the chosen source is null or empty.
     */
    private void loadApps(boolean bVpn) {
        Collection<String> pkgNameList = bVpn ? vpnApps.keySet() : packageNames;
        if (pkgNameList == null || pkgNameList.size() == 0)
            return;

        for (String pkgName : pkgNameList) {
            PackageInfo pkgInfo = null;
            // A package that cannot be resolved leaves pkgInfo null and falls into the branch that
            // clears its flag.
            try {
                pkgInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            } catch (Exception ignored) {
            }
            AppInfo appInfo = new AppInfo();
            appInfo.packageName = pkgName;
            appInfo.vpnApp = bVpn;
            if (pkgInfo != null && pkgInfo.applicationInfo != null && pkgInfo.applicationInfo.enabled) {
                if (bVpn) {
                    // Normal or shared VPN entries whose device category VpnUtil.isAppAllowed
                    // accepts for their map category get no row, and their stored VPN flag is
                    // cleared.
                    if (vpnApps.isNormal(pkgName) || vpnApps.isShared(pkgName)) {
                        String category = VpnUtil.getAppCategory(getActivity(), pkgName);
                        if (VpnUtil.isAppAllowed(category, vpnApps.getCategory(pkgName))) {
                            Logger.info("AppFragment", "ignored: " + vpnApps.getCategory(pkgName) + ", " + pkgName);
                            if (WtpSettings.getInstance().isVpnFlag(pkgName))
                                WtpSettings.getInstance().setVpnFlag(pkgName, false);
                            continue;
                        }
                    }
                }
                appInfo.installed = true;
                appInfo.icon = pkgInfo.applicationInfo.loadIcon(packageManager);
                try {
                    // loadLabel returns a CharSequence, so a label that is not a String fails the
                    // cast and the package name is used instead.
                    appInfo.appName = (String) pkgInfo.applicationInfo.loadLabel(packageManager);
                } catch (Exception e) {
                    e.printStackTrace();
                    appInfo.appName = appInfo.packageName;
                }
                ListItem item = new ListItem(appInfo);
                handler.obtainMessage(1, item).sendToTarget();
            } else {
                // Missing or disabled packages get no row, and their stored choice is cleared so
                // they are not counted as protected.
                if (bVpn) {
                    protectionPrefs.setVpnFlag(pkgName, false);
                } else {
                    protectionPrefs.setEnabled(pkgName, false);
                }
                continue;
            }
        }
    }

    /**
     * offset takes that many rows off the bottom of the visible range: with first 2, last 10 and
     * the header at 8, offset 1 gives 8 <= 9 (visible) and offset 3 gives 8 <= 7 (not visible).
     */
    private boolean isVpnHeaderVisible(int offset) {
        return vpnHeaderPosition >= 0 &&
                vpnHeaderPosition >= firstVisiblePos && vpnHeaderPosition <= lastVisiblePos - offset;
    }

    /**
     * A one-shot latch: it returns true only on the call that sets lostVpnTipPrepared, which is
     * never reset, and the caller then rebinds the header so convertHolder can show the tip.
     */
    private boolean prepareLostVpnTip(String tag, int offset) {
        boolean bRet = false;
        Logger.debug("AppFragment", "prepareLostVpnTip for : " + tag + ", mLostVpnTipPrepared: " +
                lostVpnTipPrepared + ", needToShowLostVpnTip: " + needToShowLostVpnTip() +
                ", isVpnHeaderInScreen: " + isVpnHeaderVisible(offset));
        if (!lostVpnTipPrepared && adapter != null && needToShowLostVpnTip() && isVpnHeaderVisible(offset)) {
            Logger.info("AppFragment", "Prepared LostVpnTip for " + tag);
            lostVpnTipPrepared = true;
            bRet = true;
        }

        return bRet;
    }

    /**
     * Picks the VPN title and message for VPN headers and the accessibility ones for any other
     * type.
     */
    private void showRequiredDialog(HeaderType type) {
        new AlertDialogBuilder(context)
                .setTitle(type == HeaderType.VPN ? R.string.vpn_required : R.string.a11y_required)
                .setMessage(type == HeaderType.VPN ? R.string.vpn_notify : R.string.a11y_notify)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Runs from onActivityCreated, which comes again when a retained fragment gets a new activity;
     * by then itemListDone is set, so the handler drops the rows loaded again and the existing
     * list stays.
     */
    private void initData() {
        Logger.debug("AppFragment", "initData, " + this);

        // First use opens the promotion screen and shows no progress dialog.
        if (AppPrefs.isFirstUseCs()) {
            PromotionActivity.startWithMigrate(getActivity(), false);
        } else if (WTPService.isAccessibilityEnabled() && !itemListDone) {
            progressDialog = ActivityUtil.showProgress((Activity) getActivity(), getString(R.string.wait));
        }
        // The handler handles messages in the order they were sent, so rows arrive as: A11Y
        // header, monitored apps, VPN header and VPN apps (only when the map is non-empty), the
        // EMPTY trailer, then the finish message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlertAppRegistry.refreshMonitoredPackages(context);
                vpnApps = VpnUtil.buildSupportedAppsMap(context);
                packageNames = AlertAppRegistry.getMonitoredPackages(context);
                handler.sendEmptyMessage(0);
                addHeader(HeaderType.A11Y);
                loadApps(false);
                if (vpnApps != null && vpnApps.size() > 0) {
                    addHeader(HeaderType.VPN);
                    loadApps(true);
                }
                addHeader(HeaderType.EMPTY);
                handler.sendEmptyMessage(10);
            }
        }).start();
    }

    /**
     * Works only while the VPN is on: the two-way containsAll check treats the checked VPN
     * packages and the last started ones as equal sets, ignoring order. Example: started [a, b]
     * and checked [a] differ, so the VPN is stopped and restarted through the agent only if the
     * shield is active and at least one app is still checked.
     */
    private void checkVpnAppsChanged() {
        if (VpnUtil.isVpnOn()) {
            ArrayList<String> vpnApps = getVpnAppPackages();
            ArrayList<String> vpnLastApps = VpnUtil.getStartedApps();
            if (vpnLastApps != null && (!vpnApps.containsAll(vpnLastApps) || !vpnLastApps.containsAll(vpnApps))) {
                Logger.info("AppFragment", "VPN Apps have been changed, stop vpn service ...");
                VpnUtil.stopVpn(context);
                if (ContentShield.isContentShieldActive() && vpnApps.size() > 0) {
                    Logger.info("AppFragment", "VPN Apps have been changed, restart vpn service ...");
                    VpnAgentActivity.startVpnAgent(context);
                }
            }
        }
    }

    /**
     * Lists, in row order, the VPN rows whose VPN flag is currently set; empty when there are no
     * rows.
     */
    private ArrayList<String> getVpnAppPackages() {
        ArrayList<String> vpnApps = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (ListItem item : items) {
                if (item.appInfo != null && item.appInfo.vpnApp && protectionPrefs.isVpnFlag(item.appInfo.packageName)) {
                    vpnApps.add(item.appInfo.packageName);
                }
            }
        }
        return vpnApps;
    }

    /**
     * True while the tip has not yet been shown by this fragment, the VPN is enabled in settings
     * but not running or changing state, and its previous status is none of OFF, STARTING or
     * STOPPING.
     */
    private boolean needToShowLostVpnTip() {
        return !lostVpnTipShown && protectionPrefs.isVpnEnabled() &&
                !VpnUtil.isVpnOn() && !VpnUtil.isTransitioning() &&
                VpnUtil.getPreviousStatus() != VpnUtil.VpnStatus.OFF &&
                VpnUtil.getPreviousStatus() != VpnUtil.VpnStatus.STARTING &&
                VpnUtil.getPreviousStatus() != VpnUtil.VpnStatus.STOPPING;
    }

    /**
     * Yes turns on Chrome protection and goes on to the feature demo; No only closes the dialog.
     */
    private void showFeatureDemoDialog() {
        new AlertDialogBuilder(getActivity())
                .setTitle(R.string.feature_demo_chrome_title)
                .setMessage(R.string.feature_demo_chrome_desc)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enableChromeProtection(getActivity());
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Raw Comparator that casts to ListItem and reads appInfo, so it must only be given app rows,
     * as the pending VPN rows are.
     */
    public static final class LabelComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            return compareByLabel((ListItem) a, (ListItem) b);
        }

        public int compareByLabel(ListItem item1, ListItem item2) {
            // Uses the default locale's Collator, so labels sort by language rules rather than by
            // char codes.
            return Collator.getInstance().compare(item1.appInfo.appName, item2.appInfo.appName);
        }
    }

    /**
     * True when the header is nearer the bottom of the visible range, which makes the tip open
     * above it: with first 0, last 10 and the header at 7, 7 rows above beat 3 below.
     */
    private boolean isVpnHeaderNearTop() {
        int aboveItems = vpnHeaderPosition - firstVisiblePos;
        int belowItems = lastVisiblePos - vpnHeaderPosition;
        Logger.info("AppFragment", "VpnHeader, aboveItems: " + aboveItems + ", belowItems: " + belowItems);
        return aboveItems > belowItems;
    }

    /**
     * Adds or removes the feature demo row to match the current conditions, refreshes every row
     * only when the shield state really changed, and sets the grey mask.
     */
    public void onStatusChanged() {
        Logger.debug("AppFragment", "onStatusChanged");
        if (ContentShield.isContentShieldActive() && AppPrefs.isFirstShowFeatureDemoTip()
                && ActivityUtil.isPackageInstalled("com.android.chrome", getActivity())
                && WtpSettings.getInstance().isEnabled("com.android.chrome")) {
            // Only inserted when no demo row was ever created; after removal featureDemoItem stays
            // set, so later calls do not insert it again.
            if (featureDemoItem == null) {
                featureDemoItem = new ListItem(true);
                // The demo row is inserted at the top, which shifts every later position by one.
                // vpnHeaderPosition is shifted along with it.
                items.add(0, featureDemoItem);
                if (vpnHeaderPosition >= 0)
                    vpnHeaderPosition++;
                adapter.notifyDataSetChanged();
            }
        } else if (featureDemoItem != null) {
            // The header index is only moved back when the row was actually removed.
            if (items.remove(featureDemoItem) && vpnHeaderPosition > 0)
                vpnHeaderPosition--;
            adapter.notifyDataSetChanged();
        }
        if (ContentShield.isContentShieldActive() != contentShieldEnabled) {
            Logger.info("AppFragment", "onStatusChanged, really changed");
            contentShieldEnabled = ContentShield.isContentShieldActive();
            adapter.notifyDataSetChanged();
        }
        // View.setForeground exists only from API 23, so older devices get no disabled mask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setForeground(contentShieldEnabled ? null
                    : getResources().getDrawable(R.drawable.img_disable_mask));
        }
    }

    /**
     * vpnApp decides which setting holds the checked state: the VPN flag for VPN rows, the enabled
     * flag for the others.
     */
    static class AppInfo {
        public String packageName;
        public String appName;
        public Drawable icon = null;
        public boolean installed = false;
        public boolean vpnApp = false;

        @Override
        public String toString() {
            return "pkgName: " + packageName +
                    ", appName: " + appName +
                    ", installed: " + installed +
                    ", bVpn: " + vpnApp +
                    ", bChecked: " + (vpnApp ? WtpSettings.getInstance().isVpnFlag(packageName)
                    : WtpSettings.getInstance().isEnabled(packageName));
        }
    }

    /**
     * One row, whose kind is set by the constructor used; convertHolder tests them in order: demo,
     * level >= 0, app, then header.
     */
    static class ListItem {
        boolean isFeatureDemo = false;
        int level = -1;
        AppInfo appInfo = null;
        VpnHeader vpnHeader = null;

        public ListItem(int lv) {
            level = lv;
        }

        public ListItem(AppInfo info) {
            appInfo = info;
        }

        public ListItem(VpnHeader header) {
            vpnHeader = header;
        }

        public ListItem(boolean featureDemo) {
            this.isFeatureDemo = featureDemo;
        }

        @Override
        public String toString() {
            return level >= 0 ? "Level: " + level : appInfo != null ? appInfo.toString() :
                    vpnHeader != null ? vpnHeader.toString() : "";
        }
    }

    /**
     * switchOn is written by the switcher toggle, while binding reads VpnUtil.isVpnOn directly.
     */
    static class VpnHeader {
        public HeaderType type = HeaderType.EMPTY;
        public boolean switchOn = false;

        @Override
        public String toString() {
            return "VpnHeader: " + type + ", SwitcherOn: " + switchOn;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug("AppFragment", "onActivityCreated, " + this);
        // Starting value for the comparison in onStatusChanged, so the first resume refreshes only
        // if the state has changed since.
        contentShieldEnabled = ContentShield.isContentShieldActive();
        initData();
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.debug("AppFragment", "onAttach activity, " + this);
        super.onAttach(activity);
        // Either onAttach path leaves context pointing at the host, and the dialogs and popups use
        // it.
        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug("AppFragment", "onAttach context, " + this);
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Retains the fragment instance so the tab state is kept when the activity is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("AppFragment", "onCreate");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The instance is retained, so this registration lasts across activity restarts until
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("AppFragment", "onCreateView");

        View view = inflater.inflate(R.layout.wtp_tab_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_child_scroll);
        RecyclerView.LayoutManager layoutMgr = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutMgr);
        // A bind with payloads only updates the checkbox drawable for the VPN state, and a full
        // bind goes through convertHolder.
        adapter = new RecyclerItemAdapter<ListItem>(getActivity(), R.layout.wtp_app_item, items) {
            @Override
            public void convert(ItemViewHolder holder, ListItem item, List<Object> payloads) {
                if (payloads != null && !payloads.isEmpty()) {
                    if (item.appInfo != null) {
                        ((CheckBox) holder.findView(R.id.checkbox_selected)).setButtonDrawable(
                                item.appInfo.vpnApp && !VpnUtil.isVpnOn() ? R.drawable.cb_common_gray : R.drawable.cb_common);
                    }
                } else {
                    convertHolder(holder, item);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // not in use
            }

            // Positions are read again when scrolling settles, and the tip check here needs the
            // header 3 rows clear of the bottom.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateVisiblePositions(recyclerView);
                if (prepareLostVpnTip("onScrollStateChanged", 3)) {
                    refreshVpnHeader();
                }
            }
        });
        // Decided before the demo row is added, so a first view ends up with [demo, level], while
        // a recreated view keeps the rows it already has.
        boolean firstView = items.isEmpty();
        if (ContentShield.isContentShieldActive() && AppPrefs.isFirstShowFeatureDemoTip()
                && ActivityUtil.isPackageInstalled("com.android.chrome", getActivity())
                && WtpSettings.getInstance().isEnabled("com.android.chrome")
                && featureDemoItem == null) {
            featureDemoItem = new ListItem(true);
            items.add(featureDemoItem);
        }
        if (firstView)
            items.add(new ListItem(protectionPrefs.get(WtpSettings.wrsLevel).intValue()));

        return view;
    }

    @Override
    public void onDestroy() {
        Logger.debug("AppFragment", "onDestroy");
        // Drops queued rows, pending tip posts and the delayed progress dismissal before the
        // dialogs themselves are closed.
        handler.removeCallbacksAndMessages(null);
        if (tipPopup != null && tipPopup.isShowing())
            tipPopup.dismiss();
        ActivityUtil.dismissProgress(progressDialog);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        Logger.debug("AppFragment", "onDetach, " + this);
        super.onDetach();
    }

    /**
     * Runs on the main thread, as the EventBus annotation asks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WtpEvent event) {
        final String name = event.getName();
        if (!TextUtils.isEmpty(name)) {
            if (name.equals("EV_STATUS_CHANGED")) {
                onStatusChanged();
            } else if (name.equals("EV_VPN_CHANGED")) {
                prepareLostVpnTip(name, 1);
                refreshVpnHeader();
                // Example: header at 3 and 7 rows gives start 4 and count 2, rows 4 and 5, the VPN
                // apps before the trailer; the non-null payload makes the adapter only swap
                // checkbox drawables. With no header (-1) the range is rows 0 to size-2.
                adapter.notifyItemRangeChanged(vpnHeaderPosition + 1,
                        items.size() - vpnHeaderPosition - 2, new Object());
            } else if (name.equals("EV_TOP_VISIBLE_HEIGHT")) {
                topVisibleHeight = event.getValue();
            }
        }
    }

    @Override
    public void onResume() {
        Logger.debug("AppFragment", "onResume");
        super.onResume();

        // Only logs here; refreshVpnHeader below rebinds the header, and that is where a prepared
        // tip is shown.
        if (prepareLostVpnTip("onResume", 1)) {
            Logger.info("AppFragment", "needToShowLostVpnTip in onResume");
        }
        refreshVpnHeader();
        onStatusChanged();
        // The progress dialog comes back while loading is still under way, unless one is already
        // showing.
        if (!itemListDone && ContentShield.isContentShieldActive() &&
                (progressDialog == null || !progressDialog.isShowing())) {
            progressDialog = ActivityUtil.showProgress((Activity) getActivity(), getString(R.string.wait));
        }
    }

    @Override
    public void onStop() {
        Logger.debug("AppFragment", "onStop");
        // Runs before the fragment stops, so a changed set of VPN apps is applied when the user
        // leaves this screen.
        checkVpnAppsChanged();
        super.onStop();
    }

    /**
     * Shows only the body group for this row's kind and then binds it; holders are recycled, so
     * every listener and state is set again on each bind.
     */
    public void convertHolder(final ItemViewHolder holder, final ListItem item) {
        Logger.debug("AppFragment", "convertHolder:" + item.level);
        holder.setVisibility(R.id.feature_demo_tip, item.isFeatureDemo ? View.VISIBLE : View.GONE);
        holder.setVisibility(R.id.ly_level_body, item.level >= 0 ? View.VISIBLE : View.GONE);
        holder.setVisibility(R.id.ly_app_body, item.appInfo != null ? View.VISIBLE : View.GONE);
        holder.setVisibility(R.id.ly_header_body, item.vpnHeader != null ? View.VISIBLE : View.GONE);
        holder.setVisibility(R.id.divider, item.vpnHeader != null && item.vpnHeader.type == HeaderType.EMPTY
                ? View.GONE : View.VISIBLE);

        if (item.isFeatureDemo) {
            // With Chrome protection off, this asks to turn it on first; otherwise it opens the
            // demo, clears the first-show flag and takes the row out of items.
            holder.setOnClickListener(R.id.feature_demo_tip, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!protectionPrefs.isEnabled("com.android.chrome")) {
                        showFeatureDemoDialog();
                    } else {
                        Intent intent = new Intent(getActivity(), FeatureDemoActivity.class);
                        getActivity().startActivity(intent);
                        AppPrefs.setFirstShowFeatureDemoTip(false);
                        items.remove(featureDemoItem);
                    }
                }
            });
            // Closing the tip hides it, moves the header index back by one, clears the first-show
            // flag and refreshes the whole list.
            holder.setOnClickListener(R.id.tip_close, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.setVisibility(R.id.feature_demo_tip, View.GONE);
                    vpnHeaderPosition--;
                    AppPrefs.setFirstShowFeatureDemoTip(false);
                    items.remove(featureDemoItem);
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (item.level >= 0) {
            holder.setEnabled(R.id.ly_level_body, ContentShield.isContentShieldActive());
            holder.setOnClickListener(R.id.ly_level_body, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(context);
                    final String[] itemList = {getString(R.string.level_0), getString(R.string.level_1),
                            getString(R.string.level_2)};
                    builder.setTitle(R.string.title_protectlevel);
                    builder.setSingleChoiceItems(itemList,
                            protectionPrefs.get(WtpSettings.wrsLevel).intValue(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int protectLevel) {
                                    // Stores the chosen level and rebinds this row, which reads
                                    // the setting into item.level and redraws the text.
                                    protectionPrefs.put(WtpSettings.wrsLevel, Integer.valueOf(protectLevel));
                                    dialog.dismiss();
                                    adapter.notifyItemChanged(holder.getLayoutPosition());
                                }
                            });
                    builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                }
            });
            // Read from settings on every bind, so the row always shows the stored level.
            item.level = protectionPrefs.get(WtpSettings.wrsLevel).intValue();
            setLevelText(holder, item.level);
        } else if (item.appInfo != null) {
            // The first app row with a real measured height sets itemHeight; after that the check
            // stops measuring.
            if (itemHeight < 10) {
                holder.getItemView().measure(0, 0);
                int height = holder.getItemView().getMeasuredHeight();
                if (height > 0)
                    itemHeight = height;
                Logger.debug("AppFragment", "itemHeight: " + height);
            }
            holder.setEnabled(R.id.ly_app_body, ContentShield.isContentShieldActive() && item.appInfo.installed);
            // Tapping the row flips the checkbox, and the checkbox listener bound below saves the
            // change.
            holder.setOnClickListener(R.id.ly_app_body, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean bChecked = item.appInfo.vpnApp ? protectionPrefs.isVpnFlag(item.appInfo.packageName) :
                            protectionPrefs.isEnabled(item.appInfo.packageName);
                    holder.setChecked(R.id.checkbox_selected, !bChecked);
                }
            });
            holder.setImage(R.id.icon, item.appInfo.icon);
            holder.setText(R.id.tv_app_name, item.appInfo.appName);
            holder.setVisibility(R.id.tv_desc, !item.appInfo.installed ? View.VISIBLE : View.GONE);
            holder.setTextRes(R.id.tv_desc, R.string.im_not_installed);
            ((CheckBox) holder.findView(R.id.checkbox_selected)).setButtonDrawable(
                    item.appInfo.vpnApp && !VpnUtil.isVpnOn() ? R.drawable.cb_common_gray : R.drawable.cb_common);
            holder.setEnabled(R.id.checkbox_selected,
                    ContentShield.isContentShieldActive() && item.appInfo.installed ? true : false);
            // Cleared before setChecked so that loading the stored state into a recycled holder
            // does not fire the previous row's listener and write settings.
            holder.setOnCheckedChangeListener(R.id.checkbox_selected, null);
            boolean bChecked = item.appInfo.vpnApp ? protectionPrefs.isVpnFlag(item.appInfo.packageName) :
                    protectionPrefs.isEnabled(item.appInfo.packageName);
            holder.setChecked(R.id.checkbox_selected, bChecked);

            // The first time a checked non-VPN app is bound, an analytics event is logged once and
            // the auto-add flag keeps it from being logged again.
            if (bChecked && !item.appInfo.vpnApp && !protectionPrefs.isAutoAddFlag(item.appInfo.packageName)) {
                AnalyticsTracker.getInstance(context).logVpnAppAdd(item.appInfo.vpnApp, item.appInfo.appName,
                        item.appInfo.packageName, true);
                protectionPrefs.setAutoAddFlag(item.appInfo.packageName, true);
            }

            // For non-VPN rows this matches bChecked already; it only makes a difference for a
            // Chrome VPN row whose own VPN flag is off.
            if (!TextUtils.isEmpty(item.appInfo.packageName) &&
                    item.appInfo.packageName.equals("com.android.chrome") && protectionPrefs.isEnabled("com.android.chrome")) {
                holder.setChecked(R.id.checkbox_selected, true);
            }

            holder.setOnCheckedChangeListener(R.id.checkbox_selected, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // Looks up the row by the holder's current position rather than the captured
                    // item, so it saves the row the holder shows now.
                    ListItem item = items.get(holder.getLayoutPosition());
                    if (item.appInfo != null) {
                        if (item.appInfo.vpnApp) {
                            protectionPrefs.setVpnFlag(item.appInfo.packageName, checked);
                            if (checked && !AppPrefs.isVpnTurnOffTipShown() && !VpnUtil.isVpnOn()
                                    && !VpnUtil.isTransitioning()) {
                                ArrayList<String> vpnApps = getVpnAppPackages();
                                // The VPN starts on its own only when this tick makes exactly one
                                // VPN app checked, the turn-off tip has never been shown, and the
                                // VPN is off and not changing state.
                                if (vpnApps != null && vpnApps.size() == 1) {
                                    VpnUtil.startVpn(getActivity(), vpnApps);
                                    protectionPrefs.setVpnEnabled(true);
                                }
                            }
                        } else
                            protectionPrefs.setEnabled(item.appInfo.packageName, checked);
                        if (checked) {
                            AnalyticsTracker.getInstance(context).logVpnAppAdd(item.appInfo.vpnApp, item.appInfo.appName,
                                    item.appInfo.packageName, false);
                        }
                    }
                }
            });
        } else if (item.vpnHeader != null && item.vpnHeader.type != HeaderType.EMPTY) {
            holder.setEnabled(R.id.ly_header_body, ContentShield.isContentShieldActive());
            holder.setOnClickListener(R.id.ly_header_body, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRequiredDialog(item.vpnHeader.type);
                }
            });
            holder.setVisibility(R.id.ly_info, View.VISIBLE);
            holder.setTextRes(R.id.tv_permission, item.vpnHeader.type == HeaderType.VPN ? R.string.vpn_required :
                    R.string.a11y_required);
            holder.setVisibility(R.id.switcher, item.vpnHeader.type == HeaderType.VPN ? View.VISIBLE : View.GONE);
            if (item.vpnHeader.type == HeaderType.VPN) {
                // Header rows rebind after shifts, so the tracked index is taken from the holder's
                // real position.
                vpnHeaderPosition = holder.getLayoutPosition();
                ((Switcher) holder.findView(R.id.switcher)).setCanChange(ContentShield.isContentShieldActive());
                ((Switcher) holder.findView(R.id.switcher)).setChecked(VpnUtil.isVpnOn());
                ((Switcher) holder.findView(R.id.switcher)).setOnToggleListener(new Switcher.OnToggleListener() {
                    @Override
                    public void onToggle(View view, boolean bOn) {
                        ListItem item = items.get(holder.getLayoutPosition());
                        if (item.vpnHeader != null) {
                            // Turning on with no checked VPN apps puts the switch back, shows the
                            // required dialog and saves off.
                            if (bOn) {
                                ArrayList<String> vpnApps = getVpnAppPackages();
                                if (vpnApps != null && vpnApps.size() > 0) {
                                    VpnUtil.startVpn(getActivity(), vpnApps);
                                } else {
                                    ((Switcher) view).setChecked(false);
                                    bOn = false;
                                    showRequiredDialog(item.vpnHeader.type);
                                }
                            } else {
                                VpnUtil.stopVpn(context);
                            }
                            item.vpnHeader.switchOn = bOn;
                            protectionPrefs.setVpnEnabled(bOn);
                        }
                    }
                });
                if (ContentShield.isContentShieldActive()) {
                    Logger.debug("AppFragment", "updateVpnHeader VpnState: " + VpnUtil.getPreviousStatus() + " --> " +
                            VpnUtil.getVpnStatus());
                    Logger.debug("AppFragment", "updateVpnHeader for : , mLostVpnTipPrepared: " + lostVpnTipPrepared +
                            ", mLostVpnTipShown: " + lostVpnTipShown + ", needToShowLostVpnTip: " + needToShowLostVpnTip());
                    // A prepared lost-VPN tip takes priority; otherwise the turn-off tip is shown
                    // once, the first time the VPN is found running. Both are posted 500 ms later,
                    // and isVpnHeaderNearTop picks the side.
                    if (lostVpnTipPrepared && needToShowLostVpnTip()) {
                        lostVpnTipShown = true;
                        showPopupWindowDelayed(holder.getItemView(), false, isVpnHeaderNearTop(), 500);
                    } else if (!AppPrefs.isVpnTurnOffTipShown() && VpnUtil.isVpnOn()) {
                        AppPrefs.setVpnTurnOffTipShown(true);
                        showPopupWindowDelayed(holder.getItemView(), true, isVpnHeaderNearTop(), 500);
                    }
                }
            }
        } else if (item.vpnHeader != null && item.vpnHeader.type == HeaderType.EMPTY) {
            holder.setEnabled(R.id.ly_header_body, false);
            holder.setVisibility(R.id.switcher, View.GONE);
            // INVISIBLE rather than GONE keeps the info area's space in the trailer row.
            holder.setVisibility(R.id.ly_info, View.INVISIBLE);
        }
    }

    /**
     * Safe to call before onCreateView, when there is no adapter yet.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void enableChromeProtection(Context context) {
        protectionPrefs.setEnabled("com.android.chrome", true);
        showFeatureDemo(context);
    }

    /**
     * Adds the demo row at the top only while the first-show flag is set and no demo row was ever
     * made; in all other cases it opens the demo screen at once.
     */
    public void showFeatureDemo(Context context) {
        if (AppPrefs.isFirstShowFeatureDemoTip() && featureDemoItem == null) {
            featureDemoItem = new ListItem(true);
            items.add(0, featureDemoItem);
            if (vpnHeaderPosition >= 0)
                vpnHeaderPosition++;
        } else {
            Intent intent = new Intent(context, FeatureDemoActivity.class);
            context.startActivity(intent);
        }
        refreshAdapter();
    }

    /**
     * Rebinds only the header row, which runs its convertHolder branch again, including the tip
     * logic; does nothing when there is no header.
     */
    public void refreshVpnHeader() {
        if (vpnHeaderPosition >= 0)
            adapter.notifyItemChanged(vpnHeaderPosition);
    }
}
