/*
 * Starts the stop map with a stop's lat, lng and address extras and checks the title, the address
 * line and the marker. After the map is moved to 39.9, 116.4 at zoom 12, the reset button brings
 * it back to the stop at zoom 18.
 */
package com.sydetia.hive.activiries;

import static testing.Ui.markers;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;

import org.junit.Test;

public class CarStopMapActivityTest extends HiveTest {

    @Test
    public void showsTheStopAndRecentresOnIt() throws Exception {
        LatLng stop = new LatLng(39.96, 116.47);
        CarStopMapActivity a = start(CarStopMapActivity.class, new Intent().putExtra("lat", 39.96).putExtra("lng", 116.47)
                .putExtra("addr", "北京市朝阳区将台路"));
        MapView map = a.findViewById(R.id.mapview);
        assertEquals("车辆停留位置", text(a.getWindow().getDecorView(), R.id.header_title));
        assertEquals("北京市朝阳区将台路", text(a.getWindow().getDecorView(), R.id.addr));
        assertEquals(stop, markers(map).get(0).getPosition());
        // Moving the map away first shows that reset really recentres, not merely that the map
        // started there.
        map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(39.9, 116.4), 12));
        click(a, R.id.reset_btn);
        assertEquals(stop, map.getMap().getMapStatus().target);
        assertEquals(18, map.getMap().getMapStatus().zoom, 0);
    }
}
