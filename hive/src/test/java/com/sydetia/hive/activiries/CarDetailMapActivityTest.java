/*
 * Robolectric tests for the device detail screen. detail() passes a Car holding only a DeviceID
 * and waits for the IMEI to be filled, so every other field shown is loaded by the screen for that
 * ID.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;
import com.sydetia.hive.models.Car;

import org.json.JSONObject;
import org.junit.Test;

public class CarDetailMapActivityTest extends HiveTest {

    private View detail(String deviceId) throws Exception {
        Car car = new Car(new JSONObject().put("DeviceID", deviceId));
        View root = start(CarDetailMapActivity.class, new Intent().putExtra("data", car)).getWindow().getDecorView();
        // An empty IMEI means the device data has not come in yet.
        waitFor(() -> text(root, R.id.imei).length() > 0);
        return root;
    }

    @Test
    public void showsEveryFieldOfTheDevice() throws Exception {
        View v = detail("1002");
        assertEquals("车辆详情", text(v, R.id.header_title));
        assertEquals("京B67890", text(v, R.id.carSn));
        assertEquals("1440000001002", text(v, R.id.sim));
        assertEquals("北京市东城区台基厂大街", text(v, R.id.addr));
        assertEquals("李娜", text(v, R.id.fname));
        assertEquals("A002", text(v, R.id.internum));
        assertEquals("GT02", text(v, R.id.model));
        assertEquals("35%", text(v, R.id.bl));
        assertEquals("离线", text(v, R.id.status));
        // Only the time part is fixed; the date part is not checked.
        assertTrue(text(v, R.id.datetime).endsWith(" 14:30:00"));
        assertEquals("868120000001002", text(v, R.id.imei));
        assertEquals("2024-01-01 00:00:00", text(v, R.id.start_time));
        assertEquals("2099-12-31 00:00:00", text(v, R.id.end_time));
        // Device 1002's plug status reads 已拔出 (unplugged) and is painted red, while 1001's 正常
        // (normal) below is not.
        assertEquals("已拔出", text(v, R.id.cstatus));
        assertEquals(Color.RED, ((TextView) v.findViewById(R.id.cstatus)).getCurrentTextColor());
    }

    @Test
    public void normalPlugStatusIsNotRedAndOnlineIsSaid() throws Exception {
        View v = detail("1001");
        assertEquals("正常", text(v, R.id.cstatus));
        assertEquals("在线", text(v, R.id.status));
        assertTrue(Color.RED != ((TextView) v.findViewById(R.id.cstatus)).getCurrentTextColor());
    }
}
