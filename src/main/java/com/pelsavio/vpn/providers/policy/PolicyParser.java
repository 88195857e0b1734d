/*
 * Converts the whitelist JSON into PolicyItem entries. Only the "AppPolicy" and "Domain" top-level
 * keys are read, so keys such as "NextCheck" are skipped; each key inside them is a group, and
 * each entry inside a group is a package with an "action". In AppPolicy, the TMMS and DirectPass
 * groups are kept only while the matching NginxConfigureTask flags are set. When parsing ends
 * without error, the system browser is added as a DirectPass proxy entry if it is missing. For the
 * built-in default whitelist with both flags on, the result has four items, since the empty Domain
 * object adds none.
 */
package com.pelsavio.vpn.providers.policy;

import android.util.Log;

import com.pelsavio.proxy.nginx.NginxConfigureTask;
import com.pelsavio.vpn.common.data.PolicyItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyParser {
	private String systeBrowserPackageName = "";
	
	public void setSysteBrowserPackageName(String setSysteBrowserPackageName) {
		this.systeBrowserPackageName = setSysteBrowserPackageName;
	}
	
	private static final String TAG = "PolicyParser";

	/**
	 * PolicyItem stores the ordinals, bypass 0 and proxy 1, so reordering these constants changes
	 * the stored values.
	 */
	public enum ENUM_POLICY {
		bypass, 		
		proxy,
	}

	/**
	 * Only AppPolicy groups are filtered; Domain groups and AppPolicy groups other than TMMS and
	 * DirectPass always apply.
	 */
	private boolean checkIfNeedApplyByProduct(String procictType, String pro) {
		boolean needApply = true;
		if (procictType.equals("AppPolicy")) {
			if (pro.equals("TMMS")) {
				needApply = NginxConfigureTask.enableTMMS;
			} else if (pro.equals("DirectPass")) {
				needApply = NginxConfigureTask.enableDP;
			} 
			Log.d(TAG, pro + " ifNeedToApply : " + needApply);
		}
		return needApply;
	}
	
	/**
	 * Appends only when a browser name is known, DirectPass is enabled, and no item in any group
	 * already has that package name.
	 */
	private ArrayList appendSystemBrowser(ArrayList<PolicyItem> pItems) {
		if ((systeBrowserPackageName.length() > 0) && (NginxConfigureTask.enableDP == true)) {
			boolean found = false;
			for (Iterator i = pItems.iterator(); i.hasNext();) {
				PolicyItem pi = (PolicyItem) i.next();
				if (pi.getItem().equals(systeBrowserPackageName)) {
					found = true;
					break;
				}
			}
		
			if (found == false) {
				Log.d(TAG, "need to append system browser : " + systeBrowserPackageName);
				//add product name myself
				pItems.add(new PolicyItem("AppPolicy", "DirectPass", ENUM_POLICY.proxy.ordinal(), systeBrowserPackageName));
			}
		}
		
		return pItems;
	}
	
	public ArrayList<PolicyItem> parsePolicyList(String policyList) {
		ArrayList<PolicyItem> items = new ArrayList<PolicyItem>();
		try {
			JSONObject policyObj = new JSONObject(policyList);
			Iterator<?> keyIterator = policyObj.keys();
			JSONObject typeObj;
			JSONObject appObj;
			JSONObject result;
			Iterator<?> productIterator;
			String key = "";
			String type = "";
			int action = -1;
			Log.d(TAG, "enable TMMS : " + NginxConfigureTask.enableTMMS + " enable DP : " + NginxConfigureTask.enableDP);
			while (keyIterator.hasNext()) {
				key = (String) keyIterator.next();
				Log.d(TAG, "typeKey : " + key);
				if (!(key.equals("AppPolicy") || key.equals("Domain"))) {
					continue;
				}
				
				typeObj = policyObj.getJSONObject(key);
				productIterator = typeObj.keys();
				// Reset once per top-level key, not per entry, so an action other than "bypass" or
				// "proxy" reuses the previous entry's value, or -1 for the first entry.
				action = -1;
				while (productIterator.hasNext()) {
					String p = (String) productIterator.next();
					Log.d(TAG, "groupkey : " + p);
					if (checkIfNeedApplyByProduct(key, p)) {
						appObj = typeObj.getJSONObject(p);
						Iterator<?> it = appObj.keys();
						while (it.hasNext()) {
							String pkg = (String) it.next();
							result = appObj.getJSONObject(pkg);
							// A missing "action" throws, which ends parsing with the items
							// gathered so far and skips the browser append.
							String act = result.getString("action");
							if (act.equals(ENUM_POLICY.bypass.toString())) {
								action = ENUM_POLICY.bypass.ordinal();
							} else if (act.equals(ENUM_POLICY.proxy.toString())) {
								action = ENUM_POLICY.proxy.ordinal();
							}
							items.add(new PolicyItem(key, p, action, pkg));
						}
					}
				}
			}
			
			//make sure the system browser is added
			items = appendSystemBrowser(items);
			Log.d(TAG, "parsePolicyList : " + items.size());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return items;
	}
}
