/*
 * Shows the detail screen for one scan result, either an installed package or a file on storage,
 * built entirely from intent extras. onCreate reads the extras and derives vulnerability and leak
 * names and scores, then runs initViews, loadAppInfo, updateRiskView, setClickListeners and
 * loadContent in that order. Later steps read fields that earlier steps set: isRansom, showFooter,
 * the bound views, and the decoded new-flag strings that the list adapters consult. The action
 * buttons write to the approved-app store, the scan-result stores and the activity result. A file
 * that cannot be deleted directly goes through a storage-permission round trip under request code
 * 20, which onActivityResult completes.
 */
package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.MarsScanHelper;
import com.pelsavio.tmmssuite.antimalware.db.PrivacyApprovedDb;
import com.pelsavio.tmmssuite.antimalware.db.ScanHistoryDb;
import com.pelsavio.tmmssuite.antimalware.model.ThreatLabel;
import com.pelsavio.tmmssuite.antimalware.pattern.AppSignature;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsBitmapPatternParser;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsResultStore;
import com.pelsavio.tmmssuite.antimalware.pattern.PrivacyPattern;
import com.pelsavio.tmmssuite.antimalware.scan.CleanToolFinder;
import com.pelsavio.tmmssuite.antimalware.scan.MalwareScanDatabase;
import com.pelsavio.tmmssuite.antimalware.scan.ScanUtil;
import com.pelsavio.tmmssuite.antimalware.ui.AppScanInfo;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.scanner.threat.CleanToolCleanActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.uicomponent.AlertDialog2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * KEY_TYPE chooses the mode: 1 is an installed package and 2 is a file. Most branches below test
 * that int, and when the extra is absent it stays 0, which matches neither branch.
 */
public class ScanDetailActivity extends TrackedActivity {
    private static final String TAG = LogTags.makeTag(ScanDetailActivity.class);

    private final boolean  disabled              = false;

    private String  virusName, packageName, appName;
    /**
     * leakBits and vulBits are hex bitmaps taken from the extras. The Names, Levels, Channels and
     * Types strings are derived from them by ScanUtil in onCreate and parseLeakInfo.
     */
    private String  leakBits, vulBits, vulNames, vulLevels, leakNames, leakChannels, leakTypes;
    /**
     * Both scores are compared against threshold in updateRiskView, and both are stored with an
     * approval.
     */
    private int vulScore, leakScore;
    private String  highVulList;
    /**
     * The list the VulItemAdapter shows. Its constructor assigns this field, so the click listener
     * in initViews maps a row position to the same name that is displayed.
     */
    private ArrayList<String> highVulNames;

    private String  newAddVulBits, newAddLeakBits;
    /**
     * The decoded "|"-joined forms of newAddVulBits and newAddLeakBits. They are filled by
     * loadContent and read by the adapters to decide whether a row shows the warning icon.
     */
    private String  newVulFlags, newLeakFlags;
    /**
     * Extras that default to 0. onResume compares them with threshold to show the new-risk label,
     * and clears the stored new-add fields when either is positive.
     */
    private int     newAddVulLevel, newAddLeakLevel;
    private String  filePath;
    private String virusType;

    private String  source; // which screen opened this one, e.g. "FROM ScanningResultActivity"

    /**
     * Built by mergeRiskBits as "name#level" entries joined by "|", and parsed by
     * loadVulnerabilityList.
     */
    private String  mergedBits;
    /**
     * Index passed to ScanHistoryDb.deleteAt by the delete menu item. It is -1 when the extra is
     * missing.
     */
    private int   historyPos           = -1;
    private int     type;   // 1 package, 2 file
    /**
     * fromHistoryList shows the delete menu. fromApproveList turns the approve button into
     * remove-approval, changes the title and stops the adapters from touching the warning icon.
     * fromUpdateList leaves only the update button.
     */
    private boolean fromHistoryList, fromApproveList, fromUpdateList;

    /**
     * Read from AppPrefs.getScanProtectLevel once in onCreate. It is the level that scores and
     * new-add levels must reach to count.
     */
    private int         threshold;
    private Context     context;
    private HideAlertHandler handler;

    /**
     * Handles message 100, which is posted 4000 ms after the network alert bar is shown, and hides
     * the bar. The weak reference lets the handler return without doing anything once the activity
     * is no longer reachable.
     */
    private class HideAlertHandler extends Handler {
        private WeakReference<ScanDetailActivity> activityRef;

        public HideAlertHandler(ScanDetailActivity act) {
            activityRef = new WeakReference<ScanDetailActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ScanDetailActivity act = activityRef.get();
            if (act == null)
                return;

            switch (msg.what) {
            case 100:
                // hide the network alert bar
                permAlertBar.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }	
    }

    /**
     * Bound in initViews. It is shown in yellow when a vulnerability row is tapped without a
     * network, and hidden again by the handler or in onResume.
     */
    private RelativeLayout permAlertBar = null;
    private TextView  alertMessage   = null;

    private LinearLayout threatInfoLayout, vulnerabilityInfoLayout, privacyInfoLayout;
    private NewListView vulnerabilityList, privacyList;
    private ImageView         appIconView;
    private TextView  appNameView, appVersionView;
    private TextView  highRiskLabel;
    private TextView leakChannelView;
    private Button    uninstallButton, approveButton, updateButton;

    /**
     * Return the user visible string representation of the threat flags.
     */
    private String decodeThreatFlags(String flags) {
        StringBuilder sb = new StringBuilder();
        // An empty or null input returns null, while a string that is not valid hex is treated as
        // zero and yields an empty string. The adapters' containsEntry treats both results as
        // having no entries.
        if (TextUtils.isEmpty(flags)) {
            return null;
        }
        BigInteger f;
        try {
            f = new BigInteger(flags, 16);
        } catch (NumberFormatException e) {
            f = BigInteger.ZERO;
        }

        // Each vulnerability pattern whose mask shares at least one bit with the flags adds its
        // text, separated by "|". For example, flags "3" (binary 11) match every pattern whose
        // mask has bit 0 or bit 1 set.
        for (AppSignature sig : MarsBitmapPatternParser.getInstance().getVulPatterns()) {
            BigInteger b = f.and(sig.getMask());
            if (!b.equals(BigInteger.ZERO)) {
                if (sb.length() >= 1) {
                    sb.append("|");
                }
                sb.append(sig.toString());
            }
        }

        return sb.toString();
    }

    /**
     * Fills the three leak strings from leakBits and derives leakScore from them. It runs in
     * onCreate before updateRiskView compares leakScore and before the approve button stores it.
     */
    private void parseLeakInfo() {
        StringBuilder leakNamesSb = new StringBuilder();
        StringBuilder leakChannelsSb = new StringBuilder();
        StringBuilder leakTypesSb = new StringBuilder();
        ScanUtil.collectCategoryNames(leakBits, leakNamesSb, leakChannelsSb, leakTypesSb);
        leakNames = leakNamesSb.toString();
        leakChannels = leakChannelsSb.toString();
        leakTypes = leakTypesSb.toString();
        leakScore = MarsScanHelper.sourceTypeOf(leakNames, leakChannels, leakTypes);
    }

    /**
     * Splits entries on "|" and compares only the text before each piece's first "#" with target,
     * using exact equality. For example, target "B@y" matches entries "A@x#3|B@y" on the second
     * piece. Empty entries give false.
     */
    private boolean containsEntry(String target, String entries) {
        boolean result = false;

        if (TextUtils.isEmpty(entries)) {
            return false;
        }
        String splitQ = "\\|";
        String[] splitText = entries.split(splitQ);
        for (int i = 0; i < splitText.length; ++i) {
            String[] entry = splitText[i].split("#");
            if (target.equals(entry[0])) {
                return true;
            }
        }

        return result;
    }

    /**
     * One row of the vulnerability list when there is no high-vulnerability list: title text and
     * content text.
     */
    private static final class NamePair {
        public final String  title, content;

        NamePair(final String title, final String content) {
            this.title = title;
            this.content = content;
        }
    }

    /**
     * Each item is split on "@". The first piece is the title, the second is the content, and any
     * further pieces are dropped. For example, "Name@Desc" gives ("Name", "Desc"), and "Name"
     * alone gives ("Name", "").
     */
    private NamePair[] toPairArray(ArrayList<String> items) {
        List<NamePair> r = new ArrayList<NamePair>();
        for (int i = 0; i < items.size(); i++) {
            String[] itemArray = items.get(i).split("@");
            if (itemArray.length > 1) {
                r.add(new NamePair(itemArray[0], itemArray[1]));
            } else {
                r.add(new NamePair(itemArray[0], ""));
            }
        }

        return r.toArray(new NamePair[0]);
    }

    /**
     * Adapter for vulnerability rows built from vulNames and vulLevels. getItem returns the
     * position rather than the pair, so callers index items themselves.
     */
    private class PairItemAdapter extends BaseAdapter {
        private final NamePair[]    items;
        private final LayoutInflater inflater;

        public PairItemAdapter(final NamePair[] items, final Context ctx) {
            this.items = items;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {

            return items.length;
        }

        @Override
        public Object getItem(final int position) {

            return position;
        }

        @Override
        public long getItemId(final int position) {

            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final NamePair item = items[position];

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simple_title_content_list_item, null);
            }
            TextView title, content;
            ImageView warningSign;
            title = (TextView) convertView.findViewById(R.id.list_item_title);
            content = (TextView) convertView.findViewById(R.id.list_item_content);
            warningSign = (ImageView) convertView.findViewById(R.id.iv_update_warning);

            // Rebuilds the "title@content" form so it can be compared with the decoded new
            // vulnerability flags. From the approve list the icon's visibility is left as the
            // layout or a recycled view had it.
            String entry = item.title + "@" + item.content;
            if (!fromApproveList) {
                if (containsEntry(entry, newVulFlags)) {
                    warningSign.setVisibility(View.VISIBLE);
                } else {
                    warningSign.setVisibility(View.GONE);
                }
            }
            title.setText(item.title);
            content.setText(item.content);

            return convertView;
        }
    }

    /**
     * Used only when highVulList is non-empty. Building it replaces the activity's highVulNames
     * with the filtered items, and the tap handler in initViews relies on that.
     */
    private class VulItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public VulItemAdapter(ArrayList<String> items, final Context ctx) {
            highVulNames = items;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {

            return highVulNames.size();
        }

        @Override
        public Object getItem(final int position) {

            return position;
        }

        @Override
        public long getItemId(final int position) {

            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final String item = highVulNames.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simple_title_vul_list_item, null);
            }
            TextView title;
            title = (TextView) convertView.findViewById(R.id.vul_list_item_title);
            title.setText(item);

            return convertView;
        }
    }

    /**
     * Adapter for privacy rows from AppScanInfo. A row gets the warning icon when its "name@value"
     * matches an entry decoded from newAddLeakBits.
     */
    private class RiskItemAdapter extends BaseAdapter {
        private final AppScanInfo.PrivacyItem[] items;
        private final LayoutInflater inflater;

        public RiskItemAdapter(final AppScanInfo.PrivacyItem[] items, final Context ctx) {
            this.items = items;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {

            return items.length;
        }

        @Override
        public Object getItem(final int position) {

            return position;
        }

        @Override
        public long getItemId(final int position) {

            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final AppScanInfo.PrivacyItem item = items[position];

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simple_title_content_list_item, null);
            }

            TextView title, content;
            ImageView warningSign;
            title = (TextView) convertView.findViewById(R.id.list_item_title);
            content = (TextView) convertView.findViewById(R.id.list_item_content);
            warningSign = (ImageView) convertView.findViewById(R.id.iv_update_warning);

            String entry = item.name + "@" + item.value;
            if (!fromApproveList) {
                if (containsEntry(entry, newLeakFlags)) {
                    warningSign.setVisibility(View.VISIBLE);
                } else {
                    warningSign.setVisibility(View.GONE);
                }
            }
            title.setText(item.name);
            content.setText(item.value);
            return convertView;
        }
    }

    /**
     * Called from onResume when either new-add level is positive. The record is keyed by filePath.
     */
    private void clearScanResult() {
    	MarsResultStore.getInstance(this.getApplicationContext()).clearNewAddFields(filePath);
    }

    /**
     * Binds the alert bar, the section layouts, the lists and the buttons. It must run after
     * setContentView and before updateRiskView and setClickListeners, which use these views.
     */
    private void initViews() {
        permAlertBar = (RelativeLayout) findViewById(R.id.perm_alert_bar);
        alertMessage = (TextView) findViewById(R.id.alert_msg);

        threatInfoLayout = (LinearLayout)findViewById(R.id.ll_threat_info);
        vulnerabilityInfoLayout = (LinearLayout)findViewById(R.id.ll_vulnerability_info);
        privacyInfoLayout = (LinearLayout)findViewById(R.id.ll_privacy_info);
        ScrollView scrollList = (ScrollView)findViewById(R.id.scroll_list);
        // Starts the page at the top.
        scrollList.smoothScrollTo(0,0);

        vulnerabilityList = (NewListView)findViewById(R.id.lv_vulnerability);
        vulnerabilityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
            	// Taps do something only when highVulList is set, which is the case where
            	// VulItemAdapter fills the list. With a network, the tapped name and the whole
            	// list go to the web view. Without one, the alert bar is shown and message 100 is
            	// scheduled to hide it after 4000 ms.
            	if( TextUtils.isEmpty(highVulList) == false ) {
            		String vulName = highVulNames.get(position);
            		if( ScanUtil.isNetworkAvailable() ) {
            			permAlertBar.setVisibility(View.GONE);
            			Intent intent = new Intent(context, ScanDetailWebView.class);
                        intent.putExtra("KEY_HIGH_VUL_NAME", vulName);
                        intent.putExtra("KEY_HIGH_VUL_LIST", highVulList);
                        startActivity(intent);
            		} else {
                    	permAlertBar.setVisibility(View.VISIBLE);
                    	permAlertBar.setBackgroundColor(getResources().getColor(R.color.yellow2));
            			alertMessage.setText(R.string.product_update_network_problem_title);
            			handler.postDelayed(new Runnable() {
            				public void run() {
            					Message msg = handler.obtainMessage();
            					msg.what = 100;
            					handler.sendMessage(msg);
            				}
            	        }, 4000);
            		}
            	}
            }
        });

        privacyList = (NewListView)findViewById(R.id.lv_privacy);
        leakChannelView = (TextView)findViewById(R.id.threat_leak_channel);
        uninstallButton = (Button)findViewById(R.id.threat_action_uninstall);
        approveButton = (Button)findViewById(R.id.threat_action_approve);
        updateButton = (Button)findViewById(R.id.update_app);

        // Only packages get the uninstall label. Files keep the button text from the layout.
        if (type == 1) {
            uninstallButton.setText(R.string.must_button_uninstall);
        }

        if (fromApproveList) {
            getSupportActionBar().setTitle(R.string.privacy_approve_app);
        }
        else {
            getSupportActionBar().setTitle(R.string.details);
        }
    }

    /**
     * virusType is "kind" or "kind;…". More than one ";"-separated field selects the combined
     * branch, with the first field as the case. Inside this block, type is the local String and
     * not the int field. For example, "Privacy;Vulnerability" gives type "Privacy" and takes the
     * combined branch.
     */
    private void updateRiskView() {
        if (virusType != null) {
            String[] typeArray = virusType.split(";");
            String type = typeArray[0];
            Logger.debug("risk type:"+type+" ... "+virusType);
            if (typeArray.length > 1) {
		switch (type) {
		case "Privacy":
		    approveButton.setVisibility(View.VISIBLE);
		    highRiskLabel.setVisibility(View.GONE);
		    // When threshold is 2, only the side that reaches it is shown. vulScore 1 shows only
		    // privacy. vulScore 2 with leakScore 1 shows only vulnerability. If both scores reach
		    // 2, neither branch runs and the layout visibilities stay as they were.
		    if (threshold == 2) {
			if (vulScore < threshold) {
			    vulnerabilityInfoLayout.setVisibility(View.GONE);
			    privacyInfoLayout.setVisibility(View.VISIBLE);
			}
			else if (leakScore < threshold) {
			    vulnerabilityInfoLayout.setVisibility(View.VISIBLE);
			    privacyInfoLayout.setVisibility(View.GONE);
			}
		    }
		    else {
			vulnerabilityInfoLayout.setVisibility(View.VISIBLE);
			privacyInfoLayout.setVisibility(View.VISIBLE);
		    }
		    break;
		case "HIGH_PRIVACY":
		    approveButton.setVisibility(View.GONE);
		    highRiskLabel.setVisibility(View.VISIBLE);
		    // When threshold is above 1 and the vulnerability score is below it, only the privacy
		    // section is shown. In every other case both sections are shown.
		    if (threshold > 1 && vulScore < threshold) {
			vulnerabilityInfoLayout.setVisibility(View.GONE);
			privacyInfoLayout.setVisibility(View.VISIBLE);
		    }
		    else {
			vulnerabilityInfoLayout.setVisibility(View.VISIBLE);
			privacyInfoLayout.setVisibility(View.VISIBLE);
		    }
		    break;
		default:
		}
		    
		// Hide threat info
		threatInfoLayout.setVisibility(View.GONE);
            }
            else {
            // A single kind chooses exactly one section and sets the description, the approve
            // button and the risk label. An unknown kind changes nothing here.
            switch(type){
                case "PUA":
                    leakChannelView.setText(getResources().getString(R.string.scan_result_pua_desc));

                    threatInfoLayout.setVisibility(View.VISIBLE);
                    vulnerabilityInfoLayout.setVisibility(View.GONE);
                    privacyInfoLayout.setVisibility(View.GONE);

                    approveButton.setVisibility(View.GONE);
                    highRiskLabel.setVisibility(View.VISIBLE);
                    break;
                case "HIGH_VULNERABILITY":
                    vulnerabilityList.setFocusable(false);

                    threatInfoLayout.setVisibility(View.GONE);
                    vulnerabilityInfoLayout.setVisibility(View.VISIBLE);
                    privacyInfoLayout.setVisibility(View.GONE);

                    approveButton.setVisibility(View.GONE);
                    highRiskLabel.setVisibility(View.VISIBLE);
                    break;
                case "HIGH_PRIVACY":
                    privacyList.setFocusable(false);

                    threatInfoLayout.setVisibility(View.GONE);
                    vulnerabilityInfoLayout.setVisibility(View.GONE);
                    privacyInfoLayout.setVisibility(View.VISIBLE);

                    approveButton.setVisibility(View.VISIBLE);
                    highRiskLabel.setVisibility(View.VISIBLE);
                    break;
                case "Threat":
                    // isRansom is set by loadAppInfo, which onCreate calls before this method.
                    if (isRansom) {
                        leakChannelView.setText(getResources().getString(R.string.scan_result_ransom_desc));
                    }
                    else {
                        leakChannelView.setText(Html.fromHtml(getResources().getString(R.string.scan_result_threat_desc)));
                    }

                    threatInfoLayout.setVisibility(View.VISIBLE);
                    vulnerabilityInfoLayout.setVisibility(View.GONE);
                    privacyInfoLayout.setVisibility(View.GONE);

                    approveButton.setVisibility(View.GONE);
                    highRiskLabel.setVisibility(View.VISIBLE);
                    break;
                case "Fake":
                    leakChannelView.setText(getResources().getString(R.string.scan_result_fake_desc));

                    threatInfoLayout.setVisibility(View.VISIBLE);
                    vulnerabilityInfoLayout.setVisibility(View.GONE);
                    privacyInfoLayout.setVisibility(View.GONE);

                    approveButton.setVisibility(View.GONE);
                    highRiskLabel.setVisibility(View.VISIBLE);
                    break;
                case "Vulnerability":
                    vulnerabilityList.setFocusable(false);

                    threatInfoLayout.setVisibility(View.GONE);
                    vulnerabilityInfoLayout.setVisibility(View.VISIBLE);
                    privacyInfoLayout.setVisibility(View.GONE);

                    approveButton.setVisibility(View.VISIBLE);
                    highRiskLabel.setVisibility(View.GONE);
                    // Clearing showFooter means a missing file later hides only the uninstall
                    // button and keeps approve. The uninstall listener also reads this flag before
                    // removing a history record.
                    showFooter = false;
                    break;
                case "Privacy":
                    privacyList.setFocusable(false);

                    threatInfoLayout.setVisibility(View.GONE);
                    vulnerabilityInfoLayout.setVisibility(View.GONE);
                    privacyInfoLayout.setVisibility(View.VISIBLE);

                    approveButton.setVisibility(View.VISIBLE);
                    highRiskLabel.setVisibility(View.GONE);
                    showFooter = false;
                    break;
            }
            }
        }

        // Runs after the kind switch so that the approve-list layout overrides it. The width
        // becomes wrap_content to fit the longer remove label.
        if (fromApproveList) {
            uninstallButton.setVisibility(View.GONE);
            approveButton.setVisibility(View.VISIBLE);
            approveButton.setText(R.string.privacy_approve_remove);
            ViewGroup.LayoutParams params = approveButton.getLayoutParams();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                approveButton.setLayoutParams(params);
            }
        }

        if (fromUpdateList) {
            uninstallButton.setVisibility(View.GONE);
            approveButton.setVisibility(View.GONE);
            highRiskLabel.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
        }
        else {
            updateButton.setVisibility(View.GONE);
        }

        // For a file that is no longer on disk, the whole footer is hidden unless a Vulnerability
        // or Privacy kind cleared showFooter. In that case only uninstall is hidden.
        if (type == 2 && new File(filePath).exists() == false) {
            if (showFooter) {
                findViewById(R.id.ll_footer).setVisibility(View.GONE);
            }
            else {
                uninstallButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts true and is set to false only by the single Vulnerability and Privacy kinds in
     * updateRiskView.
     */
    private boolean showFooter = true;

    /**
     * Set from virusName at the start of loadAppInfo and read by updateRiskView.
     */
    private boolean isRansom = false;



    /**
     * Sets the risk label text by type, with ransom and PUA variants for packages, and then loads
     * package info. Files use getPackageArchiveInfo on filePath and packages use getPackageInfo.
     * Any exception, such as a package that is not installed, is printed and leaves packageInfo
     * null, which hides the icon and version views.
     */
    private void loadAppInfo() {

        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;

        isRansom = ThreatLabel.isRansomThreat(virusName);

        try {
            if (this.type == 2) {

            	if(isRansom) {

                    String content;
                    content = getResources().getString(R.string.ransom_warning) + " " + getResources().getString(R.string.file_remove_warning);
                    highRiskLabel.setText(content);
                } else {
                    highRiskLabel.setText(R.string.file_remove_warning);
                }

                packageInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);

            } else if (this.type == 1) {

                if(isRansom) {
                    String content;
                    content = getResources().getString(R.string.ransom_warning) + " " + getResources().getString(R.string.app_remove_warning);
                    highRiskLabel.setText(content);
                } else if(ThreatLabel.isPuaThreat(virusName)) {
                    highRiskLabel.setText(R.string.advice_scan_results_title);
                } else {
                    highRiskLabel.setText(R.string.app_remove_warning);
                }

            	packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Drawable icon = null;
        String versionName = null;

        if (packageInfo == null) {
            icon = null;
            versionName = null;
        } else {
            final ApplicationInfo info = packageInfo.applicationInfo;
            // Archive info does not carry the file location, so both source paths are pointed at
            // filePath before the label and icon are read. For files the archive label replaces
            // appName.
            if (this.type == 2 && Build.VERSION.SDK_INT >= 8) {
                info.sourceDir = filePath;
                info.publicSourceDir = filePath;
                appName = packageManager.getApplicationLabel(info).toString();
            }

            versionName = packageInfo.versionName;
            icon = packageManager.getApplicationIcon(info);
        }

        // Falls back from appName to packageName and then to filePath, so the name view always
        // gets some text when at least one of them is set.
        if (!TextUtils.isEmpty(appName)) {
            appNameView.setText(appName);
        }
        else if (!TextUtils.isEmpty(packageName)) {
            appNameView.setText(packageName);
        }
        else {
            appNameView.setText(filePath);
        }

        if (icon != null) {
            appIconView.setImageDrawable(icon);
        } else {
            appIconView.setVisibility(View.GONE);
        }

        if (versionName != null) {
            appVersionView.setText(versionName);
        } else {
            appVersionView.setVisibility(View.GONE);
        }
    }

    private void loadPrivacyList() {

    	// Decoded before the adapter is set, so getView sees newLeakFlags on the first draw.
    	newLeakFlags = decodeLeakFlags(newAddLeakBits);
    	AppScanInfo appItem = null;
    	// Type 1 builds the item as an APP source. Any other type, including the default 0, builds
    	// it as a PACKAGE source.
    	if (this.type == 1) {
    		appItem = AppScanInfo.create(this, packageName, appName, filePath, leakBits, AppScanInfo.SourceType.APP.name());
    	}
    	else {
    		appItem = AppScanInfo.create(this, packageName, appName, filePath, leakBits, AppScanInfo.SourceType.PACKAGE.name());
    	}

    	if (appItem.privacyItems != null) {
    		RiskItemAdapter adapter = new RiskItemAdapter(appItem.privacyItems, this);
    		privacyList.setAdapter(adapter);
    		// Resized by ActivityUtil after the adapter is set. When there are no privacy items,
    		// the adapter is cleared instead.
    		ActivityUtil.adjustListViewHeight(privacyList);
    	}
    	else {
    		privacyList.setAdapter(null);
    	}
    }

    /**
     * highVulList takes priority. Otherwise vulNames is used, and for packages only vulLevels is
     * appended. For example, vulNames "A#0" and vulLevels "B#23" with type 1 give "A#0|B#23". If
     * both are empty, the result is vulLevels, which may be empty or null.
     */
    private void mergeRiskBits() {
    	if (TextUtils.isEmpty(highVulList) == false ) {
    		mergedBits = highVulList;
    	}
    	else if (TextUtils.isEmpty(vulNames) == false) {
    		mergedBits = vulNames;
    		if (TextUtils.isEmpty(vulLevels) == false && type == 1) {
    			mergedBits += "|" + vulLevels;
    		}
    	}
    	else {
    		mergedBits = vulLevels;
    	}
    }

    /**
     * Works like decodeThreatFlags but matches the privacy patterns. Null for empty input, and an
     * empty string for text that is not valid hex.
     */
    private String decodeLeakFlags(String flags) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(flags)) {
            return null;
        }
        BigInteger f;
        try {
            f = new BigInteger(flags, 16);
        } catch (NumberFormatException e) {
            f = BigInteger.ZERO;
        }

        for (PrivacyPattern sig : MarsBitmapPatternParser.getInstance().getPrivacyPatterns()) {
            BigInteger b = f.and(sig.getMask());
            if (!b.equals(BigInteger.ZERO)) {
                if (sb.length() >= 1) {
                    sb.append("|");
                }
                sb.append(sig.toString());
            }
        }

        return sb.toString();
    }

    /**
     * Keeps entry names whose "#" number is 0 or above the device API level. Entries without "#"
     * are dropped. For example, on API 30 "X#0" and "Y#33" are kept and "Z#28" is dropped. If
     * nothing is kept, no adapter is set.
     */
    private void loadVulnerabilityList() {
    	mergeRiskBits();
    	newVulFlags = decodeThreatFlags(newAddVulBits);

    	ArrayList<String> items = new ArrayList<String>();
    	int apiLevel = Build.VERSION.SDK_INT;
    	if (TextUtils.isEmpty(mergedBits) == false) {
		String splitQ = "\\|";
		String[] splitText = mergedBits.split(splitQ);
		for (int i = 0; i < splitText.length; ++i) {
			String[] entry = splitText[i].split("#");
			if (entry.length > 1) {
				int mit = Integer.parseInt(entry[1]);
				if (mit == 0 || (apiLevel != 0 && apiLevel < mit)) {
					items.add(entry[0]);
				}
			}
		}

		if (items.size() > 0) {
			if( TextUtils.isEmpty(highVulList) == false ) {
				VulItemAdapter adapter = new VulItemAdapter(items, this);
				vulnerabilityList.setAdapter(adapter);
				ActivityUtil.adjustListViewHeight(vulnerabilityList);
			}
			else {
				// A transparent selector is used because pair rows have no tap action.
				vulnerabilityList.setSelector(R.color.transparent);
				PairItemAdapter adapter = new PairItemAdapter(toPairArray(items), this);
				vulnerabilityList.setAdapter(adapter);
				ActivityUtil.adjustListViewHeight(vulnerabilityList);
			}
		}
	}
    }

    /**
     * Runs last in onCreate, after all views are bound and listeners set.
     */
    private void loadContent() {
        loadVulnerabilityList();
        loadPrivacyList();
    }

    private void setClickListeners() {
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For packages, a clean tool found for virusName opens CleanToolCleanActivity with
                // that tool's id. Otherwise the system uninstall screen opens with a "package:"
                // URI. The activity finishes in both cases.
                if (type == 1) {
                	JSONObject jsonObject = CleanToolFinder.findCleanTool(virusName);
                    if(jsonObject != null) {
                        Intent intent = new Intent(context, CleanToolCleanActivity.class);
                        intent.putExtra("MALWARE_ARRAY", new String[]{packageName});
                        intent.putExtra("MODULE_ID", jsonObject.optInt("id"));
                        intent.putExtra("VIRUS_NAME", virusName);
                        startActivity(intent);
                    } else {
                        Uri packageURI = Uri.parse("package:" + packageName);
                        Intent uninstallIntent =
                                new Intent(Intent.ACTION_DELETE, packageURI);
                        startActivity(uninstallIntent);
                    }

                } else if (type == 2) {

                    File file = new File(filePath);
                    if (file.exists()) {

                        // If a direct delete fails on Lollipop and later, deletion goes through
                        // the saved document-tree URI. With no grant, or if that delete also
                        // fails, permission is requested and the method returns without finishing,
                        // so onActivityResult can complete the delete. Below Lollipop, a failed
                        // delete continues to the steps below.
                        if (!(file.delete())) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                if (!AppPrefs.hasGrantPermissionForExternalStorage()) {
                                    requestStoragePermission();
                                    return;
                                }

                                Uri uri = Uri.parse(AppPrefs.getExternalStorageUri());
                                if (!ActivityUtil.deleteFileByTreeUri(ScanDetailActivity.this, uri, filePath)) {
                                    requestStoragePermission();
                                    return;
                                }
                            }
                        }

                        // The history record is removed only for screens opened from the history
                        // screen whose kind left showFooter set.
                        if (showFooter && source != null && source.equals("FROM ScanHistoryActivity")) {

                            MalwareScanDatabase.getInstance(context).removeRecord(filePath);
                        }
                    }

                    // Only callers identified by source receive a result carrying KEY_FILE_PATH.
                    // The intent serves only as the data carrier for setResult.
                    Intent intent = null;
                    if (source != null && source.equals("FROM ScanningResultActivity")) {
                        intent = new Intent(ScanDetailActivity.this, ScanningResultActivity.class);
                    }

                    if(source != null && source.equals("FROM AdviceUninstallResult")){
                        intent = new Intent(ScanDetailActivity.this, AdviceUninstallResult.class);
                    }
                    
                    if (intent != null) {
                        intent.putExtra("KEY_FILE_PATH", filePath);
                        ScanDetailActivity.this.setResult(RESULT_OK, intent);
                    }
                }

                ScanDetailActivity.this.finish();
            }
        });
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approving stores the item with its scores and bit strings and removes its scan
                // record. It then sets both stored levels to 0 and finishes. For packages, the
                // installed version is needed first, and if that lookup fails a toast is shown and
                // the screen stays open.
                if (!fromApproveList) {
                    
                    AnalyticsTracker.getInstance(ScanDetailActivity.this).logSecurityScanTrust(appName, packageName);

                    if (type == 1) {
                        PackageInfo packInfo;
                        PackageManager pm = getPackageManager();
                        try {
                            packInfo = pm.getPackageInfo(packageName, 0);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.privacy_unable_to_add_approve, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            return;
                        }
                        PrivacyApprovedDb.getInstance(ScanDetailActivity.this).insertApprovedApp(packageName, packInfo.versionCode, packInfo.versionName, appName, filePath, leakBits, leakScore, vulBits, highVulList, vulNames, vulLevels, vulScore);
                    } else {
                        PrivacyApprovedDb.getInstance(ScanDetailActivity.this).insertApprovedFile(packageName, appName, filePath, leakBits, leakScore, vulBits, highVulList, vulNames, vulLevels, vulScore);
                    }
                    MalwareScanDatabase.getInstance(ScanDetailActivity.this).removeRecord(filePath);
                    ScanUtil.reportScanEvent();
                    Toast.makeText(getApplicationContext(), R.string.privacy_approve_added, Toast.LENGTH_SHORT).show();
                    MarsResultStore.getInstance(ScanDetailActivity.this.getApplicationContext()).updatePrivacyLevel(filePath, 0);
                    MarsResultStore.getInstance(ScanDetailActivity.this.getApplicationContext()).updateVulnerabilityLevel(filePath, 0);

                    if (source != null && source.equals("FROM AdviceUninstallResult")) {
                        Intent intent = new Intent(ScanDetailActivity.this, AdviceUninstallResult.class);
                        intent.putExtra("KEY_FILE_PATH", filePath);
                        ScanDetailActivity.this.setResult(RESULT_OK, intent);
                    }

                    ScanDetailActivity.this.finish();
                }
                else {
                    // Removing an approval adds one to the total risk count. It then puts level 2
                    // back on each side whose bits are present, and finishes.
                    int risk = 0;
                    
                    if (type == 1) {
                        PrivacyApprovedDb.getInstance(ScanDetailActivity.this).removeApprovedPackage(packageName);
                    } else {
                        PrivacyApprovedDb.getInstance(ScanDetailActivity.this).removeApprovedFile(filePath);
                    }
                    
                    risk = AppPrefs.getScanTotalRisks();
                    risk += 1;
        	    AppPrefs.setScanTotalRisks(risk);
        	    
        	    if ( TextUtils.isEmpty(vulBits) == false ) {
        	    	MarsResultStore.getInstance(ScanDetailActivity.this.getApplicationContext()).updateVulnerabilityLevel(filePath, 2);
        	    }

        	    if ( TextUtils.isEmpty(leakBits) == false ) {
        	    	MarsResultStore.getInstance(ScanDetailActivity.this.getApplicationContext()).updatePrivacyLevel(filePath, 2);
        	    }

                    Toast.makeText(getApplicationContext(), R.string.privacy_approve_removed, Toast.LENGTH_SHORT).show();
                    ScanDetailActivity.this.finish();
                }
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.openAppInStore(context, packageName);
            }
        });
    }

    /**
     * Request code 20 is shared by this call, the document-tree retry in the dialog and the check
     * in onActivityResult.
     */
    private void requestStoragePermission() {

        Intent intent = new Intent(this, AllowPermissionsActivity.class);
        intent.putExtra("is_source", "from_scan_detail");
        startActivityForResult(intent, 20);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == 20 && resultCode == RESULT_OK) {

            // The permissions screen may return the tree as a "uri" extra. The document-tree
            // picker returns it as the intent data, so that is tried second. With neither, nothing
            // happens.
            String treeUriStr = resultData.getStringExtra("uri");
            if (TextUtils.isEmpty(treeUriStr) && resultData.getData() != null) {
                treeUriStr = resultData.getData().toString();
            }
            if (TextUtils.isEmpty(treeUriStr)) {
                return;
            }

            Uri uri = Uri.parse(treeUriStr);
            Logger.debug(TAG, "treeUri:" + uri.toString());
            if (ActivityUtil.deleteFileByTreeUri(this, uri, filePath)) {
                // Keeps only the read and write grant bits from the result, because these are the
                // modes takePersistableUriPermission accepts. The grant is then saved so later
                // deletes can skip the permission request.
                int flags = resultData.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                getContentResolver().takePersistableUriPermission(uri, flags);
                AppPrefs.setHasGrantPermissionForExternalStorage(true);
                AppPrefs.setExternalStorageUri(uri.toString());
                Logger.debug(TAG, "set permission grant:" + uri.toString());

                // After a successful delete, the result carries KEY_FILE_PATH for whichever
                // activity started this screen for a result.
                Intent intent = new Intent(this, AdviceUninstallResult.class);
                if (intent != null) {
                    intent.putExtra("KEY_FILE_PATH", filePath);
                    this.setResult(RESULT_OK, intent);
                }
            	finish();


            } else {

                // If the tree delete fails, the dialog offers to pick a tree directly. Its result
                // returns here under code 20, through the intent-data path.
                new AlertDialog2.AlertDialogBuilder(this)
                        .setMessage(R.string.sdcard_delete_file_fail)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.start, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                startActivityForResult(intent, 20);

                                Toast.makeText(ScanDetailActivity.this, getResources().getString(R.string.sdcard_hint), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }
                        }).create().show();
            }

        }

    }

    /**
     * Stores that must exist before the helper methods run are filled here: context, handler,
     * threshold and the header views, including highRiskLabel, which loadAppInfo writes. Missing
     * extras become null, 0, -1 or false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.security_scan_item_detail);
        ActivityUtil.setupActivity(this);

        context = this;
        handler = new HideAlertHandler(this);

        threshold = AppPrefs.getScanProtectLevel();

        appIconView = (ImageView)findViewById(R.id.threat_app_icon);
        appNameView = (TextView)findViewById(R.id.threat_app_name);
        appVersionView = (TextView)findViewById(R.id.threat_app_version);
        highRiskLabel = (TextView)findViewById(R.id.high_risk_label);

        Intent intent = getIntent();
        virusName = intent.getStringExtra("KEY_VIRUS_NAME");
        packageName = intent.getStringExtra("KEY_PACKAGE_NAME");
        appName = intent.getStringExtra("KEY_APP_NAME");
        leakBits = intent.getStringExtra("KEY_LEAK_BITS");

        highVulList = intent.getStringExtra("KEY_HIGH_VUL_LIST");
        vulBits = intent.getStringExtra("KEY_VUL_BITS");

    	StringBuffer nameList = new StringBuffer();
    	StringBuffer levelList = new StringBuffer();
    	// Fills the vulnerability name and level lists from vulBits. vulScore is then resolved
    	// from these together with highVulList.
    	ScanUtil.collectFlagNames(vulBits, nameList, levelList);
    	vulNames = nameList.toString();
    	vulLevels = levelList.toString();
    	vulScore = MarsScanHelper.resolveSourceType(highVulList, vulNames, vulLevels);

        historyPos = intent.getIntExtra("KEY_HISTORY_POS", -1);

        filePath = intent.getStringExtra("KEY_FILE_PATH");
        type = intent.getIntExtra("KEY_TYPE", 0);

        virusType = intent.getStringExtra("KEY_VIRUS_TYPE");

        source = intent.getStringExtra("KEY_FLAG");

        fromApproveList = intent.getBooleanExtra("KEY_FROM_APPROVE_LIST", false);
        fromUpdateList = intent.getBooleanExtra("KEY_FROM_UPDATE_LIST", false);
        fromHistoryList = intent.getBooleanExtra("KEY_FROM_HISTORY_LIST", false);

        newAddLeakBits = intent.getStringExtra("KEY_NEW_ADD_LEAK_BITS");
        newAddVulBits = intent.getStringExtra("KEY_NEW_ADD_VUL_BITS");

        newAddLeakLevel = intent.getIntExtra("KEY_NEW_ADD_LEAK_LEVEL", 0);
        newAddVulLevel = intent.getIntExtra("KEY_NEW_ADD_VUL_LEVEL", 0);

        // Must precede updateRiskView, which compares leakScore, and the approve action, which
        // stores it.
        parseLeakInfo();

        // Order matters: the views are bound, isRansom is set, visibility and showFooter are
        // decided, listeners are attached, and the lists are filled last.
        initViews();
        loadAppInfo();
        updateRiskView();
        setClickListeners();
        loadContent();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // A delete submenu holding item 10 (delete) and item 12 (cancel). It is shown as an action
        // icon when there is room.
        SubMenu subMenu1 = menu.addSubMenu(R.string.delete);
        subMenu1.add(Menu.NONE, 10, 0, R.string.delete);
        subMenu1.add(Menu.NONE, 12, 0, R.string.cancel);
        MenuItem subMenu1Item = subMenu1.getItem();
        subMenu1Item.setIcon(R.drawable.btn_action_delete).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean handled = false;
        int itemId = item.getItemId();
        Log.d(TAG, "onOptionsItemSelected" + String.valueOf(itemId));
        // handle button activities
        if (item.getItemId() == 10) {
            ScanHistoryDb.getInstance(getApplicationContext()).deleteAt(historyPos);
            ActivityUtil.finishActivity(this);
            handled = true;
            
        } else if (item.getItemId() == 12) {
            ActivityUtil.finishActivity(this);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The submenu is added under Menu.NONE, so this shows it only for screens opened from the
        // history list.
        menu.setGroupVisible(Menu.NONE, fromHistoryList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
    	AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity");
        super.onResume();
        if(ScanUtil.isNetworkAvailable()) {
        	permAlertBar.setVisibility(View.GONE);
        }
        
        // Overrides the label text set in loadAppInfo. For example, with threshold 2 a new leak
        // level of 2 shows it, but a new vulnerability level of 3 does not, because that side
        // counts only when threshold is 1.
        if (newAddLeakLevel >= threshold || (threshold == 1 && newAddVulLevel >= threshold)) {
            highRiskLabel.setVisibility(View.VISIBLE);
            highRiskLabel.setText(getResources().getString(R.string.app_update_new_risk));
            highRiskLabel.setTextColor(getResources().getColor(R.color.greyscale));

        }

        // This runs on every resume after the extras were already read, so the current screen
        // keeps its warning icons while the stored fields are cleared.
        if (newAddLeakLevel > 0 || newAddVulLevel > 0) {
            clearScanResult();
        }
    }

    @Override
    protected void onStart() {
    	AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity");
	super.onStart();
    }
}
