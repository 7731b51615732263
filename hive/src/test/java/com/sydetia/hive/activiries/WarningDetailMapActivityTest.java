/*
 * Tests the alarm detail map opened from the first row of the alarm list: its text fields, the
 * marker at the alarm's point, and the right-hand menu with its recentre and full-screen entries.
 * detail opens the screen as the list does, fromMenu opens the menu and taps an entry, and
 * assertAt checks the map centre and zoom. The recentre test drags the map off the alarm first so
 * the menu entry has something to undo.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Ui.itemClick;
import static testing.Ui.overlays;
import static testing.Ui.tapOn;
import static testing.Ui.texts;
import static testing.Ui.touch;

import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;

import org.junit.Test;

public class WarningDetailMapActivityTest extends HiveTest {

    /** The first alarm of the list, opened as the list opens it. */
    private WarningDetailMapActivity detail() throws Exception {
        WarningListActivity a = start(WarningListActivity.class, null);
        itemClick(WarningListActivityTest.alarms(a), 0);
        return next(a);
    }

    /** Opens 菜单 and taps one of its entries, as a finger would. */
    private static void fromMenu(WarningDetailMapActivity d, int entry) throws Exception {
        // tapRightLabel taps the header's right button and returns its label, which must read 菜单
        // before an entry is tapped.
        assertEquals("菜单", tapRightLabel(d));
        tapOn(d.findViewById(entry));
    }

    /**
     * The centre must match to 1e-6 degrees and the zoom must be exactly 18.
     */
    private static void assertAt(LatLng p, MapView m) {
        assertEquals(p.latitude, m.getMap().getMapStatus().target.latitude, 1e-6);
        assertEquals(p.longitude, m.getMap().getMapStatus().target.longitude, 1e-6);
        assertEquals(18, m.getMap().getMapStatus().zoom, 0);
    }

    @Test
    public void showsTheAlarmAndItsMarker() throws Exception {
        WarningDetailMapActivity d = detail();
        View v = d.getWindow().getDecorView();
        assertEquals("京A12345|王伟|出围栏报警|1001|北京市朝阳区三里屯路", text(v, R.id.car_sn) + "|" + text(v, R.id.borrower) + "|"
                + text(v, R.id.warning_type) + "|" + text(v, R.id.device_sn) + "|" + text(v, R.id.addr));
        // Only the clock time is fixed by the data, so only the end of the text is checked.
        assertTrue(text(v, R.id.datetime).endsWith(" 09:45:00"));
        MapView m = d.findViewById(R.id.mapview);
        // The first overlay added to the map is the alarm's marker.
        LatLng p = ((MarkerOptions) overlays(m).get(0)).getPosition();
        assertEquals(39.9334, p.latitude, 1e-9);
        assertEquals(116.4543, p.longitude, 1e-9);
        assertAt(p, m);
    }

    @Test
    public void recentresOnTheAlarm() throws Exception {
        WarningDetailMapActivity d = detail();
        MapView m = d.findViewById(R.id.mapview);
        LatLng p = m.getMap().getMapStatus().target;
        // Drags across three points so the map centre moves off the alarm.
        touch(m, 100, 100, 200, 150, 300, 200);
        assertTrue(m.getMap().getMapStatus().target.latitude != p.latitude);
        fromMenu(d, R.id.reposition);
        assertAt(p, m);
    }

    @Test
    public void rightButtonTogglesTheMenu() throws Exception {
        WarningDetailMapActivity d = detail();
        assertEquals("菜单", tapRightLabel(d));
        assertTrue(d.findViewById(R.id.right_menu).isShown());
        assertEquals("定位 全屏 ", texts(d.findViewById(R.id.right_menu)));
        // A second tap hides the menu again.
        tapRightLabel(d);
        assertEquals(View.GONE, d.findViewById(R.id.right_menu).getVisibility());
    }

    @Test
    public void fullScreenHidesTheDetailsAndBack() throws Exception {
        WarningDetailMapActivity d = detail();
        View map = d.findViewById(R.id.mapview), info = d.findViewById(R.id.info);
        // Kept so the same params object can be expected back after full screen ends.
        Object lp = map.getLayoutParams();
        fromMenu(d, R.id.fullscreen);
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.right_menu).getVisibility());
        // -1 is MATCH_PARENT: in full screen the map takes the whole height.
        assertEquals(-1, map.getLayoutParams().height);
        fromMenu(d, R.id.fullscreen);
        assertTrue(info.isShown());
        assertEquals(lp, map.getLayoutParams());
    }
}
