/*
 * Keeps up to two secondary email addresses as keys in a private SharedPreferences file, each
 * mapped to the time in milliseconds when it was added. addEmail enforces the limit and rejects
 * duplicates, moveEmail renames a key while keeping its timestamp, and getSortedEmails orders
 * addresses by that timestamp. getAccountList puts the logged-in primary account first and then
 * the stored addresses. Every locked block synchronizes on the same interned string literal, so
 * all instances share one monitor, and nested calls such as addEmail into getEmailCount re-enter
 * it.
 */
package com.pelsavio.tmmssuite.email;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SecondaryEmailStore {

	private Context context;
	/**
	 * Static and reassigned by every constructor, so all instances read the file opened by the
	 * most recent one, and an instance must be constructed before containsEmail or any other
	 * method is called.
	 */
	private static SharedPreferences preferences = null;
	private SharedPreferences.Editor editor;

	public SecondaryEmailStore(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("secondary_email_preference",
				Context.MODE_PRIVATE);
	}

	public static boolean isFakeEmail(String account) {
		return account.equals("fake1") || account.equals("fake2");
	}

	public int getEmailCount() {
		synchronized ("secondary_email_preference") {
			Map<String, ?> emailMap = preferences.getAll();
			return emailMap.keySet().size();
		}
	}

	public int moveEmail(String email_dst, String emailNewSrc) {
		synchronized ("secondary_email_preference") {
			if (email_dst == null)
				return 0;

			// -1 marks an absent key, since stored values are timestamps.
			long extentions = preferences.getLong(email_dst, -1);
			long existExtensions = preferences.getLong(emailNewSrc, -1);

			if (existExtensions != -1) {
				return -2;
			}
			// The old key is removed before the check below, so an absent source still returns 0
			// after a harmless remove.
			this.removeEmail(email_dst);

			if (-1 != extentions) {
				editor = preferences.edit();
				// Keeps the original timestamp: moving "a"=500 to "b" stores "b"=500 and returns
				// 1.
				editor.putLong(emailNewSrc, extentions);
				editor.commit();
			} else {
				return 0;
			}
			return 1;
		}
	}

	public long currentTimeMillis() {
		return new Date().getTime();
	}

	public void removeEmail(String email_old) {
		synchronized ("secondary_email_preference") {
			editor = preferences.edit();
			editor.remove(email_old);
			editor.commit();
		}
	}

	/**
	 * 
	 * @param newEmail
	 * @return 1:success -1:exceed max number -2:email already exists 0:email
	 *         invalid
	 */
	public int addEmail(String newEmail) {
		synchronized ("secondary_email_preference") {
			if (newEmail == null) {
				return 0;
			}
			int count = getEmailCount();
			// The limit is two entries: with one stored the add goes ahead, with two it returns
			// -1.
			if (count < 2 && count >= 0) {
				long existExtensions = preferences.getLong(newEmail, -1);
				if (existExtensions != -1) {
					return -2;
				}
				editor = preferences.edit();
				// This timestamp is the value getSortedEmails orders by.
				editor.putLong(newEmail, currentTimeMillis());
				editor.commit();
				return 1;
			} else {
				return -1;
			}
		}
	}

	public String[] getSortedEmails() {
		synchronized ("secondary_email_preference") {
			List<String> emailsSorted = new ArrayList<String>();

			// The unchecked cast relies on every value in the file being a Long, as addEmail and
			// moveEmail write.
			Map<String, Long> emailMap = (Map<String, Long>) preferences
					.getAll();
			
			List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(
					emailMap.entrySet());

			// 通过比较器来实现排序(ascending order)
			Collections.sort(list,
					new Comparator<Map.Entry<String, Long>>() {
						public int compare(Map.Entry<String, Long> o1,
								Map.Entry<String, Long> o2) {
							// Sorts oldest first: for o1=100 and o2=200, cpValue is 100, so -1
							// puts o1 before o2.
							long cpValue = o2.getValue() - o1.getValue();
							if (cpValue > 0) {
								return -1;
							} else if (cpValue < 0) {
								return 1;
							} else {
								return 0;
							}
						}
					});

			for (int i = 0; i < list.size(); i++) {
				emailsSorted.add(list.get(i).getKey());
			}

			String[] struArray = new String[emailsSorted.size()];
			return emailsSorted.toArray(struArray);
		}
	}

	public boolean containsEmail(String email) {
		return preferences.contains(email);
	}

	public String[] getAccountList() {
		synchronized ("secondary_email_preference") {
			List<String> accountList = new ArrayList<String>();

			Map<String, Long> emailMap = (Map<String, Long>) preferences
					.getAll();

			NetworkJobManager njm = NetworkJobManager.getInstance(context);
			// The primary account comes first only while logged in; the stored addresses then
			// follow in map iteration order, unsorted.
			if (njm.isLogin()) {
				accountList.add(njm.getAccount());
			}
			Iterator<String> emails = emailMap.keySet().iterator();
			while (emails.hasNext()) {
				String str = emails.next();
				// Names for which isFakeEmail is true are left out.
				if (!SecondaryEmailStore.isFakeEmail(str)) {
					accountList.add(str);
				}
			}

			String[] struArray = new String[accountList.size()];
			return accountList.toArray(struArray);
		}
	}

}
