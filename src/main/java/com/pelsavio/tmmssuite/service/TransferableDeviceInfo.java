/*
 * Holds one transferable-license entry in public fields and orders such entries for display.
 * makeSureStringNotNull turns null, or the text "null" in any case, into an empty string.
 * DisplayComparator calls it on both operands, so sorting changes the items it compares. Entries
 * whose trimmed TransferType is neither "0" nor "1", including an empty type, sort after the
 * others. Within each group, items compare by the default-locale Collator, using ProductName for
 * the first group and Serial for the second, and a tie puts the item with an available seat first.
 */
package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;

public class TransferableDeviceInfo implements Serializable{
    private static final long serialVersionUID = 914504423707983087L;
    public boolean IsAvailbleSeat;
    public String TransferType;
    public String DisplayName;
    public String Serial;
    public String ExpirationDate;
    public String UniqueID;
    public String LicenseGUID;
    public String PID;
    public String VID;
    public String UsedSeatNo;
    public String PSSRemainDays;
    public String URL;
    public String SalesItemSubID;
    public String ProductName;
    
    private boolean isNull(String str)
    {
        // For example, both null and "NULL" count as missing, while "" does not.
        return str == null || str.equalsIgnoreCase("null");
    }
    
    public boolean isMobileDevice()
    {
        // TransferType "1" or "4" counts as mobile. There is no trim here, unlike isTiLicense, so
        // " 1" is not treated as mobile.
        return !TextUtils.isEmpty(TransferType) && (TransferType.equals("1") || TransferType.equals("4"));
    }
    
    public boolean isTiLicense()
    {
        // A null or empty TransferType counts as a Ti license. Otherwise the trimmed value
        // decides: " 1 " gives false and "4" gives true.
        if (!TextUtils.isEmpty(TransferType)) {
        	String transferType = TransferType.trim();
	        return !(transferType.equals("0") || transferType.equals("1"));
        } else {
        	return true;
        }
    }
    
    public void makeSureStringNotNull()
    {
        if(isNull(TransferType)) TransferType = "";
        if(isNull(DisplayName)) DisplayName = "";
        if(isNull(Serial)) Serial = "";
        if(isNull(ExpirationDate)) ExpirationDate = "";
        if(isNull(UniqueID)) UniqueID = "";
        if(isNull(LicenseGUID)) LicenseGUID = "";
        if(isNull(PID)) PID = "";
        if(isNull(VID)) VID = "";
        if(isNull(UsedSeatNo)) UsedSeatNo = "";
        if(isNull(PSSRemainDays)) PSSRemainDays = "";
        if(isNull(URL)) URL = "";
        if(isNull(SalesItemSubID)) SalesItemSubID = "";
        if(isNull(ProductName)) ProductName = "";
    }

	@Override
	public String toString() {
		return "TransferableDeviceInfo [IsAvailbleSeat=" + IsAvailbleSeat
				+ ", TransferType=" + TransferType + ", DisplayName="
				+ DisplayName + ", Serial=" + Serial + ", ExpirationDate="
				+ ExpirationDate + ", UniqueID=" + UniqueID + ", LicenseGUID="
				+ LicenseGUID + ", PID=" + PID + ", VID=" + VID
				+ ", UsedSeatNo=" + UsedSeatNo + ", PSSRemainDays="
				+ PSSRemainDays + ", URL=" + URL + ", SalesItemSubID="
				+ SalesItemSubID + ", ProductName=" + ProductName + "]";
	}
	
	public static final class DisplayComparator implements Comparator<TransferableDeviceInfo>
	{
	    @Override
	    public int compare(TransferableDeviceInfo t1, TransferableDeviceInfo t2)
	    {
	        int result = 0;
	        // Collator.getInstance() uses the default locale and is fetched anew for every
	        // comparison.
	        Collator instance = Collator.getInstance();
	        t1.makeSureStringNotNull();
	        t2.makeSureStringNotNull();
	        // Example: t1 has TransferType "4" and t2 has "1". t1 is Ti and t2 is not, so the
	        // result is 1 and t2 sorts first.
	        if(t1.isTiLicense() && t2.isTiLicense())
	        {
	            result = instance.compare(t1.Serial, t2.Serial);
	            // Equal serials put the item with an available seat first; equal seat
	            // availability counts as a tie.
	            if(result == 0)
	                result = t1.IsAvailbleSeat == t2.IsAvailbleSeat ? 0 : (t1.IsAvailbleSeat ? -1 : 1);
	            
	        } else if(t1.isTiLicense()) {
	            result = 1;
	        } else if(t2.isTiLicense()) {
	            result = -1;
	        }else {
	            // Example for two non-Ti items: with equal product names, t1 with a seat available
	            // and t2 without gives -1, so t1 sorts first.
	            result = instance.compare(t1.ProductName, t2.ProductName);
	            if(result == 0)
	                result = t1.IsAvailbleSeat == t2.IsAvailbleSeat ? 0 : (t1.IsAvailbleSeat ? -1 : 1);
	        }
	        return result;
	    }
	}
}
