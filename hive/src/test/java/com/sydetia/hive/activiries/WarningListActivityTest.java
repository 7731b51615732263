/*
 * Checks the alarm list's first load and its rows. alarms is shared with the filter and detail map
 * tests as the way to get a loaded list.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;

import org.junit.Test;

public class WarningListActivityTest extends HiveTest {

    /** The alarm list once its first load has arrived. */
    static ListView alarms(WarningListActivity a) throws Exception {
        ListView l = a.findViewById(R.id.warning_list);
        // Waits for any rows, then idles the main looper so the rows are laid out for getChildAt.
        waitFor(() -> l.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }

    @Test
    public void listsTheAccountsOwnAlarmsNewestFirst() throws Exception {
        ListView l = alarms(start(WarningListActivity.class, null));
        assertEquals(2, l.getAdapter().getCount());
        View row = l.getChildAt(0);
        assertTrue(text(row, R.id.warning_datetime).endsWith(" 09:45:00"));
        // The content line joins account name, car number and internal number with '/'.
        assertEquals("示例汽车金融/京A12345/A001", text(row, R.id.warning_content));
        assertEquals("出围栏报警", text(row, R.id.warning_type));
        assertEquals("断电报警", text(l.getChildAt(1), R.id.warning_type));
    }
}
