/*
 * Parsed GetLicense response: callers treat responseCode "0" as success and then scan
 * LicenseInfoList. Every field is null until set, and toString prints a null list as "null".
 */
package com.pelsavio.tmmssuite.service.mup;

import java.util.Arrays;

// GetLicenseResponse
    public class ProtocolJson$GetLicenseResponse {
        public String responseCode = null;
        public LicenseInfoItem[] LicenseInfoList = null;
        public String responseError = null;

        @Override
        public String toString() {
            return "GetLicenseResponse [responseCode=" + this.responseCode + ", licenseInfoList="
                    + Arrays.toString(this.LicenseInfoList) + ", responseError="
                    + this.responseError + "]";
        }
    }
