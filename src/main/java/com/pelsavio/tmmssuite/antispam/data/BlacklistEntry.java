/*
 * Represents a blocked contact whose identity for ordering, equality and hashing is the last seven
 * characters, or fewer, of its phone number. The constructors replace a missing name, and a
 * missing or "Restricted" number, with placeholder strings looked up through ActionRunner.
 * compareTo, compare and equals all go through compareSuffix, and hashCode hashes the same suffix,
 * so entries that are equal always hash alike.
 */
package com.pelsavio.tmmssuite.antispam.data;

import com.pelsavio.tmmssuite.antispam.AntiSpamStrings;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

public class BlacklistEntry extends SortableEntry {
	public String userName;
	public String phoneNumber;

	public BlacklistEntry(String phone, String user) {
		if (user != null && user.length() > 0) {
			userName = user;
		} else {
			userName = ActionRunner.getValue(AntiSpamStrings.unknownUser);
		}
		// "Restricted" is matched ignoring case.
		if (phone != null && phone.length() > 0 && !phone.equalsIgnoreCase("Restricted")) {
			phoneNumber = phone;
		} else {
			phoneNumber = ActionRunner.getValue(AntiSpamStrings.unknownNumber);
		}
	}

	public BlacklistEntry() {
		userName = ActionRunner.getValue(AntiSpamStrings.unknownUser);
		phoneNumber = ActionRunner.getValue(AntiSpamStrings.unknownNumber);
	}

	// Compares the last (up to) seven digits of both phone numbers
	public static int compareSuffix(BlacklistEntry f, BlacklistEntry s) {
		// Example: "+15551234567" and "1234567" both yield the suffix "1234567" and compare as 0.
		// The comparison is lexicographic on the suffix strings, not numeric.
		int l1 = f.phoneNumber.length() >= 7 ? 7 : f.phoneNumber.length();
		int l2 = s.phoneNumber.length() < 7 ? s.phoneNumber.length() : 7;
		String sub1 = f.phoneNumber.substring(f.phoneNumber.length() - l1);
		String sub2 = s.phoneNumber.substring(s.phoneNumber.length() - l2);
		return sub1.compareTo(sub2);
	}

	@Override
	public int compare(BlacklistEntry another) {
		return compareSuffix(this, another);
	};

	@Override
	public int compareTo(Object another) {
		// Casts without a check, so a non-BlacklistEntry argument throws ClassCastException.
		return compare((BlacklistEntry) another);
	}

	@Override
	public boolean equals(Object other) {
		return other == this
				|| (other != null && getClass() == other.getClass() && compareSuffix(this,
						(BlacklistEntry) other) == 0);
	}

	@Override
	public int hashCode() {
		int f;
		// Uses the same seven-character suffix as compareSuffix, so entries that equals treats as
		// equal share a hash. A null number hashes to 0.
		if (phoneNumber != null) {
			int l = phoneNumber.length() < 7 ? phoneNumber.length() : 7;
			f = phoneNumber.substring(phoneNumber.length() - l).hashCode();
		} else {
			f = 0;
		}
		return f;
	}

	@Override
	public String toString() {
		return "User: " + userName + ", phoneNumber:  " + phoneNumber;
	}
}
