/*
 * Drives the push path end to end under Robolectric: an alarm record is broadcast as a
 * notification while the home screen is up, its message entry is clicked, and the opened message
 * screen and its alarm map are checked. pushThenRead holds the shared sequence and keeps the home
 * activity in main so a test can resume it later. The stored isNewMsg flag is reset first, so each
 * run starts from a known tag state.
 */
package com.sydetia.hive.activiries;

import static com.sydetia.hive.activiries.MainActivityTest.icon;
import static testing.Ui.markers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;
import com.sydetia.hive.models.Model;

import cn.jpush.android.api.JPushInterface;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessagesActivityTest extends HiveTest {
    /** An alarm record as the alarm list has it, pushed as the notification's extras. */
    static final String ALARM = "{\"CarNumber\":\"京A12345\",\"PositionTime\":\"2024-05-01 09:45:00\",\"PledgerName\":\"王伟\","
            + "\"InternalNum\":\"A001\",\"AlarmType\":\"出围栏报警\",\"Address\":\"北京市朝阳区三里屯路\",\"BLat\":39.9334,\"BLng\":116.4543}";

    /**
     * Set by pushThenRead; the first test resumes it after the message was read.
     */
    private MainActivity main;

    /** A push as the SDK broadcasts it to the app. */
    private static void push(Intent in) {
        // The package category is added before sending, and idling the main looper delivers the
        // broadcast, so its effects are in place when push returns.
        RuntimeEnvironment.getApplication().sendBroadcast(in.addCategory("com.sydetia.hive"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A push arrives while the home screen shows; then its message entry is clicked. */
    private MessagesActivity pushThenRead() throws Exception {
        // Cleared first so any change to the stored flag comes from this push, not from an earlier
        // test.
        Model.saveData("isNewMsg", false);
        main = start(MainActivity.class, null);
        // The alarm record travels as the extras payload of a notification-received action.
        push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, ALARM));
        click(main, R.id.user_msg);
        return next(main);
    }

    @Test
    public void showsThePushedAlertAndClearsTheTag() throws Exception {
        View v = pushThenRead().getWindow().getDecorView();
        assertEquals("通知", text(v, R.id.header_title));
        assertEquals("京A12345|2024-05-01 09:45:00|王伟|A001|出围栏报警|北京市朝阳区三里屯路", String.join("|", text(v, R.id.carSn),
                text(v, R.id.alertTime), text(v, R.id.name), text(v, R.id.deviceSn), text(v, R.id.alertType), text(v, R.id.alertDetail)));
        // Drives onResume on the home screen after the message was read; the hidden tag is checked
        // only after that.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.GONE, main.findViewById(R.id.new_msg_tag).getVisibility());
    }

    @Test
    public void alertMapShowsWhereTheAlertHappened() throws Exception {
        MessagesActivity m = pushThenRead();
        click(m, R.id.bt_alertlocation);
        CarStopMapActivity c = next(m);
        View v = c.getWindow().getDecorView();
        assertEquals("警报地图", text(v, R.id.header_title));
        assertEquals("北京市朝阳区三里屯路", text(v, R.id.addr));
        MapView mv = c.findViewById(R.id.mapview);
        BaiduMap map = mv.getMap();
        // The marker's icon and its position, matched to 1e-4 degrees, come from BLat and BLng in
        // ALARM.
        assertEquals(R.drawable.car_online1, icon(markers(mv).get(0)));
        LatLng at = markers(mv).get(0).getPosition();
        assertEquals(39.9334, at.latitude, 1e-4);
        assertEquals(116.4543, at.longitude, 1e-4);
        assertEquals(at, map.getMapStatus().target);
        assertEquals(18, map.getMapStatus().zoom, 0);
        // Moves the camera to (39, 116) at zoom 12, so the reset button has to bring back the
        // alarm's point and zoom 18.
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(39, 116), 12));
        click(c, R.id.reset_btn);
        assertEquals(at, map.getMapStatus().target);
        assertEquals(18, map.getMapStatus().zoom, 0);
    }

    @Test
    public void pushWithoutAnAlarmIsIgnored() throws Exception {
        pushThenRead();
        // A custom-message push with plain text and no alarm: the flag stays false and the stored
        // car number is still the earlier alarm's.
        push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "hello"));
        assertFalse(Model.getBool("isNewMsg"));
        assertEquals("京A12345", Model.getStr("Alert_CarNumber"));
    }
}
