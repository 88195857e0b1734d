/*
 * Normalizes phone numbers for matching, either by stripping every non-digit or by also keeping
 * only a trailing count of digits. The unknown-number value from ActionRunner passes through both
 * methods unchanged. A null input throws at the equals call.
 */
package com.pelsavio.tmmssuite.antispam.util;

import com.pelsavio.tmmssuite.antispam.AntiSpamStrings;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import java.util.regex.Pattern;

public class PhoneNumberUtils {
    public static String digitsOnly(String rawNumber) {
        if (!rawNumber.equals(ActionRunner.getValue(AntiSpamStrings.unknownNumber))) {
            // Every non-digit is stripped, so "+1 (555) 010-2030" becomes "15550102030"; the
            // sentinel returned by ActionRunner.getValue(unknownNumber) passes through unchanged.
            return Pattern.compile("\\D").matcher(rawNumber).replaceAll("");
        } else {
            return rawNumber;
        }
    }

    /**
     * "+1 (555) 010-2030" with 7 gives "15550102030", which has length 11, and substring(4) leaves
     * "0102030"; "12-34" gives "1234", which is kept whole.
     */
    public static String lastDigits(String rawNumber, int digitCount) {
        String checkNumber;

        if (!rawNumber.equals(ActionRunner.getValue(AntiSpamStrings.unknownNumber))) {
            checkNumber = digitsOnly(rawNumber);
            int numLength = checkNumber.length();

            if (numLength >= digitCount) {
                checkNumber = checkNumber.substring(numLength - digitCount);
            }
        } else {
            checkNumber = rawNumber;
        }

        return checkNumber;
    }
}
