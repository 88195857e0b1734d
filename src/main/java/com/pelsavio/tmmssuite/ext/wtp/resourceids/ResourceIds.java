/*
 * Holds two static lookup tables of resource IDs, both filled once by the static initializer.
 * resourceIds maps positions 0 to 95 to view IDs, and secondaryResourceIds maps 0 to 3 to
 * risk-type name strings. Callers index by position, so the order of entries is the contract, and
 * each array's size matches its highest index exactly.
 */
package com.pelsavio.tmmssuite.ext.wtp.resourceids;

import com.pelsavio.tmmspersonal.tm.R;

public class ResourceIds {
	/**
	 * Fixed at 96 slots, so a new entry needs the size raised, or the store throws
	 * ArrayIndexOutOfBoundsException when the class initializes.
	 */
	public static int[] resourceIds = new int[96];
	public static int[] secondaryResourceIds;

	static{
		// Indices 0 to 9 are named pass buttons, one for each screen or item, not digits.
		resourceIds[0] = R.id.conf_btn_pass_call;
		resourceIds[1] = R.id.conf_btn_pass_contacts;
		resourceIds[2] = R.id.conf_btn_pass_email;
		resourceIds[3] = R.id.conf_btn_pass_facebook;
		resourceIds[4] = R.id.conf_btn_pass_fp;
		resourceIds[5] = R.id.conf_btn_pass_line;
		resourceIds[6] = R.id.conf_btn_pass_messenger;
		resourceIds[7] = R.id.conf_btn_pass_my_account;
		resourceIds[8] = R.id.conf_btn_pass_phone;
		resourceIds[9] = R.id.conf_btn_pass_whatsapp;
		// From here on, digit groups store 1 to 9 first and 0 last: with base 10, digit d sits at
		// 9 + d, and 0 sits at 19.
		resourceIds[10] = R.id.conf_btn_pass_1;
		resourceIds[11] = R.id.conf_btn_pass_2;
		resourceIds[12] = R.id.conf_btn_pass_3;
		resourceIds[13] = R.id.conf_btn_pass_4;
		resourceIds[14] = R.id.conf_btn_pass_5;
		resourceIds[15] = R.id.conf_btn_pass_6;
		resourceIds[16] = R.id.conf_btn_pass_7;
		resourceIds[17] = R.id.conf_btn_pass_8;
		resourceIds[18] = R.id.conf_btn_pass_9;
		resourceIds[19] = R.id.conf_btn_pass_0;
		// Indices 20 to 29 are view and layout IDs, not buttons.
		resourceIds[20] = R.id.activity_pass;
		resourceIds[21] = R.id.activity_pass_free;
		resourceIds[22] = R.id.activity_pass_call_confidential;
		resourceIds[23] = R.id.activity_pass_text_confidential;
		resourceIds[24] = R.id.activity_pass_set_lock;
		resourceIds[25] = R.id.activity_privacy2;
		resourceIds[26] = R.id.usercode_pad_view;
		resourceIds[27] = R.id.usercode_pad_buttons;
		resourceIds[28] = R.id.usercode_pad_content;
		resourceIds[29] = R.id.usercode_pad_live_password_mask;
		// Call digits start at 30, so digit 5 is at 34 and 0 is at 39; the text, fp and phone
		// groups repeat this pattern at 40, 50 and 60.
		resourceIds[30] = R.id.conf_btn_call_1;
		resourceIds[31] = R.id.conf_btn_call_2;
		resourceIds[32] = R.id.conf_btn_call_3;
		resourceIds[33] = R.id.conf_btn_call_4;
		resourceIds[34] = R.id.conf_btn_call_5;
		resourceIds[35] = R.id.conf_btn_call_6;
		resourceIds[36] = R.id.conf_btn_call_7;
		resourceIds[37] = R.id.conf_btn_call_8;
		resourceIds[38] = R.id.conf_btn_call_9;
		resourceIds[39] = R.id.conf_btn_call_0;
		resourceIds[40] = R.id.conf_btn_text_1;
		resourceIds[41] = R.id.conf_btn_text_2;
		resourceIds[42] = R.id.conf_btn_text_3;
		resourceIds[43] = R.id.conf_btn_text_4;
		resourceIds[44] = R.id.conf_btn_text_5;
		resourceIds[45] = R.id.conf_btn_text_6;
		resourceIds[46] = R.id.conf_btn_text_7;
		resourceIds[47] = R.id.conf_btn_text_8;
		resourceIds[48] = R.id.conf_btn_text_9;
		resourceIds[49] = R.id.conf_btn_text_0;
		resourceIds[50] = R.id.conf_btn_fp_1;
		resourceIds[51] = R.id.conf_btn_fp_2;
		resourceIds[52] = R.id.conf_btn_fp_3;
		resourceIds[53] = R.id.conf_btn_fp_4;
		resourceIds[54] = R.id.conf_btn_fp_5;
		resourceIds[55] = R.id.conf_btn_fp_6;
		resourceIds[56] = R.id.conf_btn_fp_7;
		resourceIds[57] = R.id.conf_btn_fp_8;
		resourceIds[58] = R.id.conf_btn_fp_9;
		resourceIds[59] = R.id.conf_btn_fp_0;
		resourceIds[60] = R.id.conf_btn_phone_1;
		resourceIds[61] = R.id.conf_btn_phone_2;
		resourceIds[62] = R.id.conf_btn_phone_3;
		resourceIds[63] = R.id.conf_btn_phone_4;
		resourceIds[64] = R.id.conf_btn_phone_5;
		resourceIds[65] = R.id.conf_btn_phone_6;
		resourceIds[66] = R.id.conf_btn_phone_7;
		resourceIds[67] = R.id.conf_btn_phone_8;
		resourceIds[68] = R.id.conf_btn_phone_9;
		resourceIds[69] = R.id.conf_btn_phone_0;
		// Both drop-down groups, at 70 and 80, use the same order of 1 to 9, then 0.
		resourceIds[70] = R.id.drop_down_1;
		resourceIds[71] = R.id.drop_down_2;
		resourceIds[72] = R.id.drop_down_3;
		resourceIds[73] = R.id.drop_down_4;
		resourceIds[74] = R.id.drop_down_5;
		resourceIds[75] = R.id.drop_down_6;
		resourceIds[76] = R.id.drop_down_7;
		resourceIds[77] = R.id.drop_down_8;
		resourceIds[78] = R.id.drop_down_9;
		resourceIds[79] = R.id.drop_down_0;
		resourceIds[80] = R.id.pass_drop_down_1;
		resourceIds[81] = R.id.pass_drop_down_2;
		resourceIds[82] = R.id.pass_drop_down_3;
		resourceIds[83] = R.id.pass_drop_down_4;
		resourceIds[84] = R.id.pass_drop_down_5;
		resourceIds[85] = R.id.pass_drop_down_6;
		resourceIds[86] = R.id.pass_drop_down_7;
		resourceIds[87] = R.id.pass_drop_down_8;
		resourceIds[88] = R.id.pass_drop_down_9;
		resourceIds[89] = R.id.pass_drop_down_0;
		// Six app-list items, 0 to 5, fill the last slots 90 to 95 in ascending order, unlike the
		// digit groups.
		resourceIds[90] = R.id.conf_btn_free_applist_item_0;
		resourceIds[91] = R.id.conf_btn_free_applist_item_1;
		resourceIds[92] = R.id.conf_btn_free_applist_item_2;
		resourceIds[93] = R.id.conf_btn_free_applist_item_3;
		resourceIds[94] = R.id.conf_btn_free_applist_item_4;
		resourceIds[95] = R.id.conf_btn_free_applist_item_5;

		// A separate four-entry table: the names of the risk levels 0 to 3.
		secondaryResourceIds = new int[4];
		// Index equals the risk level, so a level outside 0 to 3 has no entry.
		secondaryResourceIds[0] = R.string.risk_type_name_0;
		secondaryResourceIds[1] = R.string.risk_type_name_1;
		secondaryResourceIds[2] = R.string.risk_type_name_2;
		secondaryResourceIds[3] = R.string.risk_type_name_3;
	}
}
