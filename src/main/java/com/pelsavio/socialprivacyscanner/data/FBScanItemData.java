/*
 * Serializable record of one scanned setting: its id, title, description, current value, map of
 * possible values and the set of values that count as risky.
 */
package com.pelsavio.socialprivacyscanner.data;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class FBScanItemData implements Serializable {

	/**
	 * A fixed serial id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 6569423408248445343L;
	private String current;
	private String desc;
	private String itemId;
	private Map<Integer, String> possibleValueMap;
	private Set<String> riskSet;

	private String title;

	public String getCurrent() {
		return current;
	}

	public String getDesc() {
		return desc;
	}

	public String getItemId() {
		return itemId;
	}

	public Map<Integer, String> getPossibleValueMap() {
		return possibleValueMap;
	}

	public Set<String> getRiskSet() {
		return riskSet;
	}

	public String getTitle() {
		return title;
	}

	public boolean isRisk() {
		// True when the current value is in riskSet; riskSet must be set first or this throws a
		// NullPointerException.
		return riskSet.contains(current);
	}

	public boolean isRisk(String accessibly) {
		// Same membership test for any given value, leaving current unchanged.
		return riskSet.contains(accessibly);
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setPossibleValueMap(Map<Integer, String> possibleValueMap) {
		this.possibleValueMap = possibleValueMap;
	}

	public void setRiskSet(Set<String> riskSet) {
		this.riskSet = riskSet;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
