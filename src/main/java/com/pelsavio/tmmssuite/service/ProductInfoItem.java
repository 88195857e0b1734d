package com.pelsavio.tmmssuite.service;

import java.io.Serializable;

/**
 * One product of the GetProductInfoList reply (ProductInfoList[]), filled by ProtocolJsonParser.
 */
public class ProductInfoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ProductID = null;
	public String ProductName = null;
	public String IAPProductType = null;
	public String LicensePeriod = null;
	public String SubscriptionPlanID = null;
	public String PriceDetail = null;
	public boolean PremiumService = false;

	@Override
	public String toString() {
		return "ProductInfoItem [ProductID=" + ProductID + ", ProductName=" + ProductName
				+ ", IAPProductType=" + IAPProductType + ", LicensePeriod=" + LicensePeriod
				+ ", SubscriptionPlanID=" + SubscriptionPlanID + ", PriceDetail=" + PriceDetail
				+ ", PremiumService=" + PremiumService + "]";
	}
}
