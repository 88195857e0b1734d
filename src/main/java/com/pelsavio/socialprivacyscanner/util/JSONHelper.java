/*
 * Converts scan-result JSON into lists of FBScanData, and writes a new "Current" value back into
 * the raw JSON. Both parsers read the same shape. Each top-level key maps to an object whose item
 * array holds items with ID, Risk integers, Title, Desc, a PossibleValue object keyed by numeric
 * strings, and Current. The array is called "Items" for one parser and "Response" for the other.
 * Items are kept only when they have a title or description, and are sorted by numeric ID. The
 * update methods re-parse the original string, set Current on items whose ID matches, and return
 * the reserialized JSON, or "" on a JSON error.
 */
package com.pelsavio.socialprivacyscanner.util;

import android.text.TextUtils;

import com.pelsavio.socialprivacyscanner.data.FBScanData;
import com.pelsavio.socialprivacyscanner.data.FBScanItemData;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	/**
	 * The group-level and item-level ID constants hold the same key name "ID", read at the two
	 * nesting levels.
	 */
	private static final String FBPSE_ID = "ID";
	private static final String FBPSE_ITEMS = "Items";
	private static final String FBPSE_RISK = "Risk";
	private static final String FBPSE_TITLE = "Title";
	private static final String FBPSE_DESC = "Desc";
	private static final String FBPSE_POSSIBLE_VALUE = "PossibleValue";
	private static final String FBPSE_CURRENT = "Current";

	private static final String FBPSE_ITEM_ID = "ID";

	public JSONHelper() {
	}

    /**
     * Holds the key of the item array in Twitter-shaped JSON, used where the other format uses
     * "Items".
     */
    private static final String TWSCAN_RESPONSE = "Response";

	/**
	 * Any failure aborts the whole parse and is rethrown wrapped. This includes a non-object
	 * group, a missing "Items" array, a missing Risk array or PossibleValue object, or a
	 * non-numeric item or group ID.
	 */
	public List<FBScanData> parseScanJSONStrng2DataObject(String jsonStr) throws Exception {
		List<FBScanData> dataList = new ArrayList<FBScanData>();

		try {
			JSONObject rootObj = new JSONObject(jsonStr);

			String key;
			JSONObject jObj;
			Iterator it = rootObj.keys();

			while (it.hasNext()) {

				key = (String) it.next();
				Logger.debug("key: "+key);

				// optJSONObject yields null for a non-object value, and the next line then throws
				// into the outer catch.
				jObj = rootObj.optJSONObject(key);

				String id;
				JSONArray itemArr;
				id = jObj.optString(FBPSE_ID);
				itemArr = jObj.getJSONArray(FBPSE_ITEMS);

				List<FBScanItemData> itemList = new ArrayList<FBScanItemData>();
				JSONObject itemObj;

				for (int j = 0; j < itemArr.length(); j++) {
					itemObj = itemArr.optJSONObject(j);

					String itemId = itemObj.optString(FBPSE_ITEM_ID);
					JSONArray riskArr = itemObj.optJSONArray(FBPSE_RISK);
					HashSet<String> riskSet = new HashSet<String>();
					// getInt converts each risk entry to an int before it becomes a string. The
					// set removes repeats, so [2, 2, 3] becomes {"2", "3"}.
					for (int k = 0; k < riskArr.length(); k++) {
						riskSet.add(String.valueOf(riskArr.getInt(k)));
					}
					String title = itemObj.optString(FBPSE_TITLE);
					String desc = itemObj.optString(FBPSE_DESC);

					JSONObject possibleValueObj = itemObj
							.optJSONObject(FBPSE_POSSIBLE_VALUE);
					// The TreeMap orders possible values by integer key, so keys "10" and "2"
					// iterate as 2 then 10, not in string order.
					TreeMap<Integer, String> possibleValMap = new TreeMap<Integer, String>();
					Iterator itPV = possibleValueObj.keys();
					String pvKey;
					while (itPV.hasNext()) {
						pvKey = (String) itPV.next();
						String value = possibleValueObj.optString(pvKey);
						// A non-numeric PossibleValue key is printed and skipped; it does not
						// abort the parse.
						try {
							possibleValMap.put(Integer.parseInt(pvKey), value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String current = itemObj.optString(FBPSE_CURRENT);

					Logger.debug(String
							.format("[ID=%s] itemId:%s, risk:%s, title:%s, desc:%s, possibleValue:%s, current:%s",
                                    id, itemId, riskSet.toString(), title,
                                    desc,
                                    possibleValMap.toString(), current));

					FBScanItemData item = new FBScanItemData();
					item.setItemId(itemId);
					item.setRiskSet(riskSet);
					item.setTitle(title);
					item.setDesc(desc);
					item.setPossibleValueMap(possibleValMap);
					item.setCurrent(current);

					// Items with both title and description empty are dropped here, before
					// sorting.
					if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc)) {
						itemList.add(item);
					}
				}

                // IDs are compared as integers, so "9" sorts before "10". An empty or non-numeric
                // item ID throws NumberFormatException, which fails the whole parse.
                Collections.sort(itemList, new Comparator<FBScanItemData>() {
                    @Override
                    public int compare(FBScanItemData lhs, FBScanItemData rhs) {
                        return Integer.valueOf(Integer.parseInt(lhs.getItemId())).compareTo(
                                Integer.valueOf(Integer.parseInt(rhs.getItemId())));
                    }
                });

				FBScanData data = new FBScanData();
				data.setId(id);
				// The tag keeps the top-level key, the only thing that tells groups apart in the
				// Twitter variant.
				data.setTag(key);
				data.setItemList(itemList);

				dataList.add(data);

			}
            // Groups are ordered by their numeric ID field; a non-numeric group ID fails the
            // parse.
            Collections.sort(dataList, new Comparator<FBScanData>() {
                @Override
                public int compare(FBScanData lhs, FBScanData rhs) {
                    return Integer.valueOf(Integer.parseInt(lhs.getId())).compareTo(
                            Integer.valueOf(Integer.parseInt(rhs.getId())));
                }
            });

		} catch (Exception e) {
			e.printStackTrace();
			// Callers receive the original exception as the cause.
			throw new Exception(e);
		}

		return dataList;
	}

    /**
     * Works like the first parser, but reads items from "Response" and trims item values before
     * storing them. It gives every group the ID "0".
     */
    public List<FBScanData> parseTwitterJson(String jsonStr) throws Exception {
        List<FBScanData> dataList = new ArrayList<FBScanData>();

        try {
            JSONObject rootObj = new JSONObject(jsonStr);

            String key;
            JSONObject jObj;
            Iterator it = rootObj.keys();

            while (it.hasNext()) {

                key = (String) it.next();
                Logger.debug("key: "+key);

                jObj = rootObj.optJSONObject(key);

                JSONArray itemArr;
                itemArr = jObj.getJSONArray(TWSCAN_RESPONSE);

                List<FBScanItemData> itemList = new ArrayList<FBScanItemData>();
                JSONObject itemObj;

                for (int j = 0; j < itemArr.length(); j++) {
                    itemObj = itemArr.optJSONObject(j);

                    String itemId = itemObj.optString(FBPSE_ITEM_ID);
                    JSONArray riskArr = itemObj.optJSONArray(FBPSE_RISK);
                    HashSet<String> riskSet = new HashSet<String>();
                    for (int k = 0; k < riskArr.length(); k++) {
                        // Risk values are trimmed here, whereas the first parser stores them
                        // without trimming.
                        riskSet.add(String.valueOf(riskArr.getInt(k)).trim());
                    }
                    String title = itemObj.optString(FBPSE_TITLE);
                    String desc = itemObj.optString(FBPSE_DESC);

                    JSONObject possibleValueObj = itemObj
                            .optJSONObject(FBPSE_POSSIBLE_VALUE);
                    TreeMap<Integer, String> possibleValMap = new TreeMap<Integer, String>();
                    Iterator itPV = possibleValueObj.keys();
                    String pvKey;
                    while (itPV.hasNext()) {
                        pvKey = (String) itPV.next();
                        String value = possibleValueObj.optString(pvKey).trim();
                        try {
                            possibleValMap.put(Integer.parseInt(pvKey), value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String current = itemObj.optString(FBPSE_CURRENT);

                    Logger.debug(String
                            .format("itemId:%s, risk:%s, title:%s, desc:%s, possibleValue:%s, current:%s",
                                    itemId, riskSet.toString(), title,
                                    desc,
                                    possibleValMap.toString(), current));

                    FBScanItemData item = new FBScanItemData();
                    // Trimmed values are stored, but the keep test below checks the untrimmed
                    // title and description. A title of only spaces still keeps the item.
                    item.setItemId(itemId.trim());
                    item.setRiskSet(riskSet);
                    item.setTitle(title.trim());
                    item.setDesc(desc.trim());
                    item.setPossibleValueMap(possibleValMap);
                    item.setCurrent(current.trim());

                    if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc)) {
                        itemList.add(item);
                    }
                }

                Collections.sort(itemList, new Comparator<FBScanItemData>() {
                    @Override
                    public int compare(FBScanItemData lhs, FBScanItemData rhs) {
                        return Integer.valueOf(Integer.parseInt(lhs.getItemId())).compareTo(
                                Integer.valueOf(Integer.parseInt(rhs.getItemId())));
                    }
                });

                FBScanData data = new FBScanData();
                // Every group gets "0", so the group sort below compares equal throughout.
                // Collections.sort is stable, so key iteration order is kept.
                data.setId("0");
                data.setTag(key);
                data.setItemList(itemList);

                dataList.add(data);

            }
            Collections.sort(dataList, new Comparator<FBScanData>() {
                @Override
                public int compare(FBScanData lhs, FBScanData rhs) {
                    return Integer.valueOf(Integer.parseInt(lhs.getId())).compareTo(
                            Integer.valueOf(Integer.parseInt(rhs.getId())));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e);
        }

        return dataList;
    }

	/**
	 * Sets Current on every item, in every group, whose ID equals currentItemID. When nothing
	 * matches, the result carries the same content, reserialized. A null currentItemID never
	 * matches.
	 */
	public String updateScanJSON(String originScanJson, String currentItemID,
			String currentStringValue) {

        JSONObject rootObj = null;

		try {
			rootObj = new JSONObject(originScanJson);
			String key;
			JSONArray pseRespArr;
			JSONObject pseRespObj;
			Iterator it = rootObj.keys();
			while (it.hasNext()) {
				key = (String) it.next();
				pseRespObj = rootObj.optJSONObject(key);
				pseRespArr = pseRespObj.getJSONArray(FBPSE_ITEMS);
				JSONObject itemObj;
				for (int j = 0; j < pseRespArr.length(); j++) {
					itemObj = pseRespArr.optJSONObject(j);
					if (itemObj.optString(FBPSE_ID).equals(currentItemID)) {
						// putOpt stores nothing when currentStringValue is null, leaving the old
						// Current in place.
						itemObj.putOpt(FBPSE_CURRENT, currentStringValue);
						Logger.info("scanJson updated");
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
            return "";
		}

        // The output is a fresh serialization, so spacing and key order can differ from the input.
        return rootObj.toString();
	}

    /**
     * Works like updateScanJSON, but walks the "Response" array of each group.
     */
    public String updateTwitterScanJSON(String originScanJson, String currentItemID,
                               String currentStringValue) {

        JSONObject rootObj = null;

        try {
            rootObj = new JSONObject(originScanJson);
            String key;
            JSONArray pseRespArr;
            JSONObject pseRespObj;
            Iterator it = rootObj.keys();
            while (it.hasNext()) {
                key = (String) it.next();
                Logger.debug("key: "+key);
                pseRespObj = rootObj.optJSONObject(key);
                pseRespArr = pseRespObj.getJSONArray(TWSCAN_RESPONSE);
                JSONObject itemObj;
                for (int j = 0; j < pseRespArr.length(); j++) {
                    itemObj = pseRespArr.optJSONObject(j);
                    String id = itemObj.optString(FBPSE_ITEM_ID);
                    // optString returns "" rather than null for a missing ID, so this test in
                    // effect only guards a null currentItemID.
                    if (id != null && currentItemID != null) {
                        if (id.equals(currentItemID)) {
                            itemObj.putOpt(FBPSE_CURRENT, currentStringValue);
                            Logger.info("scanJson updated");
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return rootObj.toString();
    }
}
