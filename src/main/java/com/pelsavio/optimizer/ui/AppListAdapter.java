/*
 * Binds a list of ProcessItem rows to a list widget, showing each app's icon, label, an optional
 * memory size and a checkbox. The adapter holds the caller's list directly. setChecked writes the
 * selected flag into those items, and getSelectedApps reads the flags back. Row views are recycled
 * through a ViewHolder kept in each view's tag. Changing a selection or the disabled flag calls
 * notifyDataSetChanged so visible rows are bound again.
 */
package com.pelsavio.optimizer.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.optimizer.utils.MemoryUtils;
import com.pelsavio.tmmspersonal.tm.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private List<ProcessItem> apps = new ArrayList<ProcessItem>();
    private LayoutInflater inflater;
    private boolean checkboxesDisabled = false;
    private Context context;

    public AppListAdapter(Context c, List<ProcessItem> apps) {
        super();
        // Clearing only empties the freshly created ArrayList, which the next assignments replace
        // with the caller's list; the adapter keeps that reference, not a copy.
        this.apps.clear();
        this.inflater       = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.apps = apps;
        this.context = c;
    }

    /**
     * Builds a new list of the items whose selected flag is set, in adapter order; a null backing
     * list yields an empty list.
     */
    public List<ProcessItem> getSelectedApps() {
        List<ProcessItem> retVal = new ArrayList<ProcessItem>();
        if (null != apps) {
            for (ProcessItem t:apps) {
                if (t.selected) retVal.add(t);
            }
        }
        return retVal;
    }

    /**
     * position must be a valid index into the backing list; the change is written into the
     * caller's item itself.
     */
    public void setChecked(int position, boolean isChecked) {
        apps.get(position).selected = isChecked;
        notifyDataSetChanged();
    }

    public void setCheckboxesDisabled(boolean checkboxesDisabled) {
        this.checkboxesDisabled = checkboxesDisabled;
        notifyDataSetChanged();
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
        // The position doubles as the id, so ids change whenever the list is reordered or shrinks.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProcessItem model = apps.get(position);
        View row = convertView;
        ViewHolder holder = null;
        
        // Only freshly inflated rows look up their child views; recycled rows reuse the holder
        // stored in their tag.
        if (row == null) {
            row = inflater.inflate(R.layout.optimizer_app_item_layout, null);
            
            holder = new ViewHolder();
            holder.icon         = (ImageView)   row.findViewById(R.id.app_image);
            holder.name         = (TextView)    row.findViewById(R.id.app_name);
            holder.memorySize   = (TextView)    row.findViewById(R.id.memory_size);
            holder.checkBox     = (CheckBox)    row.findViewById(R.id.process_checkbox);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        
        holder.icon.setImageDrawable(model.getIcon());
        holder.name.setText(model.getLabel());

        // Size shows in dev mode or on API 23 and below, but dev mode hides a non-positive size:
        // on API 30 outside dev mode it is always hidden, while on API 23 outside dev mode a size
        // of 0 is still shown formatted.
        if (Settings2.isDevMode() || Build.VERSION.SDK_INT <= 23) {
            if (Settings2.isDevMode() && model.getSize() <= 0) {
                holder.memorySize.setVisibility(View.GONE);
            } else {
                holder.memorySize.setVisibility(View.VISIBLE);
                holder.memorySize.setText(MemoryUtils.formatSize(context, model.getSize()));
            }
        } else {
            holder.memorySize.setVisibility(View.GONE);
        }

        // Checkbox state is set on both branches because a recycled row still carries the previous
        // item's state.
        if (model.selected) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        if (checkboxesDisabled) {
            holder.checkBox.setEnabled(false);
        } else {
            holder.checkBox.setEnabled(true);
        }

        // Items marked skip get no checkbox, but their selected flag still counts in
        // getSelectedApps.
        if (model.skip) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        return row;
    }

    static class ViewHolder {
        ImageView   icon;
        TextView    name;
        TextView    memorySize;
        CheckBox    checkBox;
    }
}
