/*
 * Robolectric tests for the car map screen. `map()` opens it the way users do: it loads the car
 * list, presses its map button, and takes the started activity, so the title and cars arrive
 * through the list's intent. The tests check where the map first centres, that previous/next stop
 * at either end with toasts, that an empty list is reported, that the account dropdown switches to
 * another account's cars after a confirm dialog, and that a marker's info window opens the detail
 * screen.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.norrevan.risk.RiskTest;
import com.norrevan.risk.R;
import com.norrevan.risk.models.Car;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CarsMapActivityTest extends RiskTest {

    /** Opens the map from the car list, as its map button does. */
    private CarsMapActivity map() throws Exception {
        CarsActivity cars = start(CarsActivity.class, null);
        waitFor(() -> ((ListView) cars.findViewById(R.id.car_list_view)).getCount() == 5);
        click(cars, R.id.mini_btn);
        return next(cars);
    }

    private static LatLng centre(CarsMapActivity a) {
        // The map's centre is the target of its current MapStatus. Stepping between cars moves
        // this target.
        return ((MapView) a.findViewById(R.id.mapview)).getMap().getMapStatus().target;
    }

    private static void tap(View v) {
        // A down then an up event at the view's middle makes a single tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    @Test
    public void listOpensTheMapAtTheFirstUsableCar() throws Exception {
        CarsMapActivity a = map();
        assertEquals("车辆列表", text(a.getWindow().getDecorView(), R.id.header_title));
        // The map opens centred on the first car that has a position, within a 1e-9 tolerance.
        assertEquals(39.97, centre(a).latitude, 1e-9);
        assertEquals(116.48, centre(a).longitude, 1e-9);
    }

    @Test
    public void previousAndNextStopAtEitherEnd() throws Exception {
        CarsMapActivity a = map();
        // Already at the first car, previous only toasts and does not move the map.
        click(a, R.id.leftBtn);
        assertEquals("已经是第一个了", ShadowToast.getTextOfLatestToast());
        click(a, R.id.nextBtn);
        // Stepping goes through the usable cars at latitudes 39.97, then 39.905, then 39.996. One
        // more next toasts and leaves the centre at 39.996.
        assertEquals(39.905, centre(a).latitude, 1e-9);
        click(a, R.id.nextBtn);
        assertEquals(39.996, centre(a).latitude, 1e-9);
        click(a, R.id.nextBtn);
        assertEquals("已经是最后一个了", ShadowToast.getTextOfLatestToast());
        assertEquals(39.996, centre(a).latitude, 1e-9);
    }

    @Test
    public void noUsableCarIsSaid() {
        // An empty "list" extra gives no car to centre on, so the screen reports it with a toast
        // at start.
        start(CarsMapActivity.class, new Intent().putExtra("title", "车辆列表").putParcelableArrayListExtra("list", new ArrayList<Car>()));
        assertEquals("该账户没有任何可用车辆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountDropdownShowsThatAccountsCars() throws Exception {
        CarsMapActivity a = map();
        ListView accounts = a.findViewById(R.id.accounts);
        // The dropdown's adapter is set asynchronously, so the test waits for it before opening
        // the header.
        waitFor(() -> accounts.getAdapter() != null);
        click(a, R.id.headerBtn);
        assertEquals(View.VISIBLE, accounts.getVisibility());
        assertEquals(2, accounts.getCount());
        assertEquals("示例汽车金融 2/5", text(accounts.getAdapter().getView(0, null, accounts), R.id.pfname));
        // Clicking entry 1 inserts rows beneath it: position 2, beyond the two rows shown before,
        // now holds a child account.
        accounts.performItemClick(null, 1, 1);
        assertEquals("望京门店 0/1", text(accounts.getAdapter().getView(2, null, accounts), R.id.pfname));
        accounts.getAdapter().getView(1, null, accounts).findViewById(R.id.switch_btn).performClick();
        assertEquals("是否切换账户朝阳分公司？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button is the one that goes ahead with the switch. The dropdown then closes
        // and the title becomes the chosen account's name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> accounts.getVisibility() == View.GONE);
        assertEquals("朝阳分公司", text(a.getWindow().getDecorView(), R.id.header_title));
        // The switched account has a single usable car. Previous then next shows that one car is
        // both first and last.
        assertEquals(39.996, centre(a).latitude, 1e-9);
        click(a, R.id.leftBtn);
        click(a, R.id.nextBtn);
        assertEquals("已经是最后一个了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markerWindowOpensTheDetail() throws Exception {
        CarsMapActivity a = map();
        MapView mapView = a.findViewById(R.id.mapview);
        // The map is centred on the first car, so a tap at its middle lands on that car's marker.
        tap(mapView);
        // The info window is added as the MapView's last child. Its lines are joined with CR LF.
        TextView window = (TextView) mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("车牌号：京A12345\r\n借款人：王伟\r\n电  量：86%\r\n点击查看详情", window.getText().toString());
        window.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CarDetailMapActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", ((Car) detail.getParcelableExtra("data")).DeviceID);
    }
}
