/*
 * Robolectric tests for the route replay screen of one car. open() and day() wait until the
 * window's alpha is back to 1, which marks the end of loading; day() picks today, yesterday or an
 * earlier day from the popup under the header. car() reads the first marker, which is the moving
 * car. play() clicks the play button and then advances the main looper by 100 ms per step plus 50.
 * The tests cover the day's list of points, playback, rewind, row taps and a high-frequency day
 * drawn only as a line.
 */
package com.sydetia.hive.activiries;

import static testing.Ui.get;
import static testing.Ui.itemClick;
import static testing.Ui.markers;
import static testing.Ui.overlays;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CarRoutesMapActivityTest extends HiveTest {

    private static CarRoutesMapActivity open(String deviceId) throws Exception {
        CarRoutesMapActivity a = start(CarRoutesMapActivity.class, new Intent().putExtra("data", car(deviceId)));
        waitFor(() -> a.getWindow().getAttributes().alpha == 1f);
        return a;
    }

    /** Picks a day in the popup the header's down button opens. */
    private static void day(Activity a, int id) throws Exception {
        click(a, R.id.down_menu);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        waitFor(() -> a.getWindow().getAttributes().alpha == 1f);
    }

    private static String row(ListView list, int i, int id) {
        return text(list.getAdapter().getView(i, null, list), id);
    }

    private static LatLng car(Activity a) {
        return markers(a.findViewById(R.id.mapview)).get(0).getPosition();
    }

    private static void play(Activity a, int steps) throws Exception {
        click(a, R.id.trace_routes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 * steps + 50));
    }

    @Test
    public void todayListsTimesAndAddressesWithTheCarAtTheFirst() throws Exception {
        CarRoutesMapActivity a = open("1001");
        ListView list = a.findViewById(R.id.datalist);
        // Device 1001 has six points today; row 0 is the 08:00 point, and the car marker starts
        // there.
        assertEquals(6, list.getCount());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 08:00:00", row(list, 0, R.id.datetime));
        assertEquals("北京市朝阳区三里屯路", row(list, 0, R.id.addr));
        assertEquals(new LatLng(39.9334, 116.4543), car(a));
    }

    @Test
    public void yesterdayReloadsTheList() throws Exception {
        CarRoutesMapActivity a = open("1001");
        day(a, R.id.yesterday);
        assertEquals("昨天", text(a.getWindow().getDecorView(), R.id.header_title));
        assertEquals("北京市东城区天安门广场", row(a.findViewById(R.id.datalist), 0, R.id.addr));
        assertEquals(new LatLng(39.9087, 116.3975), car(a));
    }

    @Test
    public void highFrequencyDayIsALineFittedToTheView() throws Exception {
        CarRoutesMapActivity a = open("1002");
        day(a, R.id.more_yeserday);
        MapView map = a.findViewById(R.id.mapview);
        // Device 1002's earlier day is a high-frequency one: it has two overlays, the list of
        // points is hidden and the map is centred at latitude 39.9046.
        assertEquals(2, overlays(map).size());
        assertEquals(View.GONE, a.findViewById(R.id.datalist).getVisibility());
        assertEquals(39.9046, map.getMap().getMapStatus().target.latitude, 1e-6);
    }

    @Test
    public void playStepsTheCarThroughThePointsAndStops() throws Exception {
        CarRoutesMapActivity a = open("1001");
        // After 350 ms of playback the car is at 39.96, 116.47 and the button reads 停止播放 (stop
        // playing).
        play(a, 3);
        assertEquals("停止播放", text(a.getWindow().getDecorView(), R.id.trace_routes));
        assertEquals(new LatLng(39.96, 116.47), car(a));
        // A second click pauses: another 350 ms leaves the car where it was, and the label is back
        // to 播放轨迹 (play).
        play(a, 3);
        assertEquals("播放轨迹", text(a.getWindow().getDecorView(), R.id.trace_routes));
        assertEquals(new LatLng(39.96, 116.47), car(a));
        // Resuming for 1050 ms brings the car to the last point, row 5's 39.97, 116.48, where
        // playback ends by itself and the label resets.
        play(a, 10);
        assertEquals(new LatLng(39.97, 116.48), car(a));
        assertEquals("播放轨迹", text(a.getWindow().getDecorView(), R.id.trace_routes));
    }

    @Test
    public void playingAnEmptyDaySaysThereIsNoRoute() throws Exception {
        CarRoutesMapActivity a = open("1004");
        // Device 1004 has no points today, so starting playback only toasts that there is no
        // route.
        play(a, 1);
        assertEquals("没有任何线路！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewindPutsTheCarBackAtTheStart() throws Exception {
        CarRoutesMapActivity a = open("1001");
        play(a, 4);
        // find_car_btn moves the car back to row 0's point; a further click and 150 ms leave it
        // there.
        click(a, R.id.find_car_btn);
        assertEquals(new LatLng(39.9334, 116.4543), car(a));
        play(a, 1);
        assertEquals(new LatLng(39.9334, 116.4543), car(a));
    }

    @Test
    public void tappedRowZoomsToItsPoint() throws Exception {
        CarRoutesMapActivity a = open("1001");
        ListView list = a.findViewById(R.id.datalist);
        // Row 5 centres the map on its point at zoom 18 and moves the car marker there too.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        MapView map = a.findViewById(R.id.mapview);
        assertEquals(new LatLng(39.97, 116.48), map.getMap().getMapStatus().target);
        assertEquals(18, map.getMap().getMapStatus().zoom, 0);
        assertEquals(new LatLng(39.97, 116.48), car(a));
    }

    /** A high-frequency day only draws its line; the list still shows the day before, and its rows stay theirs. */
    @Test
    public void rowsStayTheirsAfterAHighFrequencyDay() throws Exception {
        CarRoutesMapActivity a = open("1001");
        ((Map<String, JSONObject>) get(backend, "devices")).get("1001").put("HighFrequency", true);
        day(a, R.id.yesterday);
        itemClick(a.findViewById(R.id.datalist), 5);
        assertEquals(new LatLng(39.97, 116.48), car(a));
    }

    @Test
    public void fullScreenHidesTheListAndThePlayButton() throws Exception {
        CarRoutesMapActivity a = open("1001");
        // full_btn hides both the list and the play button; a second click brings the list back.
        click(a, R.id.full_btn);
        assertEquals(View.GONE, a.findViewById(R.id.datalist).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.trace_routes).getVisibility());
        click(a, R.id.full_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.datalist).getVisibility());
    }

    @Test
    public void rightMenuOpensTrackingAndStops() throws Exception {
        CarRoutesMapActivity a = open("1001");
        click(a, R.id.right_icon);
        assertEquals(View.VISIBLE, a.findViewById(R.id.right_menu).getVisibility());
        click(a, R.id.view_route);
        // view_route is this screen, so it only toasts 你已经在当前页面 (already on this page); the other
        // two menu items start the tracking and stops screens.
        assertEquals("你已经在当前页面！", ShadowToast.getTextOfLatestToast());
        click(a, R.id.traceroute);
        assertEquals(CarTraceMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.stop_count);
        assertEquals(CarStopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
