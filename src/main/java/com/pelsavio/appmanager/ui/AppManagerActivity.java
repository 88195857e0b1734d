package com.pelsavio.appmanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.appmanager.AppInfoCollector;
import com.pelsavio.appmanager.model.RecentAppItem;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app manager: the installed apps, the most recently used first (from AppInfoCollector); a row
 * opens the app's system settings. The buttons open the pre-installed apps and the APK files.
 */
public class AppManagerActivity extends TrackedActivity implements AppInfoCollector.Callback {
    private final List<RecentAppItem> apps = new ArrayList<RecentAppItem>();
    private final List<RecentAppItem> pending = new ArrayList<RecentAppItem>();
    private AppInfoCollector collector;
    private BaseAdapter adapter;

    public static void start(Context context, int source) {
        Intent intent = new Intent(context, AppManagerActivity.class);
        intent.putExtra("source", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manager_main);
        getSupportActionBar().setTitle(R.string.app_manager_title);
        ListView list = (ListView) findViewById(R.id.lv_app_manager);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public Object getItem(int position) {
                return apps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(AppManagerActivity.this).inflate(R.layout.app_manager_item, parent, false);
                }
                RecentAppItem app = apps.get(position);
                ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(app.getIcon());
                ((TextView) convertView.findViewById(R.id.tv_app_label)).setText(app.getAppName());
                ((TextView) convertView.findViewById(R.id.tv_app_size)).setText(app.getLastUsedTime() > 0
                        ? DateUtils.getRelativeTimeSpanString(app.getLastUsedTime()) : getString(R.string.app_manager_not_used));
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PackageUtils.openAppSettings(AppManagerActivity.this, apps.get(position).getPkgName());
            }
        });
        findViewById(R.id.btn_pre_installed_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppManagerActivity.this, PreInstalledAppsActivity.class));
            }
        });
        findViewById(R.id.btn_apk_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_app_manager, new AppAPKFragment())
                        .addToBackStack(null).commit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        synchronized (pending) {
            pending.clear();
        }
        collector = new AppInfoCollector(this);
        collector.setCallback(this);
        collector.startCollecting();
    }

    @Override
    protected void onPause() {
        super.onPause();
        collector.setCallback(null);
        collector.stopCollecting();
    }

    @Override
    public void onAppInfo(RecentAppItem appInfo) {
        synchronized (pending) {
            pending.add(appInfo);
        }
    }

    @Override
    public void onCollectionFinished() {
        final List<RecentAppItem> found;
        synchronized (pending) {
            found = new ArrayList<RecentAppItem>(pending);
        }
        Collections.sort(found, new Comparator<RecentAppItem>() {
            @Override
            public int compare(RecentAppItem a, RecentAppItem b) {
                return Long.compare(b.getLastUsedTime(), a.getLastUsedTime());
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apps.clear();
                apps.addAll(found);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
