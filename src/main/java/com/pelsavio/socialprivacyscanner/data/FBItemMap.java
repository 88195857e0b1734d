/*
 * Maps known Facebook privacy item ids to display titles and shortens titles longer than 20
 * characters. Ids with no entry are returned unchanged.
 */
package com.pelsavio.socialprivacyscanner.data;

import java.util.HashMap;

public class FBItemMap {
	private static final int MAX_LENGTH = 20;

	/**
	 * Reused by every shortening call and emptied at the start of each one, so the returned String
	 * is the only copy of its result.
	 */
	private static final StringBuffer stringBuf = new StringBuffer(300);
	private static HashMap<String, String> titleMap = new HashMap<String, String>();

	static {
		titleMap.put("31", "Review posts friends tag you in before they appear on your timeline?");
		titleMap.put("33", "Who can see posts you've been tagged in on your timeline?");
		titleMap.put("34", "Who can see what others post on your timeline?");
		titleMap.put("35", "Review tags people add to your own posts before the tags appear on Facebook?");
		titleMap.put("20", "Who can see your future posts?");
		titleMap.put("23", "Who can look you up using the email address or phone number you provided?");
		titleMap.put("24", "Do you want other search engines to link to your timeline?");

		titleMap.put("81", "Apps others use");
		titleMap.put("82", "Instant personalization");
		titleMap.put("83", "Old versions of Facebook for mobile");
	}

	/**
	 * Get the title of the current data item
	 * 
	 * @param itemId
	 *            the id of the item
	 * @return the (possibly shortened) title, or itemId if no title is known
	 */
	public static String getItemTitleByItemId(String itemId) {
		if (titleMap.containsKey(itemId)) {
			String title = titleMap.get(itemId);
			// MAX_LENGTH 20 characters with '...' suffix
			if (title.length() > MAX_LENGTH) {
				// Clears text left over from the previous call before the new title is appended.
				if (stringBuf.length() > 0) {
					stringBuf.delete(0, stringBuf.length());
				}
				stringBuf.append(title);
				// Keeps the first 20 characters and then overwrites the last 3 with "...", giving
				// 17 title characters plus the ellipsis: "Who can see your future posts?" becomes
				// "Who can see your ...".
				stringBuf.delete(MAX_LENGTH, stringBuf.length());
				stringBuf.replace(stringBuf.length() - 3, stringBuf.length(), "...");
				return stringBuf.toString();
			}
			// Titles of 20 characters or fewer are returned whole.
			return title;
		}
		// Unknown ids, including null, fall through and come back as given.
		return itemId;
	}
}
