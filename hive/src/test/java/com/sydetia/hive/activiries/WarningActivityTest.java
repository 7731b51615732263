/*
 * Tests the alarm filter screen: the alarm types fetched once the window has focus, the default
 * time range, the checks on start and end, and a full query sent back to the alarm list. times
 * writes both fields directly, so no date dialog is needed. The last test opens the filter from
 * the list, sets type, range and the child-account box, and checks the list the returned result
 * gives.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.itemClick;
import static testing.Ui.get;
import static testing.Ui.idle;
import static testing.Ui.returnTo;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WarningActivityTest extends HiveTest {

    /**
     * Sets the start and end text as the dialog would, without opening it.
     */
    private static void times(WarningActivity w, String start, String end) {
        ((TextView) w.findViewById(R.id.warning_start)).setText(start);
        ((TextView) w.findViewById(R.id.warning_end)).setText(end);
    }

    @Test
    public void typesComeFromTheServerWithAllFirst() throws Exception {
        // Built through a controller, not start, so window focus can be given by hand.
        ActivityController<WarningActivity> c = Robolectric.buildActivity(WarningActivity.class).setup();
        WarningActivity w = c.get();
        // Before window focus no types have been fetched, so tapping the selector only toasts.
        click(w, R.id.warning_type_container);
        idle();
        assertEquals("未获取到任何警报类型", ShadowToast.getTextOfLatestToast());
        // Focus starts the type fetch; the test waits for the private pw field, read by
        // reflection, to be set.
        c.windowFocusChanged(true);
        waitFor(() -> get(w, "pw") != null);
        click(w, R.id.warning_type_container);
        PopupWindow pw = (PopupWindow) get(w, "pw");
        ListView l = pw.getContentView().findViewById(R.id.listView);
        assertTrue(pw.isShowing());
        // Six entries, the first being 全部类型.
        assertEquals(6, l.getAdapter().getCount());
        assertEquals("全部类型", text(l.getAdapter().getView(0, null, l), R.id.text_content));
        // Picking entry 2 writes its type into the label and closes the popup.
        itemClick(l, 2);
        assertEquals("低电报警", text(w.getWindow().getDecorView(), R.id.waring_type_label));
        assertFalse(pw.isShowing());
    }

    @Test
    public void timesAreShownADayAgoAndNowFirst() throws Exception {
        WarningActivity w = start(WarningActivity.class, null);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        for (int id : new int[]{R.id.warning_start, R.id.warning_end}) {
            click(w, id);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Start should default to now minus 86400000 ms (24 hours), end to now; only the
            // minute-precision prefix is compared.
            assertTrue(shadowOf(d).getTitle().toString().startsWith(f.format(new Date(id == R.id.warning_start ? now - 86400000L : now))));
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // Confirming the dialog writes its title text into the field.
            assertEquals(shadowOf(d).getTitle().toString(), text(w.getWindow().getDecorView(), id));
        }
    }

    @Test
    public void queryNeedsBothTimesInOrder() throws Exception {
        WarningActivity w = start(WarningActivity.class, null);
        // An empty end time is refused first; equal times are refused next, as the end must be
        // strictly later.
        times(w, "2024-01-01 00:00:00", "");
        click(w, R.id.warning_you_sure);
        idle();
        assertEquals("开始时间和结束时间必须填写", ShadowToast.getTextOfLatestToast());
        times(w, "2024-01-01 00:00:00", "2024-01-01 00:00:00");
        click(w, R.id.warning_you_sure);
        idle();
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the screen.
        assertFalse(w.isFinishing());
    }

    @Test
    public void queryOfATypeWithChildAccountsReplacesTheList() throws Exception {
        WarningListActivity a = start(WarningListActivity.class, null);
        ListView l = WarningListActivityTest.alarms(a);
        click(a, R.id.header_right_btn);
        WarningActivity w = next(a);
        // Ticking the child-account box swaps its image to the selected checkbox.
        click(w, R.id.warning_check);
        assertEquals(R.drawable.icon_checkbox_selected, shadowOf(((android.widget.ImageView) w.findViewById(R.id.warning_show_child)).getDrawable()).getCreatedFromResId());
        ((TextView) w.findViewById(R.id.waring_type_label)).setText("低电报警");
        // The range runs from 2000-01-01 to the current second.
        times(w, "2000-01-01 00:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        click(w, R.id.warning_you_sure);
        waitFor(w::isFinishing);
        // A query that passes ends with result code 102; returnTo hands it back to the list, which
        // then shows the one matching alarm.
        assertEquals(102, shadowOf(w).getResultCode());
        returnTo(a, w);
        assertEquals(1, l.getAdapter().getCount());
        // The entry joins three parts with '/'; here the middle, car-number part is empty.
        assertEquals("望京门店//C001", ((java.util.Map<?, ?>) l.getAdapter().getItem(0)).get("carNumAndInter"));
    }
}
