// Stand-in for the Baidu map SDK's Marker: an icon standing on a point (a dot if the icon has no size).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    final boolean draggable;
    private Bundle extraInfo;

    Marker(MarkerOptions options) {
        super(options);
        position = options.getPosition();
        icon = options.icon;
        title = options.getTitle();
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.view.invalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.view.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    void draw(Canvas canvas, Paint paint, MapView view) {
        PointF p = view.toPoint(position);
        Drawable d = icon == null ? null : view.getContext().getDrawable(icon.resourceId);
        if (d == null || d.getIntrinsicWidth() <= 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffe5432f);
            canvas.drawCircle(p.x, p.y, 10, paint);
            return;
        }
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        d.setBounds((int) p.x - w / 2, (int) p.y - h, (int) p.x + w / 2, (int) p.y);
        d.draw(canvas);
    }
}
