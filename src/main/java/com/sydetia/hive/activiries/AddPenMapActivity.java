/*
 * Lets the user draw a fence on a Baidu map, either a circle or a polygon, and opens a popup to
 * configure it. In circle mode the center `position` follows a location fix or the map center
 * after each touch, and the popup's radius field sets `radius`. In polygon mode each map tap adds
 * a draggable, numbered vertex to `points`, and `drawLineOrArea` rebuilds `positions` from those
 * vertices on every redraw. Every redraw clears the whole map and re-adds all overlays,
 * `localMark` included. When a `Pen` arrives in the intent, its shape is restored once the map has
 * loaded; otherwise the location service is started to find a starting point.
 */
package com.sydetia.hive.activiries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.bases.CApplication;
import com.sydetia.hive.components.PopupAddPen;
import com.sydetia.hive.models.Pen;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_pen_map)
public class AddPenMapActivity extends BaseActivity implements BaiduMap.OnMapClickListener, BDLocationListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMarkerDragListener, BaiduMap.OnMapTouchListener, BaiduMap.OnMapLoadedCallback {
    @ViewInject(R.id.mapview)
    public MapView mapView;
    /**
     * Center of the circle and of the center mark; it starts at 0,0 and is replaced by a location
     * fix, the map center after a touch, the pen's center, or the center of the vertices' bounds.
     */
    public LatLng position = new LatLng(0, 0);
    /**
     * Vertex coordinates rebuilt from `points` on each polygon redraw; when editing, this is the
     * pen's own list object, so that list is changed in place.
     */
    public List<LatLng> positions = new ArrayList<LatLng>();
    /**
     * Taken from the pen's AreaType when editing: only "circle" keeps circle mode, and any other
     * value switches to polygon mode.
     */
    public boolean isCircle = true;       // 默认圆形
    /**
     * Kept across redraws because `clear()` removes it from the map and it must be added again
     * each time.
     */
    private MarkerOptions localMark;
    private OverlayOptions circle = null;
    /**
     * Starts at 1000 and is replaced by the pen's `round` or by each edit of the popup's radius
     * field.
     */
    public int radius = 1000;
    /**
     * Vertex markers in tap order; this order sets the edges of the line or polygon.
     */
    private List<MarkerOptions> points = new ArrayList<MarkerOptions>();
    /** Next vertex title; it only grows, so a deleted vertex's title is never given again. */
    private int pointNo = 0;
    public PopupWindow pw;
    private PopupAddPen pap;
    private View lv;
    public Pen pen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加围栏");
        setRightBtnLabel("配置");
        mapView.getMap().setOnMapClickListener(this);
        mapView.getMap().setOnMapLoadedCallback(this);      // 渲染完成
        mapView.getMap().setOnMapTouchListener(this);
        mapView.getMap().setOnMarkerClickListener(this);
        mapView.getMap().setOnMarkerDragListener(this);
        mapView.showZoomControls(false);
        if (getIntent()!=null) {
            pen = getIntent().getParcelableExtra("data");
            if (pen!=null) {
                setTitle("编辑围栏");
                isCircle = pen.AreaType.equals("circle");
                positions = pen.latLngs;
                position = pen.latLng;
                radius = pen.round;
            }
        }
        generatePw();
    }

    /**
     * 生成弹窗对象
     */
    private void generatePw() {
        // 加载布局
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        lv = inflater.inflate(R.layout.popup_add_pen, null);
        // The last argument makes the popup focusable, so its radius field can take keyboard
        // input.
        pw = new PopupWindow(lv, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        pw.setOutsideTouchable(true);
        // Translucent black backdrop behind the full-screen popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        pw.setBackgroundDrawable(dw);
        pw.setAnimationStyle(R.style.mypopwindow_anim_style);
        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pap = new PopupAddPen(this);
        // Binds the popup layout's views into `pap`; it must run before `roundEdit` or `initEvent`
        // are used.
        x.view().inject(pap, lv);
        pap.roundEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke redraws the circle at once; an empty field gives radius 0, so
                // clearing the text shrinks the circle to nothing rather than keeping the old
                // size.
                if (position!=null) {
                    if (!"".equals(s.toString()))
                        radius = Integer.parseInt(s.toString());
                    else
                        radius = 0;
                    drawCircle();
                }
            }
        });
        pap.initEvent();
    }

    @Event(R.id.btn_paint_pen_ok)
    private void showPenPopup(View view) {
        pw.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Taps add vertices only in polygon mode; in circle mode the center moves with map touches
        // instead.
        if (!isCircle) {
            MarkerOptions oo = new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_openmap_focuse_mark)).draggable(true);
            // The title is a running number, for example "0", "1", "2", so it stays unique after a
            // delete. Click and drag handlers use it to find the MarkerOptions behind a Marker.
            oo.title(pointNo++ + "");
            points.add(oo);
            drawLineOrArea();
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The location is used only once: the listener is removed and the service stopped right
        // after the first fix.
        position = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        localMark = new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_openmap_mark));
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(position));
        // Added without clearing the map, so overlays already drawn stay in place.
        mapView.getMap().addOverlay(localMark);
        ((CApplication) getApplication()).locationService.unregisterListener(this); //注销掉监听
        ((CApplication) getApplication()).locationService.stop(); //停止定位服务
    }

    @Event(R.id.btn_re_position)
    private void rePosition(View view) {
        ((CApplication) getApplication()).locationService.registerListener(this);
        ((CApplication) getApplication()).locationService.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the service as well when the activity closes before any fix has arrived.
        super.onDestroy();
        ((CApplication) getApplication()).locationService.unregisterListener(this); //注销掉监听
        ((CApplication) getApplication()).locationService.stop(); //停止定位服务
    }

    /**
     * 绘制范围圈
     */
    private void drawCircle() {
        // Clearing removes every overlay, vertex markers included, which is why the center mark is
        // added again below.
        mapView.getMap().clear();
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(position));
        circle = new CircleOptions().fillColor(0x550000FF).center(position)
                .stroke(new Stroke(3, Color.BLUE)).radius(radius);
        mapView.getMap().addOverlay(circle);
        // The first draw creates the mark; later draws move the same mark so it stays on the
        // circle's center.
        if (localMark==null) {
            localMark = new MarkerOptions().position(position)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_openmap_mark));
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(position));
        }
        else
            localMark.position(position);
        mapView.getMap().addOverlay(localMark);
    }

    /**
     * 绘制线或者面
     */
    private void drawLineOrArea() {
        if (isCircle) {
            drawCircle();
        }
        else {
            mapView.getMap().clear();
            // `positions` is rebuilt from scratch so that deleted or dragged vertices are
            // reflected.
            positions.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MarkerOptions o : points) {
                positions.add(o.getPosition());
                mapView.getMap().addOverlay(o);
                builder.include(o.getPosition());
            }
            // Two vertices give a line and three or more give a filled polygon; with zero or one
            // vertex, only the markers are drawn.
            if (positions.size()==2) {
                PolylineOptions plo = new PolylineOptions().color(Color.BLUE)
                        .points(positions);
                mapView.getMap().addOverlay(plo);
            }
            else if (positions.size()>2) {
                PolygonOptions po = new PolygonOptions().points(positions)
                        .fillColor(0x550000FF).stroke(new Stroke(3, Color.BLUE));
                mapView.getMap().addOverlay(po);
            }
            // Only when no center mark exists yet, the center becomes the middle of the vertices'
            // bounds, for example (1,2) for vertices at (0,0) and (2,4), and the camera fits those
            // bounds.
            if (localMark==null) {
                position = builder.build().getCenter();
                localMark = new MarkerOptions().position(position)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_openmap_mark));
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory
                        .newLatLngBounds(builder.build()));
            }
            mapView.getMap().addOverlay(localMark);
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Only vertex markers carry a title; the center mark has none, so tapping it opens no
        // dialog.
        if (marker.getTitle()!=null) {
            new AlertDialog.Builder(this)
                    .setTitle("删除提示")
                    .setMessage("请确定删除该点吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (MarkerOptions o : points) {
                                // Only the first matching title is removed, and the loop breaks
                                // right away so the list is not iterated after it changes.
                                if (o.getTitle().equals(marker.getTitle())) {
                                    points.remove(o);
                                    break;
                                }
                            }
                            drawLineOrArea();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
        return false;
    }

    @Override
    public void onMarkerDrag(final Marker marker) {
        // Copies the dragged marker's position into its options and redraws on every drag
        // callback, so the shape follows the finger.
        for (MarkerOptions o : points) {
            if (o.getTitle().equals(marker.getTitle())) {
                o.position(marker.getPosition());
                points.set(points.indexOf(o), o);
                break;
            }
        }
        drawLineOrArea();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // On finger lift in circle mode, the circle is re-centered on the visible map center, so
        // panning the map moves the fence.
        if (motionEvent.getAction()==MotionEvent.ACTION_UP && isCircle) {
            position = mapView.getMap().getMapStatus().bound.getCenter();
            drawCircle();
        }
    }

    @Override
    public void onMapLoaded() {
        // When editing, the vertices are rebuilt from the stored pen; without a pen, the location
        // service supplies a starting point.
        if (pen!=null) {
            for (LatLng ll : pen.latLngs) {
                MarkerOptions oo = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_openmap_focuse_mark)).draggable(true);
                // Uses the same running numbers as map taps, so later taps continue the sequence
                // without reusing titles.
                oo.title(pointNo++ + "");
                points.add(oo);
            }
            drawLineOrArea();
        }
        else {
            ((CApplication) getApplication()).locationService.registerListener(this);
            ((CApplication) getApplication()).locationService.start();
        }
    }
}
