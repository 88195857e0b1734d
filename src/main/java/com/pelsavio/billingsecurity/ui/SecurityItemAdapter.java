/*
 * Supplies list rows for a set of AppInfo entries: each row shows the app's icon and package name,
 * plus a checkbox that follows the entry's selected flag. A single disabled flag turns every
 * checkbox on or off at once. setItems and setDisabled both call notifyDataSetChanged so the list
 * draws again. The adapter stores the caller's list reference directly, so changes to that list
 * show on the next refresh.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.billingsecurity.common.AppInfo;
import com.pelsavio.tmmspersonal.tm.R;

import java.util.ArrayList;
import java.util.List;

public class SecurityItemAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, so its clear() only empties
     * this fresh list and never the caller's.
     */
    private List<AppInfo> items = new ArrayList<AppInfo>();
    private LayoutInflater inflater;
    /**
     * Assigned again on every getView call, so it is only meaningful during that call.
     */
    private ViewHolder holder;
    private boolean disabled = false;

    public SecurityItemAdapter(Context context, List<AppInfo> items) {
        this.items.clear();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    public void setItems(List<AppInfo> items){
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setDisabled(boolean disable) {
        this.disabled = disable;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The position doubles as the ID, so IDs are not stable when items are added or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final AppInfo item = items.get(i);
        // A new row is inflated only when there is no recycled view; its child lookups are cached
        // in the tag, so reused rows skip findViewById.
        if (null == view) {
            view = inflater.inflate(R.layout.app_add_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.name = (TextView) view.findViewById(R.id.first_line);
            holder.checkBox = (CheckBox) view.findViewById(R.id.check_mark);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Checked and enabled states are both set explicitly, because a recycled row still has the
        // checkbox state of the row it showed before.
        holder.icon.setImageDrawable(item.icon);
        holder.name.setText(item.packageName);
        if (item.selected) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        if (disabled) {
            holder.checkBox.setEnabled(false);
        } else {
            holder.checkBox.setEnabled(true);
        }
        return view;
    }

    /**
     * Caches the three child views of one row layout.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox checkBox;
    }
}
