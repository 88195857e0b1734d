/*
 * Shows the three app-lock methods (account password, pattern, PIN) as list rows, with a check
 * mark on the one matching the type stored in AppPrefs, plus an optional fingerprint toggle. A
 * row's position is also its password type: 0, 1 or 2. Row 0 applies the account type at once.
 * Rows 1 and 2 open the pattern or PIN setup screens, which save their type only on success.
 * onResume re-reads the stored type to move the check mark when the user comes back. items is the
 * model that the click handler, onResume and SettingAdapter all read and update.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLockSettingActivity extends TrackedActivity {

    private ListView settingsList = null;
    private LinearLayout additionalUnlockLayout = null;
    private LinearLayout fingerprintLayout = null;
    private CheckBox fingerprintCheckBox = null;
    private SettingAdapter adapter = null;
    /**
     * One map per row, at an index equal to its password type. Each map has a Boolean under
     * "check" and a display String under "password_type_text".
     */
    private List<Map<String, Object>> items = null;

    /**
     * Shows the fingerprint option only when ActivityUtil reports support, and seeds the checkbox
     * from the stored preference. Tapping the row flips the checkbox based on the stored value.
     * The checkbox listener is the only place that writes the preference, so a row tap and a
     * direct checkbox tap both save through it.
     */
    private void setupUnlockMethods() {
        additionalUnlockLayout = (LinearLayout) this.findViewById(R.id.ll_additional_unlock_method);
        if (ActivityUtil.isFingerprintSupported() && ActivityUtil.isFingerprintSupported()) {
            fingerprintLayout = (LinearLayout) findViewById(R.id.rl_use_fingerprint);
            fingerprintCheckBox = (CheckBox)findViewById(R.id.cb_unlock_with_fingerprint);
            fingerprintCheckBox.setChecked(AppPrefs.isUseFingerprintForUnlock());

            fingerprintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppPrefs.isUseFingerprintForUnlock()) {
                        fingerprintCheckBox.setChecked(false);
                    } else {
                        fingerprintCheckBox.setChecked(true);
                    }
                }
            });
            fingerprintCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPrefs.setUseFingerprintForUnlock(isChecked);
                }
            });
        } else {
            // Without fingerprint support, the whole additional-unlock section is hidden.
            additionalUnlockLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.parentalControls.AppLockSettingActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_setting);
        getSupportActionBar().setTitle(R.string.app_lock_lock_setting_menu_title);
        settingsList = (ListView) findViewById(R.id.lv_setting);
        setupUnlockMethods();
        adapter = new SettingAdapter();
        settingsList.setAdapter(adapter);
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        //Account
                        AppPrefs.setAppLockPasswordType(0);
                        items.get(0).put("check", true);
                        items.get(1).put("check", false);
                        items.get(2).put("check", false);
                        adapter.notifyDataSetChanged();
                        // clear the stored app lock password timestamps
                        getSharedPreferences(
                                "sharedPref_app_lock_password_timestamp", MODE_PRIVATE)
                                .edit()
                                .clear().commit();
                        break;
                    case 1:
                        //Pattern
                        startActivity(new Intent(
                                AppLockSettingActivity.this,
                                APPLockPatternActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(
                                AppLockSettingActivity.this,
                                APPLockPincodeActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
        if (items == null) {
            items = new ArrayList<>();
        }
        // The rows are inserted in the order 0, 1, 2 so that list position, items index and
        // password type all agree.
        int applockPwdType = AppPrefs.getAppLockPasswordType();

        Map<String, Object> item_0 = new HashMap<>();
        item_0.put("check", applockPwdType == 0);
        item_0.put("password_type_text", getString(R.string.account_password));
        items.add(0, item_0);

        Map<String, Object> item_1 = new HashMap<>();
        item_1.put("check", applockPwdType == 1);
        item_1.put("password_type_text", getString(R.string.pattern));
        items.add(1, item_1);

        Map<String, Object> item_2 = new HashMap<>();
        item_2.put("check", applockPwdType == 2);
        item_2.put("password_type_text", getString(R.string.pincode));
        items.add(2, item_2);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.parentalControls.AppLockSettingActivity");
        // Checks the row whose index equals the stored type and unchecks the rest. A stored type
        // outside 0–2 leaves all three unchecked.
        int applockPwdType = AppPrefs.getAppLockPasswordType();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (applockPwdType == i) {
                    items.get(i).put("check", true);
                } else {
                    items.get(i).put("check", false);
                }
            }
        }

        adapter.notifyDataSetChanged();

        // Repeats the support check on every resume and hides the fingerprint section when it
        // fails.
        if (!ActivityUtil.isFingerprintSupported() || !ActivityUtil.isFingerprintSupported()) {
            additionalUnlockLayout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.parentalControls.AppLockSettingActivity");
        super.onStart();
    }

    /**
     * Caches a row's icon and text views; it is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        ImageView checkIcon;
        TextView itemText;
    }

    private class SettingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count is fixed at 3, and getView reads items by position, so items must hold
            // three entries when the list lays out. onCreate adds them before it returns.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            Map<String, Object> item = (Map<String, Object>) items.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflates the row layout only when there is no recycled view; a recycled row gets
                // its holder back from the tag.
                convertView = getLayoutInflater().inflate(R.layout.app_lock_setting_item, null);
                holder.checkIcon = (ImageView) convertView
                        .findViewById(R.id.ig_check);
                holder.itemText = (TextView) convertView
                        .findViewById(R.id.tv_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Unboxes the row's "check" flag. INVISIBLE rather than GONE keeps the icon's space,
            // so row text stays aligned whether or not it is checked.
            if ((Boolean) item.get("check")) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            holder.itemText.setText((String) item.get("password_type_text"));
            return convertView;
        }

    }
}
