/*
 * Supplies the choices of one scan item to a ListView, one row per entry of the item's
 * possible-value map looked up by position. ViewHolder renders each row and writes the clicked
 * position back into selectedId. For item ids 20, 33, 34 and 83, the last option is hidden when
 * the current page URL is not on the mobile site, while id 20 always shows three rows. The
 * constructor computes that trim once, so a later URL change only takes effect if checkIgnoreItem
 * is called again.
 */
package com.pelsavio.socialprivacyscanner.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelsavio.socialprivacyscanner.data.FBScanItemData;
import com.pelsavio.socialprivacyscanner.facebook.FacebookScanController;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class PrivateOptionAdapter extends BaseAdapter {

	/**
	 * Number of trailing options that getCount hides, either 0 or 1.
	 */
	private int ignoreCount = 0;
    private final int ID_20_SIZE = 3;
    FBScanItemData item;
    Context mContext;
    /**
     * Position of the checked row, which ViewHolder updates on click.
     */
    int selectedId;
    private LayoutInflater mInflater;
    private ListView listview;

    public PrivateOptionAdapter(Context context, ListView lview,
            FBScanItemData itemData, int sel) {
        mContext = context;
        listview = lview;
        item = itemData;
        selectedId = sel;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        checkIgnoreItem();
    }
    
    public void checkIgnoreItem() {
        if ("20".equals(item.getItemId()) ||
            "33".equals(item.getItemId()) ||
            "34".equals(item.getItemId()) ||            
            "83".equals(item.getItemId())) {
            
            // the last option is only offered on the mobile site
            if (!FacebookScanController.CURRENT_URL.startsWith("http://m.facebook.com/") &&
                !FacebookScanController.CURRENT_URL.startsWith("https://m.facebook.com/")) {
                ignoreCount = 1;
            } else {
                Logger.info("CURRENT_URL:" + FacebookScanController.CURRENT_URL);
                ignoreCount = 0;
            }
        } else {
            ignoreCount = 0;
        }
    }

    public int getCount() {
        if ("20".equals(item.getItemId())) {
            return ID_20_SIZE;
        } else {
            // For example, a map of 4 values with ignoreCount 1 gives 3 rows, so position 3 is
            // never shown.
            return item.getPossibleValueMap().size() - ignoreCount;
        }

    }

    public Object getItem(int position) {
        // The map is looked up with an Integer key equal to the row position.
        return item.getPossibleValueMap().get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        // Keeps the ListView's checked state in step with selectedId each time a row is bound.
        listview.setItemChecked(position, selectedId == position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.alert_dialog_groupview_item, parent, false);
            holder = new ViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String title = (String) item.getPossibleValueMap().get(position);

        holder.initialize(title, position);
        return convertView;
    }
}
