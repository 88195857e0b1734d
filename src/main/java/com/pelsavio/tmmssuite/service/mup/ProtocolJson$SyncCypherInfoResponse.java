/*
 * Parsed SyncCypherInfo response. On responseCode "0", SyncCypherInfoRequest compares Password
 * with the stored hashed password and saves both Password and SuperKey; responseError is only
 * logged on failure. All fields start null.
 */
package com.pelsavio.tmmssuite.service.mup;

import java.util.Arrays;

// SyncCypherInfoResponse
    public class ProtocolJson$SyncCypherInfoResponse {
        public String responseCode = null;
        public String Password = null;
        public String SuperKey = null;
        public String[] IncorrectEmailList = null;
        public String responseError = null;

        @Override
        public String toString() {
            return "SyncCypherInfoResponse [responseCode=" + this.responseCode + ", Password="
                    + this.Password + ", SuperKey=" + this.SuperKey + ", IncorrectEmailList="
                    + Arrays.toString(this.IncorrectEmailList) + ", responseError="
                    + this.responseError + "]";
        }
    }
