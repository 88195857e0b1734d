/*
 * Holds one license entry from a GetLicense response, with every value, including day counts,
 * stored as a String. GetLicenseRequest picks an entry by PID and passes most of its fields to
 * MupAccountHelper.saveLicense.
 */
package com.pelsavio.tmmssuite.service.mup;

import java.io.Serializable;

public class LicenseInfoItem implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 6534650840506832668L;
    public String HiddenSN;
    public String GUID;
    public String PID;
    public String RemainingDays;
    public String ExpirationDate;
    public String NextGetLicenseCountDown;
    public String AutoRenew;
    public String AutoRenewType;
    public String PackageType;

    /**
     * Every field starts as an empty string rather than null.
     */
    public LicenseInfoItem() {
        this.HiddenSN = "";
        this.GUID = "";
        this.PID = "";
        this.RemainingDays = "";
        this.ExpirationDate = "";
        this.NextGetLicenseCountDown = "";
        this.AutoRenew = "";
        this.AutoRenewType = "";
        this.PackageType = "";
    }

    @Override
    public String toString() {
        return "LicenseInfoItem [" + "PID=" + this.PID
                + ", HiddenSN=" + this.HiddenSN + ", GUID=" + this.GUID
                + ", RemainingDays=" + this.RemainingDays
                + ", ExpirationDate=" + this.ExpirationDate
                + ", NextGetLicenseCountDown=" + this.NextGetLicenseCountDown
                + ", AutoRenew=" + this.AutoRenew
                + ", AutoRenewType=" + this.AutoRenewType
                + ", PackageType=" + this.PackageType
                + "]";
    }

}
