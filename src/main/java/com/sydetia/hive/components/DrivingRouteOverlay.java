/*
 * Turns a Baidu driving route into map overlays: setData flattens the way points of every step
 * into one ordered list, addToMap draws that list and records each overlay it adds, removeFromMap
 * takes those recorded overlays off, and zoomToSpan fits the camera to the list. setData must come
 * first; until it has given points, addToMap and zoomToSpan do nothing.
 */
package com.sydetia.hive.components;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.sydetia.hive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route: one line through the way points of all its steps, with a marker at
 * each end.
 */
public class DrivingRouteOverlay {

    private BaiduMap baiduMap;
    private List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Every overlay addToMap has added since the last removeFromMap; a second addToMap adds a
     * second set on top, and both sets are removed together.
     */
    private List<Overlay> added = new ArrayList<Overlay>();

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine line) {
        points.clear();
        for (DrivingRouteLine.DrivingStep step : line.getAllStep())
            points.addAll(step.getWayPoints());
    }

    public void addToMap() {
        if (points.isEmpty())
            return;
        // With only one point no line is drawn, and both markers sit on that same point.
        if (points.size() > 1)
            added.add(baiduMap.addOverlay(new PolylineOptions().color(Color.BLUE).points(points)));
        added.add(baiduMap.addOverlay(new MarkerOptions().position(points.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_trace_start))));
        added.add(baiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_trace_last))));
    }

    /** Takes the route that addToMap drew off the map. */
    public void removeFromMap() {
        for (Overlay o : added)
            o.remove();
        added.clear();
    }

    public void zoomToSpan() {
        if (points.isEmpty())
            return;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng ll : points)
            bounds.include(ll);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build()));
    }
}
