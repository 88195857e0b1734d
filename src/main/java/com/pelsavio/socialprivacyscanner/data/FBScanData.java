/*
 * Holds one scan section's id, tag and item list, and counts how many of its items are currently
 * at risk.
 */
package com.pelsavio.socialprivacyscanner.data;

import java.util.List;

public class FBScanData {
	private String id;
	private String tag;
	private List<FBScanItemData> itemList;

	public String getId() {
		return id;
	}

	public List<FBScanItemData> getItemList() {
		return itemList;
	}

	public int getPrivacyCount() {
		int count = 0;
		// Counts each item whose current value is in its risk set; itemList must be set first,
		// since a null list throws here.
		for (FBScanItemData data : itemList) {
			if (data.isRisk()) {
				count++;
			}
		}
		return count;
	}

	public String getTag() {
		return tag;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItemList(List<FBScanItemData> itemList) {
		this.itemList = itemList;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
