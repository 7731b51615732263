/*
 * Tests the fence map editor. A new fence places a marker on the device fix read from a system
 * property. A circle fence takes its radius from the popup and keeps its centre on the map target.
 * A polygon fence adds a vertex on each tap, moves one on a drag and removes one after a confirm
 * dialog. Saving goes through the popup's name check, and saved or edited fences are then checked
 * in the fence list screen.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.itemClick;
import static testing.Ui.get;
import static testing.Ui.idle;
import static testing.Ui.overlays;
import static testing.Ui.returnTo;
import static testing.Ui.touch;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddPenMapActivityTest extends HiveTest {

    /** The device's fix (the location stand-in's). */
    private static LatLng fix() {
        // Reads the fix as latitude and longitude from the location.fix property or its default;
        // the trailing comma adds no element because split drops trailing empty strings.
        String[] f = System.getProperty("location.fix", "22.5431,114.0579,").split(",");
        return new LatLng(Double.parseDouble(f[0]), Double.parseDouble(f[1]));
    }

    /** A new fence's map once the fix has arrived. */
    private static AddPenMapActivity located() throws Exception {
        AddPenMapActivity a = start(AddPenMapActivity.class, null);
        // The map counts as ready once it holds any overlay; the first overlay is the position
        // marker checked below.
        waitFor(() -> !overlays(a.mapView).isEmpty());
        return a;
    }

    private static Object last(MapView m, Class<?> kind) {
        Object r = null;
        for (Object o : overlays(m))
            r = kind.isInstance(o) ? o : r;
        return r;
    }

    private static void popup(AddPenMapActivity a, String name, int... checks) throws Exception {
        assertEquals("配置", tapRightLabel(a));
        // pw is the popup window that the right header label opens; its content view holds the
        // name field, the check options and the save button.
        View v = a.pw.getContentView();
        ((EditText) v.findViewById(R.id.add_pen_name)).setText(name);
        for (int id : checks)
            v.findViewById(id).performClick();
        v.findViewById(R.id.add_pen_save).performClick();
    }

    @Test
    public void newFenceStartsAtMyPosition() throws Exception {
        AddPenMapActivity a = located();
        MarkerOptions me = (MarkerOptions) overlays(a.mapView).get(0);
        assertEquals(fix(), me.getPosition());
        assertEquals(R.drawable.icon_openmap_mark, get(get(me, "icon"), "resourceId"));
        touch(a.mapView, 100, 100, 200, 200, 300, 300);
        // A drag moves the map target off the fix, and the re-position button brings it back once
        // pending work has run.
        assertNotEquals(fix(), a.mapView.getMap().getMapStatus().target);
        click(a, R.id.btn_re_position);
        idle();
        assertEquals(fix(), a.mapView.getMap().getMapStatus().target);
    }

    @Test
    public void circleHasTheTypedRadiusAndFollowsTheMap() throws Exception {
        AddPenMapActivity a = located();
        tapRightLabel(a);
        ((EditText) a.pw.getContentView().findViewById(R.id.add_pen_round)).setText("800");
        a.pw.getContentView().findViewById(R.id.add_pen_cancel).performClick();
        assertFalse(a.pw.isShowing());
        CircleOptions c = (CircleOptions) last(a.mapView, CircleOptions.class);
        // The radius typed before cancelling is still applied to the circle, which starts centred
        // on the fix.
        assertEquals(800, get(c, "radius"));
        assertEquals(fix(), get(c, "center"));
        touch(a.mapView, 100, 100, 200, 200, 300, 300);
        // After a drag, the centre of the newest circle is the map's new target.
        assertEquals(a.mapView.getMap().getMapStatus().target, get(last(a.mapView, CircleOptions.class), "center"));
    }

    @Test
    public void polygonFollowsTapsDragsAndDeletions() throws Exception {
        AddPenMapActivity a = located();
        tapRightLabel(a);
        a.pw.getContentView().findViewById(R.id.polygon).performClick();
        a.pw.dismiss();
        MapView m = a.mapView;
        float x = m.getWidth() / 2f, y = m.getHeight() / 2f;
        // Taps at the centre and 100 px to its right give two vertices, drawn as a polyline; a
        // third tap below closes a polygon.
        touch(m, x, y, x, y);
        touch(m, x + 100, y, x + 100, y);
        assertTrue(last(m, PolylineOptions.class) != null);
        touch(m, x, y + 100, x, y + 100);
        assertTrue(last(m, PolygonOptions.class) != null);
        LatLng p = a.positions.get(1);
        touch(m, x + 100, y, x + 100, y - 60, x + 100, y - 100);
        // Dragging the second vertex upward on screen raises its latitude.
        assertTrue(a.positions.get(1).latitude > p.latitude);
        // Tapping an existing vertex asks whether to delete it; confirming leaves two points and
        // swaps the polygon back to a polyline.
        touch(m, x, y + 100, x, y + 100);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确定删除该点吗？", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, a.positions.size());
        assertTrue(last(m, PolygonOptions.class) == null && last(m, PolylineOptions.class) != null);
        touch(m, x - 100, y + 100, x - 100, y + 100);
        // Vertices 0 and 2 of the three are the ones expected to remain.
        List<LatLng> kept = List.of(a.positions.get(0), a.positions.get(2));
        touch(m, x + 100, y - 60, x + 100, y - 60); // delete the middle vertex (dragged there), then add one and delete that one
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        touch(m, x, y + 100, x, y + 100);
        touch(m, x, y + 100, x, y + 100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(kept, a.positions);
    }

    @Test
    public void saveNeedsAName() throws Exception {
        AddPenMapActivity a = located();
        popup(a, "");
        idle();
        assertEquals("围栏名称必须输入！", ShadowToast.getTextOfLatestToast());
        // An empty name keeps the popup open instead of saving.
        assertTrue(a.pw.isShowing());
    }

    @Test
    public void savedNewFenceJoinsTheList() throws Exception {
        PenActivity p = start(PenActivity.class, null);
        PenActivityTest.fences(p, 2);
        click(p, R.id.header_right_btn);
        AddPenMapActivity a = next(p);
        waitFor(() -> !overlays(a.mapView).isEmpty());
        popup(a, "仓库", R.id.out);
        waitFor(a::isFinishing);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        returnTo(p, a);
        View r = PenActivityTest.fences(p, 3).getChildAt(0);
        // The new fence is listed first, with the out option and the circle shape, since no
        // polygon was chosen.
        assertEquals("仓库|出圈 | 圆形", text(r, R.id.name) + "|" + text(r, R.id.type_and_round));
    }

    @Test
    public void editedFenceIsDrawnAndSaved() throws Exception {
        PenActivity p = start(PenActivity.class, null);
        itemClick(PenActivityTest.fences(p, 2), 0);
        AddPenMapActivity a = next(p);
        waitFor(() -> last(a.mapView, PolygonOptions.class) != null);
        // The first listed fence is a polygon of four points, drawn once its data arrives.
        assertEquals(4, ((List<?>) get(last(a.mapView, PolygonOptions.class), "points")).size());
        popup(a, "五环");
        waitFor(a::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        returnTo(p, a);
        ListView l = p.findViewById(R.id.pen_list);
        waitFor(() -> "五环".equals(((Map<?, ?>) l.getAdapter().getItem(0)).get("AreaName")));
        // The rename reaches the list while the type label stays the polygon one.
        assertEquals("入圈 | 多边形", ((Map<?, ?>) l.getAdapter().getItem(0)).get("typeStr"));
    }
}
