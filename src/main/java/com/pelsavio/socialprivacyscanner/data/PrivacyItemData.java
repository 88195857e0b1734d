/*
 * Plain mutable model of one privacy item: its item and option ids, two titles, current value,
 * property key and value, and a not-recommended flag. Each field has a getter and a setter, and
 * nothing validates or links the values.
 */
package com.pelsavio.socialprivacyscanner.data;

/**
 * Privacy item data model.
 */
public class PrivacyItemData {
	/**
	 * Every string field starts empty rather than null, so getters return an empty string until a
	 * setter is called.
	 */
	private String itemId = "";
	private String optionId = "";
	private String singlePrivacyTitle = "";
	private String privacyTitle = "";
	private String currentValue = "";
	private String propertyValue = "";
	private String propertyKey = "";
	/**
	 * False by default, so an item reads as recommended until setNotRecommended(true) is called.
	 */
	private boolean notRecommended = false;

	public String getCurrentValue() {
		return currentValue;
	}

	public String getItemId() {
		return itemId;
	}

	public String getOptionId() {
		return optionId;
	}

	public String getPrivacyTitle() {
		return privacyTitle;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public String getSinglePrivacyTitle() {
		return singlePrivacyTitle;
	}

	/**
	 * Check whether current item is not recommended
	 * 
	 * @return true if not recommended
	 */
	public boolean isNotRecommended() {
		return notRecommended;
	}

	/**
	 * Setters store the argument as given, so passing null replaces the empty default with null.
	 */
	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * Set whether current item is not recommended
	 * 
	 * @param notRecommended
	 */
	public void setNotRecommended(boolean notRecommended) {
		this.notRecommended = notRecommended;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public void setPrivacyTitle(String privacyTitle) {
		this.privacyTitle = privacyTitle;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

	public void setSinglePrivacyTitle(String singlePrivacyTitle) {
		this.singlePrivacyTitle = singlePrivacyTitle;
	}
}
