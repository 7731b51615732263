// Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay draws.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class OverlayOptions {
    /** Draws the overlay on the map view; markers are drawn by their Marker instead. */
    void draw(Canvas canvas, Paint paint, MapView view) {
    }
}
