/*
 * Lists scan results, one row per FBScanItemData in the given list, showing each setting's title
 * and current value. The value comes from parsing getCurrent as an integer and using it as a key
 * into the possible-value map. Items whose map contains the string "null" are switch-style, and
 * their label is taken from array_switch_setting at that index instead. Each row is inflated anew
 * without reusing convertView, and the last row uses a separate bottom layout.
 */
package com.pelsavio.socialprivacyscanner.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsavio.socialprivacyscanner.data.FBScanItemData;
import com.pelsavio.socialprivacyscanner.util.StringUtil;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.List;

public class PrivateResultAdapter extends BaseAdapter {

    private List dataList;
    private LayoutInflater mInflater;
    private Context mContext;

    public PrivateResultAdapter(Context context, List data) {
        dataList = data;
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        FBScanItemData itemData = (FBScanItemData) dataList.get(position);
        // True when any possible value is the literal string "null", which marks a switch-style
        // item.
        boolean isVisibleItem = itemData.getPossibleValueMap().values().contains("null") ? true : false;
        String privacy = itemData.getTitle();
        // Integer.parseInt throws NumberFormatException if getCurrent is not a decimal integer,
        // and this runs for every item, switch-style or not.
        String privacy_level = (String) (itemData.getPossibleValueMap()).get(Integer.parseInt(itemData.getCurrent()));
        Logger.info("getTitle:" + privacy + ",privacy_level:"
                + privacy_level + ",getDesc:" + itemData.getDesc());
        // The last position gets the bottom layout, and the tag records which layout was used.
        if ((dataList.size() - 1) == position) {
            convertView = mInflater.inflate(
                    R.layout.privacy_scan_normal_item_bottom, null);
            convertView.setTag("bottom");
        } else {
            convertView = mInflater.inflate(R.layout.privacy_scan_normal_item,
                    null);
            convertView.setTag("middle");
        }
        TextView itemText = (TextView) convertView.findViewById(R.id.tv_detail_subitem_desc);
        TextView itemLabel = (TextView) convertView.findViewById(R.id.tv_privacy_level);
        itemText.setTypeface(StringUtil.getRobotoRegularFont(mContext));
        itemText.setVisibility(View.VISIBLE);
        // With an empty title, the description up to and including its first period is shown, so
        // "Who can see. More" becomes "Who can see.". A description with no period, or with its
        // first period at index 0, is shown whole and ellipsized at the end.
        if(privacy.length()==0) {
        	Logger.error("replace title to desc due to string not found.");
        	privacy = itemData.getDesc();
        	if(privacy.indexOf(".")>0) {
        		privacy = privacy.substring(0,privacy.indexOf(".")+1);
        	} else {
				itemText.setEllipsize(TextUtils.TruncateAt.END);        		
        	}
        }
		itemText.setText(privacy);        
        itemLabel.setTypeface(StringUtil.getRobotoRegularFont(mContext));
        
        if(isVisibleItem)
            itemLabel.setText(mContext.getResources().getStringArray(R.array.array_switch_setting)[Integer.parseInt(itemData.getCurrent())]);
        else
            itemLabel.setText(privacy_level);

        return convertView;
    }

}
