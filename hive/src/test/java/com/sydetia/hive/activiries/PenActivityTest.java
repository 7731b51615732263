/*
 * Checks the fence list screen against the server's data: its order, opening the map screen for
 * add and edit, and the swipe menu's delete and bind-devices entries. fences waits for the load to
 * reach an exact row count and then idles, so getChildAt can read laid-out rows.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.itemClick;
import static testing.Ui.idle;
import static testing.Ui.menuItem;

import android.view.View;
import android.widget.ListView;

import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;
import com.sydetia.hive.models.Pen;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PenActivityTest extends HiveTest {

    /** The fence list once its first load has arrived, rows shown. */
    static ListView fences(PenActivity a, int count) throws Exception {
        ListView l = a.findViewById(R.id.pen_list);
        waitFor(() -> l.getAdapter().getCount() == count);
        // Idling runs the pending layout pass, so getChildAt has rows to return.
        idle();
        return l;
    }

    @Test
    public void listsTheFencesNewestFirst() throws Exception {
        ListView l = fences(start(PenActivity.class, null), 2);
        View r = l.getChildAt(0);
        assertEquals("北京五环内|入圈 | 多边形", text(r, R.id.name) + "|" + text(r, R.id.type_and_round));
        r = l.getChildAt(1);
        assertEquals("公司停车场|出圈 | 圆形", text(r, R.id.name) + "|" + text(r, R.id.type_and_round));
    }

    @Test
    public void addAndEditOpenTheFenceMap() throws Exception {
        PenActivity a = start(PenActivity.class, null);
        ListView l = fences(a, 2);
        // Clicking the second row starts an edit for that fence, passed as the parcelable data
        // extra.
        itemClick(l, 1);
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("公司停车场", edit.intent.<Pen>getParcelableExtra("data").AreaName);
        click(a, R.id.header_right_btn);
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        // Joins the class name and both request codes so one assertion checks that add targets the
        // fence map screen and that add and edit both use 202.
        assertEquals(AddPenMapActivity.class.getName() + 202 + 202, add.intent.getComponent().getClassName() + add.requestCode + edit.requestCode);
    }

    @Test
    public void swipeDeletesAFence() throws Exception {
        PenActivity a = start(PenActivity.class, null);
        // Entry 0 in the first row's swipe menu deletes it; the list then reloads to the one
        // remaining fence.
        menuItem(fences(a, 2), 0, 0).performClick();
        waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("公司停车场", text(fences(a, 1).getChildAt(0), R.id.name));
    }

    @Test
    public void swipeOpensTheFencesDevices() throws Exception {
        PenActivity a = start(PenActivity.class, null);
        // Entry 1 in the second row's swipe menu opens the device binding screen with that fence.
        menuItem(fences(a, 2), 1, 1).performClick();
        BindDevicesActivity b = next(a);
        assertEquals("公司停车场", b.pen.AreaName);
    }
}
