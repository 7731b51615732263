package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Gestures and probes that several screens' tests share. */
public final class Ui {
    private Ui() {
    }

    /** Runs what is due on the main looper (toasts, dialog buttons, posted work). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a list row; like click, waits out the 300 ms in which xUtils drops a second click. */
    public static void itemClick(ListView l, int position) throws InterruptedException {
        Thread.sleep(310);
        l.performItemClick(null, position, position);
    }

    /** Touches a view: down at the first point (x, y), a move to each next one, up at the last. */
    public static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
    }

    /** Taps the window where a shown view is, as a finger would, so the view on top there gets the touch; waits out xUtils' click guard, like click. */
    public static void tapOn(View v) throws InterruptedException {
        Thread.sleep(310);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lays out what has just been shown
        assertTrue(v.isShown());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        touch(v.getRootView(), x, y, x, y);
        idle();
    }

    /** Swipes a shown row of a swipe-menu list to the left and returns its menu item index. */
    public static View menuItem(ListView l, int row, int index) {
        ViewGroup r = (ViewGroup) l.getChildAt(row - l.getFirstVisiblePosition());
        float y = r.getTop() + r.getHeight() / 2f, x = l.getWidth() - 10;
        touch(l, x, y, x - 100, y, x - 200, y);
        return r.getChildAt(1 + index);
    }

    /** What a map shows: the options of each of its overlays, in drawing order. */
    public static List<Object> overlays(MapView map) {
        List<Object> r = new ArrayList<>();
        for (Object o : (List<?>) get(map.getMap(), "overlays"))
            r.add(get(o, "options"));
        return r;
    }

    /** The markers a map shows, in drawing order. */
    public static List<Marker> markers(MapView map) {
        List<Marker> r = new ArrayList<>();
        for (Object o : (List<?>) get(map.getMap(), "overlays"))
            if (o instanceof Marker m)
                r.add(m);
        return r;
    }

    /** Zooms the map in on a point and taps it; the texts of the info window then shown, "" if none. */
    public static String tap(MapView map, double lat, double lng) {
        map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 18));
        touch(map, map.getWidth() / 2f, map.getHeight() / 2f, map.getWidth() / 2f, map.getHeight() / 2f);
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

    /** A field's value, found on the object's class or a superclass, however private. */
    public static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (ReflectiveOperationException ignored) {
            }
        throw new IllegalArgumentException(name);
    }

    /** Hands a finished activity's result to the activity that started it, as Android does. */
    public static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
