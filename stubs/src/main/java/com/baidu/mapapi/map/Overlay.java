// Stand-in for the Baidu map SDK's Overlay: one overlay added to a BaiduMap.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Overlay {
    private final OverlayOptions options;
    BaiduMap map;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    public void remove() {
        map.overlays.remove(this);
        map.view.invalidate();
    }

    void draw(Canvas canvas, Paint paint, MapView view) {
        options.draw(canvas, paint, view);
    }
}
