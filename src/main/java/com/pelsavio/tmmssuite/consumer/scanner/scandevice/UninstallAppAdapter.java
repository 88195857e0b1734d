package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.appmanager.Stoppable;
import com.pelsavio.tmmspersonal.tm.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of the advice screen, in the order of the list it is given (the screen indexes that
 * list by position): icon, name, what was found and a check box; the listener hears each change
 * of the selection.
 */
public class UninstallAppAdapter extends BaseAdapter {
    private final List<VirusAppInfo> apps;
    private final Context context;
    private Stoppable listener;

    public UninstallAppAdapter(List<VirusAppInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    public void setListener(Stoppable listener) {
        this.listener = listener;
    }

    public void selectAll(boolean selected) {
        for (VirusAppInfo app : apps) {
            app.selected = selected;
        }
        notifyDataSetChanged();
    }

    public List<VirusAppInfo> getSelectedApps() {
        List<VirusAppInfo> selected = new ArrayList<VirusAppInfo>();
        for (VirusAppInfo app : apps) {
            if (app.selected) {
                selected.add(app);
            }
        }
        return selected;
    }

    public int countSelected() {
        return getSelectedApps().size();
    }

    public void removeByPackage(String packageName) {
        for (Iterator<VirusAppInfo> it = apps.iterator(); it.hasNext(); ) {
            VirusAppInfo app = it.next();
            if (app.getType() == 1 && packageName != null && packageName.equals(app.getPackageName())) {
                it.remove();
            }
        }
        changed();
    }

    public void removeByFilePath(String filePath) {
        for (Iterator<VirusAppInfo> it = apps.iterator(); it.hasNext(); ) {
            if (filePath != null && filePath.equals(it.next().getFilePath())) {
                it.remove();
            }
        }
        changed();
    }

    private void changed() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.stop();
        }
    }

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
            convertView = LayoutInflater.from(context).inflate(R.layout.virus_app_item, parent, false);
        }
        final VirusAppInfo app = apps.get(position);
        bindRow(context, convertView, app);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_virus_app);
        check.setVisibility(View.VISIBLE);
        check.setOnCheckedChangeListener(null);
        check.setChecked(app.selected);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.selected = ((CheckBox) v).isChecked();
                if (listener != null) {
                    listener.stop();
                }
            }
        });
        return convertView;
    }

    /** Fills one row of virus_app_item: the app's icon (or a file's), its name and the finding. */
    static void bindRow(Context context, View row, VirusAppInfo app) {
        ImageView icon = (ImageView) row.findViewById(R.id.iv_virus_app_icon);
        try {
            icon.setImageDrawable(app.getType() == 1
                    ? context.getPackageManager().getApplicationIcon(app.getPackageName())
                    : context.getResources().getDrawable(R.drawable.ico_file));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageResource(R.drawable.ico_file);
        }
        ((TextView) row.findViewById(R.id.tv_virus_app_name)).setText(app.getAppName());
        ((TextView) row.findViewById(R.id.tv_virus_app_detail)).setText(app.getVirusName() != null
                ? app.getVirusName() : context.getString(R.string.privacy_risk_found));
    }
}
