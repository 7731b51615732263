/*
 * One Robolectric test for the device-binding screen. It waits for the two fences to load and
 * clicks the second one, which opens the fence map for editing with that fence. The right header
 * button opens an empty add screen. Both are started for result with request code 202.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.itemClick;

import android.widget.ListView;

import com.norrevan.risk.RiskTest;
import com.norrevan.risk.R;
import com.norrevan.risk.models.Pen;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class DevicesActivityTest extends RiskTest {

    @Test
    public void listsTheFencesAndOpensTheFenceMap() throws Exception {
        DevicesActivity a = start(DevicesActivity.class, null);
        assertEquals("绑定设备", text(a.getWindow().getDecorView(), R.id.header_title));
        ListView l = a.findViewById(R.id.pen_list);
        // The fences load asynchronously, so the test waits for the adapter to hold two rows.
        waitFor(() -> l.getAdapter().getCount() == 2);
        itemClick(l, 1);
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("公司停车场", edit.intent.<Pen>getParcelableExtra("data").AreaName);
        assertTrue(a.findViewById(R.id.rightBtn).isShown());
        click(a, R.id.rightBtn);
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        // Concatenating the class name and both request codes puts three checks into one
        // comparison, so a mismatch in any of them shows in a single failure message.
        assertEquals(AddPenMapActivity.class.getName() + 202 + 202, add.intent.getComponent().getClassName() + add.requestCode + edit.requestCode);
    }
}
