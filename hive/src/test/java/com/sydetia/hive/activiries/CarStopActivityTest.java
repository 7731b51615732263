/*
 * Robolectric tests for the car stops screen of device 1001. open() waits for the window alpha to
 * return to 1 after loading, and row() reads a view of the first stop in the list. The tests cover
 * today's and yesterday's stops, opening a stop on CarStopMapActivity, and the right-hand menu.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CarStopActivityTest extends HiveTest {

    private static CarStopActivity open() throws Exception {
        CarStopActivity a = start(CarStopActivity.class, new Intent().putExtra("data", car("1001")));
        waitFor(() -> a.getWindow().getAttributes().alpha == 1f);
        return a;
    }

    private static String row(CarStopActivity a, int id) {
        ListView list = a.findViewById(R.id.datalist);
        return text(list.getAdapter().getView(0, null, list), id);
    }

    @Test
    public void todaysStopShowsStartEndDurationAndAddress() throws Exception {
        CarStopActivity a = open();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(1, ((ListView) a.findViewById(R.id.datalist)).getCount());
        assertEquals(today + " 08:30:00", row(a, R.id.start_datetime));
        assertEquals(today + " 09:20:00", row(a, R.id.end_datetime));
        // The duration equals the gap between 08:30 and 09:20, which is 50 minutes.
        assertEquals("50分钟", row(a, R.id.count_time));
        assertEquals("北京市朝阳区将台路", row(a, R.id.address));
    }

    @Test
    public void yesterdayReloadsTheStops() throws Exception {
        CarStopActivity a = open();
        click(a, R.id.down_menu);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yesterday).performClick();
        // The wait is on the new duration text, 1小时10分钟 (1 hour 10 minutes), which shows that the
        // reload has replaced today's row.
        waitFor(() -> "1小时10分钟".equals(row(a, R.id.count_time)));
        assertEquals("昨天", text(a.getWindow().getDecorView(), R.id.header_title));
        assertEquals("北京市朝阳区朝阳门外大街", row(a, R.id.address));
    }

    @Test
    public void rowOpensTheStopOnTheMap() throws Exception {
        CarStopActivity a = open();
        ListView list = a.findViewById(R.id.datalist);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CarStopMapActivity.class.getName(), i.getComponent().getClassName());
        // The stop's coordinates and address travel as the lat, lng and addr extras, the same
        // three that CarStopMapActivityTest starts its screen with.
        assertEquals(39.96, i.getDoubleExtra("lat", 0), 0);
        assertEquals(116.47, i.getDoubleExtra("lng", 0), 0);
        assertEquals("北京市朝阳区将台路", i.getStringExtra("addr"));
    }

    @Test
    public void rightMenuOpensReplayAndTracking() throws Exception {
        CarStopActivity a = open();
        click(a, R.id.right_icon);
        assertEquals(View.VISIBLE, a.findViewById(R.id.right_menu).getVisibility());
        click(a, R.id.stop_count);
        // stop_count is this screen, so it only toasts; view_route and traceroute start the replay
        // and tracking screens.
        assertEquals("你已经在当前页面！", ShadowToast.getTextOfLatestToast());
        click(a, R.id.view_route);
        assertEquals(CarRoutesMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.traceroute);
        assertEquals(CarTraceMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
