// Stand-in for the Baidu map SDK's PolylineOptions: a coloured line through points.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private int color = 0xff000000;
    private List<LatLng> points = new ArrayList<>();

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        return this;
    }

    @Override
    void draw(Canvas canvas, Paint paint, MapView view) {
        new Stroke(5, color).draw(canvas, paint, view.path(points, false));
    }
}
