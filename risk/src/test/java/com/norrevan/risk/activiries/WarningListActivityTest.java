/*
 * Checks that the alarm list shows the alarms of the account and of its child accounts, three rows
 * newest first. alarms is shared with the query and detail tests: it waits for the first non-empty
 * load, then idles the main looper so the rows are laid out.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.norrevan.risk.RiskTest;
import com.norrevan.risk.R;

import org.junit.Test;

public class WarningListActivityTest extends RiskTest {

    /** The alarm list once its first load has arrived. */
    static ListView alarms(WarningListActivity a) throws Exception {
        ListView l = a.findViewById(R.id.warning_list);
        waitFor(() -> l.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }

    @Test
    public void listsTheAlarmsOfChildAccountsTooNewestFirst() throws Exception {
        ListView l = alarms(start(WarningListActivity.class, null));
        assertEquals(3, l.getAdapter().getCount());
        View row = l.getChildAt(0);
        assertTrue(text(row, R.id.warning_datetime).endsWith(" 18:00:00"));
        // The content joins three parts with "/"; this alarm's middle part is empty.
        assertEquals("望京门店//C001", text(row, R.id.warning_content));
        assertEquals("低电报警", text(row, R.id.warning_type));
        assertEquals("示例汽车金融/京A12345/A001", text(l.getChildAt(1), R.id.warning_content));
    }
}
