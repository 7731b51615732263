// Stand-in for the Baidu map SDK's Stroke: the outline of a circle or polygon.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public final class Stroke {
    private final int width;
    private final int color;

    public Stroke(int width, int color) {
        this.width = width;
        this.color = color;
    }

    void draw(Canvas canvas, Paint paint, Path path) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
