package com.pelsavio.appmanager.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.appmanager.model.EnabledAppItem;
import com.pelsavio.appmanager.model.ViewHolder;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.util.SizeFormatter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * The pre-installed apps in two groups: 0 the ones the user disabled, 1 the enabled ones (by
 * label); the total is the memory of the running ones.
 */
class PreInstalledAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final ViewHolder[] groups;

    private static final Comparator<EnabledAppItem> BY_LABEL = new Comparator<EnabledAppItem>() {
        @Override
        public int compare(EnabledAppItem a, EnabledAppItem b) {
            return String.valueOf(a.getLabel()).compareToIgnoreCase(String.valueOf(b.getLabel()));
        }
    };

    PreInstalledAdapter(Context context) {
        this.context = context;
        groups = new ViewHolder[]{new ViewHolder(context.getString(R.string.pre_installed_disabled)),
                new ViewHolder(context.getString(R.string.pre_installed_enabled))};
    }

    void addApp(EnabledAppItem item, boolean sort) {
        ViewHolder group = groups[item.isEnabled() ? 1 : 0];
        group.getApps().add(item);
        if (sort) {
            Collections.sort(group.getApps(), BY_LABEL);
        }
        notifyDataSetChanged();
    }

    void removeApp(String packageName) {
        for (ViewHolder group : groups) {
            for (Iterator<EnabledAppItem> it = group.getApps().iterator(); it.hasNext(); ) {
                if (packageName.equals(it.next().getPackageName())) {
                    it.remove();
                }
            }
        }
        notifyDataSetChanged();
    }

    void sortAll() {
        for (ViewHolder group : groups) {
            Collections.sort(group.getApps(), BY_LABEL);
        }
        notifyDataSetChanged();
    }

    long getTotalSize() {
        long total = 0;
        for (ViewHolder group : groups) {
            for (EnabledAppItem item : group.getApps()) {
                total += item.isRunning() ? item.getMemory() : 0;
            }
        }
        return total;
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups[groupPosition].getApps().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups[groupPosition].getApps().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_manager_group, parent, false);
        }
        ViewHolder group = groups[groupPosition];
        group.setView(convertView);
        ((TextView) convertView.findViewById(R.id.tv_group_title)).setText(group.getTitle() + ":");
        ((TextView) convertView.findViewById(R.id.tv_size)).setText(String.valueOf(group.getPosition()));
        GroupViewHolder.setExpandIcon(convertView, isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_manager_item, parent, false);
        }
        EnabledAppItem item = groups[groupPosition].getApps().get(childPosition);
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(item.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_app_label)).setText(item.getLabel());
        ((TextView) convertView.findViewById(R.id.tv_app_size)).setText(SizeFormatter.format(item.getSize()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
