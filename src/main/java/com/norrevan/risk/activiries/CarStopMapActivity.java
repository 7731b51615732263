/*
 * Shows one stored car position on a Baidu map. onCreate reads the coordinates and an optional
 * type flag from the launching intent. The first window focus then places a car marker, shows the
 * intent's address text and animates to zoom 18. The reset button recentres on the same point, and
 * isStart limits the marker setup to the first focus.
 */
package com.norrevan.risk.activiries;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.components.CTextView;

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
     * Cleared after the first focused setup, so returning to this screen never adds a second
     * marker.
     */
    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("车辆停留位置");
        if (getIntent() != null) {
            // Missing coordinates default to 0, so position is set whenever an intent exists.
            position = new LatLng(getIntent().getDoubleExtra("lat",0), getIntent().getDoubleExtra("lng",0));
            // A type extra of 1 only swaps the title; the map content is the same.
            if (getIntent().getIntExtra("type",0) == 1) {
                setTitle("警报地图");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Needs a position, which exists only when onCreate saw an intent.
        if (hasFocus && isStart && position != null) {
            addr.setText(getIntent().getStringExtra("addr"));
            isStart = false;
            MarkerOptions option = new MarkerOptions().position(position).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.car_static1));
            mapView.showZoomControls(false);
            mapView.getMap().addOverlay(option);
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(position,18));
        }
    }

    @Event(R.id.reset_btn)
    private void rePosition(View view) {
        // Recentres at the same zoom 18 as the first display, whatever the user has panned or
        // zoomed to since.
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(position,18));
    }
}
