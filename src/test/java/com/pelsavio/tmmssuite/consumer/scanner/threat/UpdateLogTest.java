package com.pelsavio.tmmssuite.consumer.scanner.threat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.db.UpdateLogs;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update log lists the pattern updates; a long press selects a row and the action mode deletes it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateLogTest {

    @Test
    public void listsUpdatesAndDeletesTheSelectedOne() {
        DataMap map = new DataMap();
        map.set(AppKeys.appContextKey, RuntimeEnvironment.getApplication());
        ActionRunner.setDataMap(map);
        UpdateLogs.insert(RuntimeEnvironment.getApplication(), 2, "Updated");
        UpdateLogs.insert(RuntimeEnvironment.getApplication(), 1, "No update needed");

        UpdateLog activity = Robolectric.buildActivity(UpdateLog.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.log_list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(1, activity.selectedIds.size());
        activity.actionMode.getMenu().performIdentifierAction(1, 0);

        assertEquals(1, UpdateLogs.query(RuntimeEnvironment.getApplication()).getCount());
        assertEquals(1, list.getAdapter().getCount());
    }
}
