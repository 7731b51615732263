/*
 * Robolectric tests for the car list screen. `cars()` starts it, waits until five rows are loaded,
 * and hands the activity to each test. The tests check what a row shows, how the segment labels
 * filter and count, how a picked or searched car is returned with result code 303, and that a
 * refused request leaves the list empty. The helpers read views back by id, so a test only depends
 * on the layout ids and the adapter.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.norrevan.risk.RiskTest;
import com.norrevan.risk.R;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Customer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CarsActivityTest extends RiskTest {

    private CarsActivity cars() throws Exception {
        CarsActivity a = start(CarsActivity.class, null);
        // The rows arrive asynchronously. Asserting before the count reaches five would see a
        // partly filled or empty list.
        waitFor(() -> list(a).getCount() == 5);
        return a;
    }

    private static ListView list(CarsActivity a) {
        return a.findViewById(R.id.car_list_view);
    }

    private static View row(CarsActivity a, int i) {
        // Passing a null convertView makes the adapter inflate a fresh row on each call. Two calls
        // for the same index therefore give two separate views.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static void pick(CarsActivity a, int i) throws InterruptedException {
        // This sleeps the test thread in wall-clock time. It does not advance Robolectric's looper
        // clock, so posted tasks do not run during it.
        Thread.sleep(310);
        // The listener only needs the position here, so no row view is passed and the id is 0.
        list(a).performItemClick(null, i, 0);
    }

    private static void segment(CarsActivity a, int id) {
        a.findViewById(id).performClick();
    }

    private static int res(View v) {
        // Robolectric's shadow records which drawable resource a background was inflated from. The
        // asserts compare that id with R.drawable constants.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void listShowsEveryCarWithTheCounts() throws Exception {
        CarsActivity a = cars();
        View root = a.getWindow().getDecorView();
        // The number after the slash is the row count of that segment: 2 online and 3 offline add
        // up to the 5 rows listed under all.
        assertEquals("全部(2/5)", text(root, R.id.all_data));
        assertEquals("在线(1/2)", text(root, R.id.online_data));
        assertEquals("离线(1/3)", text(root, R.id.offline_data));
        View on = row(a, 0), off = row(a, 1);
        assertEquals("京A12345", text(on, R.id.car_sn));
        assertEquals("北京市朝阳区酒仙桥路", text(on, R.id.address));
        // The status label is hidden on the online row (index 0) and shown on the offline row
        // (index 1).
        assertEquals(View.GONE, on.findViewById(R.id.status).getVisibility());
        assertEquals(R.drawable.icon_car_status, res(on.findViewById(R.id.isonline)));
        int w = BitmapFactory.decodeResource(a.getResources(), R.drawable.bg_bl_green).getWidth();
        // The expected fill width comes from the background bitmap width, scaled by 90 and then by
        // 86 with integer division at each step. For example, w = 200 gives 180, then 180 * 86 /
        // 100 = 154.
        assertEquals(w * 90 / 100 * 86 / 100, on.findViewById(R.id.item_car_bl_fill).getLayoutParams().width);
        assertEquals("李娜/A002/GT02", text(off, R.id.fnameinfo));
        assertEquals("李娜", text(off, R.id.fname));
        assertEquals("1002", text(off, R.id.deviceSn));
        assertEquals("异常", text(off, R.id.status));
        assertEquals(View.VISIBLE, off.findViewById(R.id.status).getVisibility());
        assertEquals(R.drawable.icon_car_status_gray, res(off.findViewById(R.id.isonline)));
        // The offline row's fill is opaque orange, and its background image is the orange variant.
        assertEquals(Color.argb(255, 255, 156, 0), ((ColorDrawable) off.findViewById(R.id.item_car_bl_fill).getBackground()).getColor());
        assertEquals(R.drawable.bg_bl_orange, shadowOf(((android.widget.ImageView) off.findViewById(R.id.item_car_bl_bg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void segmentsFilterOnlineAndOfflineCars() throws Exception {
        CarsActivity a = cars();
        segment(a, R.id.online_data);
        // Only the two online rows stay, matching the 2 in the online label.
        assertEquals(2, list(a).getCount());
        assertEquals("京A12345", text(row(a, 0), R.id.car_sn));
        // Blanking the label makes the reload observable: the waitFor below polls until the reload
        // writes the label again.
        a.<android.widget.TextView>findViewById(R.id.all_data).setText("");
        a.switchAccount("车辆列表", Customer.userId); // a reload keeps the chosen segment
        waitFor(() -> !"".equals(text(a.getWindow().getDecorView(), R.id.all_data)));
        assertEquals(2, list(a).getCount());
        segment(a, R.id.offline_data);
        assertEquals(3, list(a).getCount());
        segment(a, R.id.all_data);
        assertEquals(5, list(a).getCount());
    }

    @Test
    public void anyPickedCarGoesBackWith303() throws Exception {
        CarsActivity a = cars();
        // Row 2 holds device 1003. The car goes back in the "data" extra.
        pick(a, 2);
        assertTrue(a.isFinishing());
        assertEquals(303, shadowOf(a).getResultCode());
        assertEquals("1003", ((Car) shadowOf(a).getResultIntent().getParcelableExtra("data")).DeviceID);
    }

    @Test
    public void searchOpensForResultAndItsCarIsPassedOn() throws Exception {
        CarsActivity a = cars();
        click(a, R.id.search);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        // A Car built from JSON that holds only DeviceID is enough for the screen to pass it on.
        // receiveResult delivers it as SearchActivity's 303 reply.
        Intent data = new Intent().putExtra("data", new Car(new org.json.JSONObject().put("DeviceID", "1005")));
        shadowOf(a).receiveResult(started, 303, data);
        assertEquals(303, shadowOf(a).getResultCode());
        assertEquals("1005", ((Car) shadowOf(a).getResultIntent().getParcelableExtra("data")).DeviceID);
    }

    @Test
    public void refusedRequestLeavesTheListEmpty() throws Exception {
        // The expired token makes the car request fail. The screen then toasts the login-expired
        // message instead of filling the list.
        Customer.token = "expired";
        CarsActivity a = start(CarsActivity.class, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(a).getCount());
        // With no data, the label keeps its plain text with no counts.
        assertEquals("全部", text(a.getWindow().getDecorView(), R.id.all_data));
    }
}
