package testing;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

/** Drives the map stand-in as a user would: tap a place, read the info window that opens. */
public final class MapTaps {
    private MapTaps() {
    }

    /** Zooms the map in on a point and taps it; the texts of the info window then shown, "" if none. */
    public static String tap(MapView map, double lat, double lng) {
        map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 18));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        return map.getChildCount() == 0 ? "" : texts(map.getChildAt(0));
    }

    /** The texts of the TextViews in a view tree, each followed by a space. */
    public static String texts(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
