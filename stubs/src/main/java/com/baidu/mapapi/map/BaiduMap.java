// Stand-in for the Baidu map SDK's BaiduMap: a MapView's overlays, centre, zoom, map type, info
// window and listeners. Status updates apply at once.
package com.baidu.mapapi.map;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12;
    private int mapType = MAP_TYPE_NORMAL;
    InfoWindow window;
    OnMapLoadedCallback loadedCallback;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnMapStatusChangeListener statusListener;
    OnMapTouchListener touchListener;
    OnMarkerDragListener dragListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options instanceof MarkerOptions m ? new Marker(m) : new Overlay(options);
        o.map = this;
        overlays.add(o);
        view.invalidate();
        return o;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
        view.invalidate();
    }

    /** The topmost marker drawn within 30 px of the point, or null. */
    Marker markerAt(float x, float y) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker m) {
                PointF p = view.toPoint(m.getPosition());
                if (Math.hypot(p.x - x, p.y - y) <= 30)
                    return m;
            }
        }
        return null;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, view.bounds());
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (statusListener != null)
            statusListener.onMapStatusChangeStart(getMapStatus());
        LatLng t = update.target;
        float z = Float.isNaN(update.zoom) ? zoom + update.zoomBy : update.zoom;
        LatLngBounds b = update.bounds;
        if (b != null && b.northeast.latitude >= b.southwest.latitude) {
            t = b.getCenter();
            if (view.getWidth() > 0)
                z = view.fitZoom(b);
        }
        if (t != null)
            target = t;
        zoom = Math.max(3, Math.min(21, z));
        view.requestLayout();
        view.invalidate();
        if (statusListener != null) {
            MapStatus status = getMapStatus();
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * durationMs is ignored and the change is applied immediately, whereas the Baidu SDK animates
     * the map to the new status over that many milliseconds.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        window = infoWindow;
        view.addView(infoWindow.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (window != null)
            view.removeView(window.view);
        window = null;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }
}
