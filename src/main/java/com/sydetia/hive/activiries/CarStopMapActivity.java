/*
 * Shows one stored vehicle position on a Baidu map. onCreate reads the lat and lng extras into
 * position and picks the title from the type extra. The first time the window gains focus, the
 * address text is set, a car marker is dropped at position and the map animates there at zoom 18.
 * The reset button flies back to the same point and zoom.
 */
package com.sydetia.hive.activiries;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.components.CTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_carstop_map)
public class CarStopMapActivity extends BaseActivity {

    @ViewInject(R.id.mapview)
    private MapView mapView;

    @ViewInject(R.id.addr)
    private CTextView addr;

    private LatLng position;

    /**
     * Cleared on the first focus gain, so later focus changes, such as closing a dialog, don't add
     * a second marker.
     */
    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("车辆停留位置");
        if (getIntent() != null) {
            // Missing extras default to 0,0, so position is non-null whenever an intent is present.
            position = new LatLng(getIntent().getDoubleExtra("lat", 0d), getIntent().getDoubleExtra("lng", 0d));
            // A type of 1 switches to the second title; any other or absent value keeps the first
            // one.
            if (getIntent().getIntExtra("type", 0) == 1) {
                setTitle("警报地图");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart && position != null) {
            addr.setText(getIntent().getStringExtra("addr"));
            isStart = false;
            MarkerOptions option = new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_online1));
            // Built-in zoom controls are hidden, so the map offers no zoom buttons on this screen.
            mapView.showZoomControls(false);
            mapView.getMap().addOverlay(option);
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(position, 18));
        }
    }

    @Event(R.id.reset_btn)
    private void rePosition(View view) {
        // Uses the same point and zoom as the first animation, so it undoes any panning or zooming
        // the user did.
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(position, 18));
    }
}
