/*
 * Robolectric tests for the screen that binds devices to a fence, reached through PenActivity's
 * fence list. devices() opens it for one fence and returns once the bound devices and all five
 * candidates are loaded. bind() ticks rows in the popup chooser, kept in the private "pw" field,
 * and saves. Map overlays are read in order: the fence shape first, then the device markers.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.get;
import static testing.Ui.idle;
import static testing.Ui.menuItem;
import static testing.Ui.overlays;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BindDevicesActivityTest extends HiveTest {

    /** A fence's devices, opened from the fence list's swipe menu (row 0: 北京五环内, row 1: 公司停车场). */
    private static BindDevicesActivity devices(int row) throws Exception {
        PenActivity p = start(PenActivity.class, null);
        menuItem(PenActivityTest.fences(p, 2), row, 1).performClick();
        BindDevicesActivity b = next(p);
        // The bound list can fill before the five candidates the chooser needs, so the wait covers
        // both.
        waitFor(() -> b.devices.size() > 0 && b.allDevices.size() == 5);
        idle();
        return b;
    }

    /** Opens the device chooser, clicks the given devices' boxes and saves. */
    private static void bind(BindDevicesActivity b, int... rows) throws Exception {
        click(b, R.id.poupWin_view);
        View v = ((PopupWindow) get(b, "pw")).getContentView();
        ListView l = v.findViewById(R.id.devices_listview);
        for (int i : rows) {
            // Each row is built fresh from the adapter with no recycled view, and its box is
            // clicked without any layout.
            View box = l.getAdapter().getView(i, null, l).findViewById(R.id.checkBox);
            System.gc(); // a collection between showing a row and ticking it loses no tick
            box.performClick();
        }
        v.findViewById(R.id.bind_device_save).performClick();
        idle();
    }

    @Test
    public void showsTheFenceAndItsDevices() throws Exception {
        BindDevicesActivity b = devices(1);
        List<Object> o = overlays(b.mapView);
        // Fence row 1 is a circle of radius 500 around its centre; overlay 1 is its one bound
        // device, drawn with the online car icon.
        assertEquals(500, get(o.get(0), "radius"));
        assertEquals(new LatLng(39.9219, 116.4436), get(o.get(0), "center"));
        assertEquals(new LatLng(39.97, 116.48), ((MarkerOptions) o.get(1)).getPosition());
        assertEquals(R.drawable.car_online1, get(get(o.get(1), "icon"), "resourceId"));
        View r = ((ListView) b.findViewById(R.id.datalist)).getChildAt(0);
        assertEquals("京A12345|王伟/A001/GT06N", text(r, R.id.car_sn) + "|" + text(r, R.id.pfname));
        b.onMapLoaded(); // the map may finish loading after the devices came
        // There are still two overlays after onMapLoaded: the redraw replaces the marker instead
        // of adding a second one.
        waitFor(() -> overlays(b.mapView).size() == 2);
        assertEquals(new LatLng(39.97, 116.48), ((MarkerOptions) overlays(b.mapView).get(1)).getPosition());
    }

    @Test
    public void bindsTheTickedDevices() throws Exception {
        BindDevicesActivity b = devices(1);
        // Device 0 is already bound, so ticking row 2 adds device 1003 as the second bound row.
        assertTrue(b.allDevices.get(0).BindGeoFence);
        bind(b, 2);
        waitFor(() -> b.devices.size() == 2);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1003", b.devices.get(1).get("DeviceID"));
    }

    @Test
    public void bindingNeedsADevice() throws Exception {
        BindDevicesActivity b = devices(1);
        // Row 0 is the device already bound; with only its box clicked, save toasts "select at
        // least one device" and the popup stays open.
        bind(b, 0);
        assertEquals("请至少选择一个设备！", ShadowToast.getTextOfLatestToast());
        assertTrue(((PopupWindow) get(b, "pw")).isShowing());
    }

    @Test
    public void swipeUnbindsADevice() throws Exception {
        BindDevicesActivity b = devices(1);
        menuItem(b.findViewById(R.id.datalist), 0, 0).performClick();
        waitFor(() -> b.devices.isEmpty());
        assertEquals("解除绑定成功！", ShadowToast.getTextOfLatestToast());
        // Only the fence overlay remains, and the chooser's copy of device 0 is unbound as well.
        assertEquals(1, overlays(b.mapView).size());
        assertFalse(b.allDevices.get(0).BindGeoFence);
    }

    @Test
    public void rowCentresItsDeviceUnlessExpired() throws Exception {
        BindDevicesActivity b = devices(0);
        // Fence row 0 is a polygon of four points, not a circle.
        assertEquals(4, ((List<?>) get(overlays(b.mapView).get(0), "points")).size());
        ListView l = b.findViewById(R.id.datalist);
        l.performItemClick(null, 0, 0);
        assertEquals(new LatLng(39.905, 116.41), b.mapView.getMap().getMapStatus().target);
        // Row 1's device is expired or unlocated, so the click toasts instead of centring the map;
        // idle() runs the pending main-looper work before the toast is read.
        l.performItemClick(null, 1, 1);
        idle();
        assertEquals("设备已过期或未定位！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panelAndBoxToggle() throws Exception {
        BindDevicesActivity b = devices(1);
        // fullscreen toggles the info panel, and the checkbox row swaps its image between the
        // selected and unselected icons.
        click(b, R.id.fullscreen);
        assertEquals(View.GONE, b.findViewById(R.id.info).getVisibility());
        click(b, R.id.fullscreen);
        assertTrue(b.findViewById(R.id.info).isShown());
        click(b, R.id.warning_show_child_linear);
        ImageView box = b.findViewById(R.id.warning_show_child);
        assertEquals(R.drawable.icon_checkbox_selected, shadowOf(box.getDrawable()).getCreatedFromResId());
        click(b, R.id.warning_show_child_linear);
        assertEquals(R.drawable.icon_checkbox_unselected, shadowOf(box.getDrawable()).getCreatedFromResId());
    }
}
