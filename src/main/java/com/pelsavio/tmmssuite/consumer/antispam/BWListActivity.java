package com.pelsavio.tmmssuite.consumer.antispam;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antispam.provider.AntiSpamProvider;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

/**
 * The call block list, opened from the settings' help group ("call_text_block" 100 with
 * "block_list_type" 201: the blocked callers): each stored entry with its name and number.
 */
public class BWListActivity extends TrackedActivity {
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.settings_call_block_list);
        ListView list = new ListView(this);
        setContentView(list);
        cursor = getContentResolver().query(AntiSpamProvider.BLACKLIST_URI,
                new String[]{"_id", "UserName", "UserNumber"}, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText(R.string.call_block_list_empty);
            empty.setPadding(32, 32, 32, 32);
            setContentView(empty);
            return;
        }
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{"UserName", "UserNumber"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
