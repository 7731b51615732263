// Stand-in for the Baidu map SDK's CircleOptions: a filled circle of a radius in metres.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private int fillColor;
    private LatLng center;
    private Stroke stroke;
    private int radius;

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions radius(int metres) {
        radius = metres;
        return this;
    }

    @Override
    void draw(Canvas canvas, Paint paint, MapView view) {
        PointF c = view.toPoint(center);
        Path path = new Path();
        path.addCircle(c.x, c.y, view.metresToPixels(radius), Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        if (stroke != null)
            stroke.draw(canvas, paint, path);
    }
}
