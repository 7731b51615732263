/*
 * Robolectric tests for the home map screen. Before each test a system property gives the device
 * position ME near the cars, and it is cleared afterwards. main() starts the screen, waits for
 * four cars, and runs pending main-looper work. Helpers reach the map's markers, marker icons, tap
 * points and the private car list by reflection, and find the info window through its car-number
 * view. The tests cover drawing markers only inside the view, opening and closing the info window,
 * stepping through cars, the refresh countdown, menu entries, the result from the car list, the
 * back key and a pushed message.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.get;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.norrevan.menus.view.BinarySlidingMenu;
import com.norrevan.risk.RiskTest;
import com.norrevan.risk.R;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

public class MainActivityTest extends RiskTest {
    /** My position: the location stand-in's fix, set near the cars. */
    static final LatLng ME = new LatLng(39.95, 116.45);

    @Before
    public void placeMe() {
        // The value holds latitude, longitude and a city name, separated by commas.
        System.setProperty("location.fix", "39.95,116.45,北京市");
    }

    @After
    public void forgetMe() {
        // Clearing the property stops later tests from inheriting this position.
        System.clearProperty("location.fix");
    }

    // ---- map helpers: the stand-in keeps its overlays and projection package-private ----

    static MapView map(MainActivity a) {
        return a.findViewById(R.id.main_map);
    }

    static List<Marker> markers(MainActivity a) {
        return Ui.markers(map(a));
    }

    static int icon(Marker m) {
        // Reflection reads the marker's icon and then its resourceId. The unboxing cast expects an
        // Integer there.
        return (int) get(get(m, "icon"), "resourceId");
    }

    /** A finger tap on the map at a point. */
    static void tap(MapView v, LatLng p) throws Exception {
        // toPoint is not public, so it is opened with setAccessible. It turns a LatLng into pixel
        // coordinates under the map's current status.
        Method m = MapView.class.getDeclaredMethod("toPoint", LatLng.class);
        m.setAccessible(true);
        PointF o = (PointF) m.invoke(v, p);
        // A down and an up at the same pixel make a tap on whatever lies at that position.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, o.x, o.y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, o.x, o.y, 0));
    }

    /** All texts of a view tree, run together. */
    static String texts(View v) {
        // A TextView, including subclasses such as Button, gives its own text and is not descended
        // into.
        if (v instanceof TextView t)
            return t.getText().toString();
        StringBuilder s = new StringBuilder();
        // The loop condition also tests for ViewGroup, so any other view, or null, yields an empty
        // string. For example, texts(null) returns "".
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++)
            s.append(texts(g.getChildAt(i)));
        return s.toString();
    }

    /** The info window, if shown (the stand-in adds it to the MapView). */
    static View window(MainActivity a) {
        View v = map(a).findViewById(R.id.carSn);
        // The window's root is two levels above the car-number view. A missing view means no
        // window is open, and the method returns null.
        return v == null ? null : (View) v.getParent().getParent();
    }

    @SuppressWarnings("unchecked")
    static List<Car> cars(MainActivity a) {
        // Reads the activity's private "cars" field. Tests compare its size and element identity
        // to detect a reload.
        return (List<Car>) get(a, "cars");
    }

    private MainActivity main() throws Exception {
        MainActivity a = start(MainActivity.class, null);
        waitFor(() -> cars(a).size() == 4);
        // Runs the work still queued on the main looper so the map reaches a settled state before
        // the test checks it.
        shadowOf(Looper.getMainLooper()).idle(); // the fix asked for at map load
        return a;
    }

    // ---- tests ----

    /** Only the cars inside the view are drawn, with the online / offline icon; a zoom redraws them. */
    @Test
    public void carsInsideTheViewShowWithTheirIconsAndZoomRedraws() throws Exception {
        MainActivity a = main();
        List<Marker> ms = markers(a);
        // Only three of the four cars lie inside the view. The first marker uses the online icon
        // and the second the static one.
        assertEquals(3, ms.size());
        assertEquals(R.drawable.car_online1, icon(ms.get(0)));
        assertEquals(R.drawable.car_static1, icon(ms.get(1)));
        // zoom_btn_ zooms out, so the wider view brings in the fourth car. zoom_btn zooms back in
        // and drops it again.
        click(a, R.id.zoom_btn_);
        assertEquals(4, markers(a).size());
        click(a, R.id.zoom_btn);
        assertEquals(3, markers(a).size());
    }

    @Test
    public void markerOpensItsWindowAndCloseOrAnEmptyTapHidesIt() throws Exception {
        MainActivity a = main();
        LatLng p = markers(a).get(0).getPosition();
        tap(map(a), p);
        String w = texts(window(a));
        // The window's texts are concatenated in view order, so this prefix also fixes the order
        // of the lines.
        assertTrue(w, w.startsWith("京A12345借款人：王伟设备名：A001行驶状态：正常 是否绑车：已绑定插拔状态：正常电量：86%今日里程："));
        assertTrue(w, w.contains("追踪状态：关闭北京市朝阳区酒仙桥路追踪"));
        // With the default field options, the device type and location type lines are left out.
        assertFalse(w.contains("设备类型") || w.contains("定位类型"));
        assertEquals(R.drawable.icon_car_status, shadowOf(window(a).findViewById(R.id.car_status_flag).getBackground()).getCreatedFromResId());
        click(a, R.id.close_btn);
        assertNull(window(a));
        tap(map(a), p);
        assertTrue(window(a) != null);
        // A point 0.05 degrees away from the marker hits empty map, and that tap hides the window.
        tap(map(a), new LatLng(p.latitude - 0.05, p.longitude + 0.05));
        assertNull(window(a));
    }

    @Test
    public void previousAndNextStepThroughTheCarsAndWrap() throws Exception {
        MainActivity a = main();
        // With no car selected, previous wraps to the last car (C001) and next from there wraps to
        // the first.
        click(a, R.id.pro_btn);
        assertTrue(texts(window(a)).contains("设备名：C001"));
        assertEquals(new LatLng(39.996, 116.481), map(a).getMap().getMapStatus().target);
        click(a, R.id.next_btn);
        assertTrue(texts(window(a)).startsWith("京A12345"));
        click(a, R.id.pro_btn);
        Customer.userId = "3"; // a reload that brings fewer cars
        click(a, R.id.refresh_btn);
        waitFor(() -> cars(a).size() == 1);
        // The selection was on the last of four cars before the reload. After the reload leaves
        // one car, previous still lands on C001.
        click(a, R.id.pro_btn);
        assertTrue(texts(window(a)).contains("设备名：C001"));
    }

    /** No car list (here the load is refused: an expired session). */
    @Test
    public void withoutCarsStepsSaySo() throws Exception {
        Customer.token = "expired";
        MainActivity a = start(MainActivity.class, null);
        waitFor(() -> "登录已失效，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
        // With no cars loaded, stepping only toasts and opens no window.
        click(a, R.id.next_btn);
        assertEquals("没有任何车辆", ShadowToast.getTextOfLatestToast());
        assertNull(window(a));
    }

    @Test
    public void windowButtonsOpenTraceReplayAndDetailWithTheCar() throws Exception {
        MainActivity a = main();
        // Next from no selection picks the first car, device 1001. Every window button then passes
        // that car along.
        click(a, R.id.next_btn);
        int[] ids = {R.id.trac, R.id.route, R.id.detail_};
        Class<?>[] to = {CarTraceMapActivity.class, CarRoutesMapActivity.class, CarDetailMapActivity.class};
        for (int i = 0; i < 3; i++) {
            click(a, ids[i]);
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(to[i].getName(), in.getComponent().getClassName());
            assertEquals("1001", ((Car) in.getParcelableExtra("data")).DeviceID);
        }
    }

    @Test
    public void mapLoadAndResetCentreOnMyPositionAndZoomAndSatelliteWork() throws Exception {
        MainActivity a = main();
        BaiduMap m = map(a).getMap();
        // On load the map centres on the device position, not on a car.
        assertEquals(ME, m.getMapStatus().target);
        m.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39, 116)));
        click(a, R.id.reset_btn);
        // Reset re-centres asynchronously, so the test polls for the centre.
        waitFor(() -> ME.equals(m.getMapStatus().target));
        float z = m.getMapStatus().zoom;
        click(a, R.id.zoom_btn);
        // Each button changes the zoom by exactly one level; the tolerance is zero.
        assertEquals(z + 1, m.getMapStatus().zoom, 0);
        click(a, R.id.zoom_btn_);
        assertEquals(z, m.getMapStatus().zoom, 0);
        click(a, R.id.satellite_btn);
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, m.getMapType());
        // In satellite mode the button switches to the map-model icon. A second click goes back to
        // the normal map type.
        assertEquals(R.drawable.icon_map_model, shadowOf(((ImageView) a.findViewById(R.id.satellite_btn)).getDrawable()).getCreatedFromResId());
        click(a, R.id.satellite_btn);
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, m.getMapType());
    }

    @Test
    public void refreshButtonReloads() throws Exception {
        MainActivity a = main();
        Car old = cars(a).get(0);
        click(a, R.id.refresh_btn);
        // Identity is compared because a reload builds new Car objects even when the data is
        // unchanged.
        waitFor(() -> cars(a).size() == 4 && cars(a).get(0) != old);
    }

    @Test
    public void countdownReloadsAbout31SecondsAfterEachLoad() throws Exception {
        MainActivity a = main();
        Car old = cars(a).get(0);
        View v = a.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after the load the label reads 29 seconds.
        assertEquals("29秒后自动刷新", text(v, R.id.refresh_text));
        // The same object means no reload has happened yet.
        assertTrue(old == cars(a).get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // After 32 seconds in total the countdown has run out and the label shows that it is
        // refreshing.
        assertEquals("正在刷新...", text(v, R.id.refresh_text));
        waitFor(() -> cars(a).size() == 4 && cars(a).get(0) != old);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after the reload the countdown shows seconds again, so it restarts after
        // each load.
        assertTrue(text(v, R.id.refresh_text).endsWith("秒后自动刷新"));
    }

    @Test
    public void countdownEndsWithTheScreen() throws Exception {
        // Built through an ActivityController so the test can drive pause, stop and destroy
        // itself. The window is given focus as it would be on screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        waitFor(() -> cars(c.get()).size() == 4);
        View v = c.get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The label stays at 29 because destroying the screen stops the countdown.
        assertEquals("29秒后自动刷新", text(v, R.id.refresh_text));
    }

    @Test
    public void sideMenuOpensAndCloses() throws Exception {
        MainActivity a = start(MainActivity.class, null);
        BinarySlidingMenu menu = a.findViewById(R.id.dl_main_drawer);
        click(a, R.id.order_menu);
        assertTrue(menu.isLeftMenuOpen);
        assertEquals(View.VISIBLE, a.findViewById(R.id.front_layout).getVisibility());
        click(a, R.id.menu_bottom);
        assertFalse(menu.isLeftMenuOpen);
        assertEquals(View.GONE, a.findViewById(R.id.front_layout).getVisibility());
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        MainActivity a = start(MainActivity.class, null);
        int[] ids = {R.id.menu_account_settings, R.id.account_info, R.id.menu_loan_manage, R.id.menu_warning,
                R.id.menu_pen_settings, R.id.menu_system_settings, R.id.password_settings, R.id.toolbar_log, R.id.menu_bottom_msg, R.id.list_btn, R.id.menu_top_more};
        Class<?>[] to = {AccountSettingsActivity.class, AllAccountsActivity.class, BorrowerListActivity.class, WarningListActivity.class,
                PenActivity.class, SystemSettingsActivity.class, ChangePasswdActivity.class, LoginActivity.class, MessagesActivity.class, CarsActivity.class, SearchActivity.class};
        // The first nine entries use plain startActivity, which Android records with request code
        // -1. The car list and search are started for result with 303.
        int[] codes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, 303, 303};
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            IntentForResult in = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(to[i].getName(), in.intent.getComponent().getClassName());
            assertEquals(codes[i], in.requestCode);
        }
    }

    /** A car chosen in the list is centred and its window opened; one without a position is refused. */
    @Test
    public void carChosenInTheListIsShownUnlessItHasNoPosition() throws Exception {
        MainActivity a = main();
        click(a, R.id.list_btn);
        Intent list = shadowOf(a).getNextStartedActivity();
        // A car without BLat and BLng is refused with a toast and no window opens.
        Car none = new Car(new JSONObject().put("DeviceID", "1004"));
        shadowOf(a).receiveResult(list, 303, new Intent().putExtra("data", none));
        assertEquals("此设备没有定位数据！", ShadowToast.getTextOfLatestToast());
        assertNull(window(a));
        // A car with coordinates is centred exactly there and its window is opened.
        Car car = new Car(new JSONObject().put("DeviceID", "1003").put("BLat", 39.88).put("BLng", 116.35));
        shadowOf(a).receiveResult(list, 303, new Intent().putExtra("data", car));
        assertEquals(new LatLng(39.88, 116.35), map(a).getMap().getMapStatus().target);
        assertTrue(texts(window(a)).contains("设备名：A003"));
    }

    @Test
    public void backAsksToExit() throws Exception {
        MainActivity a = start(MainActivity.class, null);
        // Back goes through dispatchKeyEvent. The screen shows an exit confirmation and keeps
        // running until it is answered.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确定要退出吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(a.isFinishing());
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))); // left to the system
    }

    @Test
    public void pushedAlertShowsTheNewMessageTag() throws Exception {
        // The flag is cleared first so the tag starts hidden.
        Model.saveData("isNewMsg", false);
        MainActivity a = start(MainActivity.class, null);
        assertEquals(View.GONE, a.findViewById(R.id.new_msg_tag).getVisibility());
        // The broadcast carries the app's package as its category and a JSON extra. Receiving it
        // shows the tag asynchronously, so the test polls for it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory("com.norrevan.risk").putExtra(JPushInterface.EXTRA_EXTRA, "{\"CarNumber\":\"京A12345\"}"));
        waitFor(() -> a.findViewById(R.id.new_msg_tag).getVisibility() == View.VISIBLE);
    }
}
