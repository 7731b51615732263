/*
 * Tests the live tracking screen. open starts the screen with a Car and waits until the window
 * alpha is back at 1. ME is where navigation and the locate button put the user, and CAR is device
 * 1001's latest position from the server. Starting tracking switches it on at the server and shows
 * a countdown. Each round then moves the car marker to the server position and draws the route
 * from ME to the car. The tests drive the countdown by advancing the paused main looper. Some
 * build the activity step by step with ActivityController to control its lifecycle and the
 * location fix.
 */
package com.norrevan.risk.activiries;

import static testing.Ui.markers;
import static testing.Ui.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.norrevan.risk.RiskTest;
import com.norrevan.risk.R;
import com.norrevan.risk.bases.CApplication;
import com.norrevan.risk.models.Car;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CarTraceMapActivityTest extends RiskTest {
    /**
     * CAR differs from a latitude of 39.96 that a passed-in Car may carry, so a marker at CAR
     * shows that the server's position was used.
     */
    private static final LatLng ME = new LatLng(22.5431, 114.0579), CAR = new LatLng(39.97, 116.48);

    /** The screen for a car, once the server's data for it is in (the loading veil is gone). */
    private static CarTraceMapActivity open(Car car) throws Exception {
        CarTraceMapActivity a = start(CarTraceMapActivity.class, new Intent().putExtra("data", car));
        waitFor(() -> a.getWindow().getAttributes().alpha == 1f);
        return a;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void toggle(Activity a, String label) throws Exception {
        click(a, R.id.start_trace);
        // The label may change only after a request has returned, so waitFor polls for the
        // expected text instead of checking it once.
        waitFor(() -> label.equals(text(a, R.id.start_trace)));
    }

    @Test
    public void eachRoundMovesTheCarAndDrawsTheRouteFromMe() throws Exception {
        Car car = car("1001");
        car.BLat = 39.96; // the home map read the car before its latest report
        CarTraceMapActivity a = open(car);
        MapView map = a.findViewById(R.id.mapview);
        // Before any round, the marker uses the stale latitude from the passed-in Car, not the
        // server's.
        assertEquals(39.96, markers(map).get(0).getPosition().latitude, 0);
        toggle(a, "停止追踪");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second into the countdown it reads 29, so rounds are 30 seconds apart: 30 − 1 = 29.
        assertEquals("距离下一次追踪还有29秒", text(a, R.id.going));
        // After a round there are four overlays. Markers 0 and 2 are both at the car, and marker 1
        // is at ME.
        waitFor(() -> overlays(map).size() == 4);
        assertEquals(CAR, markers(map).get(0).getPosition());
        assertEquals(ME, markers(map).get(1).getPosition());
        assertEquals(CAR, markers(map).get(2).getPosition());
        markers(map).get(0).setPosition(new LatLng(39.96, 116.48)); // the next round finds it moved: a new route in place of the last
        // Thirty-two seconds carries past the next 30-second round. Because the marker was moved
        // just before, its return to CAR shows that the round ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        waitFor(() -> CAR.equals(markers(map).get(0).getPosition()));
        shadowOf(Looper.getMainLooper()).idle();
        // The count is still four, so the new route replaced the old one instead of adding to it.
        assertEquals(4, overlays(map).size());
    }

    @Test
    public void leavingTheScreenEndsTheCountdown() throws Exception {
        ActivityController<CarTraceMapActivity> c = Robolectric.buildActivity(CarTraceMapActivity.class,
                new Intent().putExtra("data", car("1001"))).setup().windowFocusChanged(true);
        CarTraceMapActivity a = c.get();
        waitFor(() -> a.getWindow().getAttributes().alpha == 1f);
        toggle(a, "停止追踪");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the destroy, two more seconds of looper time leave the text at 29, so the
        // countdown no longer ticks.
        assertEquals("距离下一次追踪还有29秒", text(a, R.id.going));
    }

    @Test
    public void infoPanelShowsTheCarFromTheServer() throws Exception {
        CarTraceMapActivity a = open(car("1001"));
        assertEquals("京A12345", text(a, R.id.car_sn));
        assertEquals("王伟", text(a, R.id.borrower));
    }

    @Test
    public void startAndStopSwitchTrackingOnTheServer() throws Exception {
        CarTraceMapActivity a = open(car("1001"));
        toggle(a, "停止追踪");
        assertEquals(View.VISIBLE, a.findViewById(R.id.going).getVisibility());
        // A second screen opened for the same car already shows tracking as on, because the switch
        // was made at the server.
        assertEquals("停止追踪", text(open(car("1001")), R.id.start_trace));
        toggle(a, "开始追踪");
        assertEquals(View.GONE, a.findViewById(R.id.going).getVisibility());
        assertFalse(car("1001").IsTrack);
    }

    @Test
    public void highFrequencyDeviceAsksFirstAndLeavesTheServerAlone() throws Exception {
        CarTraceMapActivity a = open(car("1002"));
        click(a, R.id.start_trace);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Device 1002 asks before tracking starts. Confirming with BUTTON_NEGATIVE turns tracking
        // on in the screen, but IsTrack for 1002 stays false, and a second press stops at once
        // without a dialog.
        assertEquals("独立电源设备开启追踪后电量消耗较快，是否继续追踪？", shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("停止追踪", text(a, R.id.start_trace));
        assertFalse(car("1002").IsTrack);
        click(a, R.id.start_trace);
        assertEquals("开始追踪", text(a, R.id.start_trace));
    }

    @Test
    public void trackingCannotStartBeforeTheCarsDataIsIn() throws Exception {
        Car car = car("1001");
        // Device 9999 does not exist, so the load toasts the error. The veil still lifts, but
        // starting is then refused because no car data was loaded.
        car.DeviceID = "9999";
        CarTraceMapActivity a = open(car);
        assertEquals("设备不存在！", ShadowToast.getTextOfLatestToast());
        click(a, R.id.start_trace);
        assertEquals("数据未初始化完成不能开始追踪！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutMyFixNeitherRouteNorNavigation() throws Exception {
        // The lifecycle is split so that the location service can be stopped after resume and
        // before the screen becomes visible and focused, which leaves it with no fix.
        ActivityController<CarTraceMapActivity> c = Robolectric.buildActivity(CarTraceMapActivity.class,
                new Intent().putExtra("data", car("1001"))).create().start().postCreate(null).resume();
        ((CApplication) c.get().getApplication()).locationService.stop(); // the fix never comes
        CarTraceMapActivity a = c.visible().windowFocusChanged(true).get();
        waitFor(() -> a.getWindow().getAttributes().alpha == 1f);
        click(a, R.id.nav_trace);
        // Without a fix, navigation only toasts. A tracking round toasts too and leaves just one
        // overlay on the map.
        assertEquals("暂未定位到您的位置，请重新定位！", ShadowToast.getTextOfLatestToast());
        toggle(a, "停止追踪");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("未定位到您的位置！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, overlays(a.findViewById(R.id.mapview)).size());
    }

    @Test
    public void locateButtonAlternatesBetweenMeAndTheCar() throws Exception {
        CarTraceMapActivity a = open(car("1001"));
        MapView map = a.findViewById(R.id.mapview);
        ImageView b = a.findViewById(R.id.reset_btn);
        click(a, R.id.reset_btn);
        shadowOf(Looper.getMainLooper()).idle();
        // The first press centres the map on ME and swaps the icon to icon_trace_last. The second
        // press returns to CAR with icon_trace_start.
        assertEquals(ME, map.getMap().getMapStatus().target);
        assertEquals(R.drawable.icon_trace_last, shadowOf(b.getDrawable()).getCreatedFromResId());
        click(a, R.id.reset_btn);
        assertEquals(CAR, map.getMap().getMapStatus().target);
        assertEquals(R.drawable.icon_trace_start, shadowOf(b.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void zoomButtonsStepTheZoom() throws Exception {
        CarTraceMapActivity a = open(car("1001"));
        MapView map = a.findViewById(R.id.mapview);
        // zoom raises the zoom by exactly 1 and zoom_ lowers it by 1, so the level ends where it
        // started.
        float z = map.getMap().getMapStatus().zoom;
        click(a, R.id.zoom);
        assertEquals(z + 1, map.getMap().getMapStatus().zoom, 0);
        click(a, R.id.zoom_);
        assertEquals(z, map.getMap().getMapStatus().zoom, 0);
    }

    @Test
    public void navigationHandsMeAndTheCarToTheMapApp() throws Exception {
        CarTraceMapActivity a = open(car("1001"));
        click(a, R.id.nav_trace);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The geo URI has the car as its coordinates and ME as saddr. The data string is the
        // assertion message, so a failure prints it.
        assertTrue(i.getDataString(), i.getDataString().startsWith("geo:39.97,116.48?")
                && i.getDataString().contains("saddr=22.5431,114.0579"));
    }

    @Test
    public void fullScreenHidesTheInfoAndTheTraceButton() throws Exception {
        CarTraceMapActivity a = open(car("1001"));
        click(a, R.id.full_btn);
        // The first click hides the info panel and the trace button, and the second click shows
        // the button again.
        assertEquals(View.GONE, a.findViewById(R.id.info).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.start_trace).getVisibility());
        click(a, R.id.full_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_trace).getVisibility());
    }

    @Test
    public void rightMenuOpensReplayAndStops() throws Exception {
        CarTraceMapActivity a = open(car("1001"));
        click(a, R.id.mini_btn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.right_menu).getVisibility());
        click(a, R.id.traceroute);
        assertEquals("你已经在当前页面！", ShadowToast.getTextOfLatestToast());
        click(a, R.id.view_route);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CarRoutesMapActivity.class.getName(), i.getComponent().getClassName());
        // The replay screen receives the same Car as its "data" extra, so DeviceID 1001 carries
        // over.
        assertEquals("1001", ((Car) i.getParcelableExtra("data")).DeviceID);
        click(a, R.id.stop_count);
        assertEquals(CarStopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
