/*
 * Lets the user draw a fence on a map, either a circle around the map's centre or a line or
 * polygon built from tapped points, starting from a Pen passed in the intent when one is being
 * edited. Touches, taps, marker drags and radius edits each update the shared fields position,
 * radius, positions and points, then redraw the whole map from them through drawCircle or
 * drawLineOrArea, which first clear every overlay. With no Pen, the first centre comes from a
 * one-shot location fix requested once the map has loaded. The popup built in generatePw lets the
 * radius be typed in.
 */
package com.norrevan.risk.activiries;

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
import android.view.ViewGroup;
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
import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.bases.CApplication;
import com.norrevan.risk.components.PopupAddPen;
import com.norrevan.risk.models.Pen;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_pen_map)
public class AddPenMapActivity extends BaseActivity
        implements BaiduMap.OnMapClickListener, BDLocationListener, BaiduMap.OnMarkerClickListener,
        BaiduMap.OnMarkerDragListener, BaiduMap.OnMapTouchListener, BaiduMap.OnMapLoadedCallback {
    @ViewInject(R.id.mapview)
    public MapView mapView;
    /**
     * Centre marker of the fence. It has no title, so onMarkerClick ignores it; drawCircle moves
     * it to each new centre, while drawLineOrArea reuses it where it is.
     */
    private MarkerOptions localMark;
    public Pen pen;
    /**
     * Fence centre, starting at 0,0 until a pen, a location fix, a touch or the first point redraw
     * sets it.
     */
    public LatLng position = new LatLng(0, 0);
    /**
     * Vertex list for the line or polygon. When a pen is edited this is the pen's own list, and
     * drawLineOrArea clears and refills it from points on every redraw.
     */
    public List<LatLng> positions = new ArrayList<>();
    public boolean isCircle = true;
    private OverlayOptions circle = null;
    /**
     * Circle radius handed to CircleOptions; it comes from the pen or the popup's field, and is 0
     * while that field is empty.
     */
    public int radius = 1000;

    private View popupView;
    public PopupWindow pw;
    private PopupAddPen popupAddPen;

    /**
     * Vertex markers in tap order. Each title is a running number (pointNo), so it stays unique
     * after a delete, and clicks and drags find their entry by that title.
     */
    private List<MarkerOptions> points = new ArrayList<>();
    /**
     * Next vertex title. It is only ever incremented, so a title is never reused.
     */
    private int pointNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("添加围栏");
        this.setRightBtnLabel("配置");
        mapView.getMap().setOnMapClickListener(this);
        mapView.getMap().setOnMapLoadedCallback(this);
        mapView.getMap().setOnMapTouchListener(this);
        mapView.getMap().setOnMarkerClickListener(this);
        mapView.getMap().setOnMarkerDragListener(this);
        mapView.showZoomControls(false);

        // When editing, the pen sets the mode, vertices, centre and radius; an AreaType of
        // "circle" selects circle mode, and any other value selects point mode.
        if (this.getIntent() != null) {
            pen = this.getIntent().getParcelableExtra("data");
            if (pen != null) {
                this.setTitle("编辑围栏");
                isCircle = pen.AreaType.equals("circle");
                positions = pen.latLngs;
                position = pen.latLng;
                radius = pen.round;
            }
        }
        generatePw();
    }

    //生成弹出窗口
    private void generatePw() {
        //generate popup window
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        //准备好Layout
        popupView = layoutInflater.inflate(R.layout.popup_add_pen, null);
        // Full-screen and focusable, so the popup can take keyboard input for the radius field.
        pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setOutsideTouchable(true); //dismiss when touched outside
        ColorDrawable cd = new ColorDrawable(0xB0000000); //background color
        pw.setBackgroundDrawable(cd); //set background
        pw.setAnimationStyle(R.style.mypopwindow_anim_style);
        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); //改变界面大小不会遮住输入框
        popupAddPen = new PopupAddPen(this);
        // Binds the popup's annotated views from popupView, so roundEdit exists before the watcher
        // is added below.
        x.view().inject(popupAddPen, popupView);
        popupAddPen.roundEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit redraws the circle with the typed radius: typing "250" sets radius to
                // 250, and clearing the field sets it to 0.
                if (position != null) {
                    if (!"".equals(s.toString())) {
                        try {
                            radius = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {
                            // Too many digits for an int: the last one is taken off again, which
                            // calls this once more with the shorter text.
                            s.delete(s.length() - 1, s.length());
                            return;
                        }
                    } else
                        radius = 0;
                    drawCircle();
                }
            }
        });
        popupAddPen.initEvent();
    }

    @Event(R.id.tv_switch)
    private void showPenPopup(View view) {
        // Shows the popup at the bottom of the window's root view.
        pw.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // In point mode each tap appends a draggable vertex marker and redraws; in circle mode
        // taps do nothing, since onTouch moves the centre instead.
        if (!isCircle) {
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_focuse_mark)).draggable(true);
            markerOptions.title(pointNo++ + "");
            points.add(markerOptions);
            drawLineOrArea();
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // A fix moves the centre and the map to it and adds the centre marker. The listener is
        // then removed and the service stopped, so each start yields a single fix.
        position = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        localMark = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_mark));
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(position));
        mapView.getMap().addOverlay(localMark);

        ((CApplication) getApplication()).locationService.unregisterListener(this);
        ((CApplication) getApplication()).locationService.stop();
    }

    /**
     * Requests a new one-shot fix; onReceiveLocation stops the service again.
     */
    @Event(R.id.mark)
    private void rePosition(View view) {
        ((CApplication) getApplication()).locationService.registerListener(this);
        ((CApplication) getApplication()).locationService.start();
    }

    //画圆
    private void drawCircle() {
        // Clearing drops every overlay, so the circle and the centre marker are added again on
        // each call.
        mapView.getMap().clear();
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(position));

        circle = new CircleOptions().fillColor(0x550000ff).center(position)
                .stroke(new Stroke(3, Color.BLUE)).radius(radius);
        mapView.getMap().addOverlay(circle);
        // The first call creates the centre marker; later calls move the same options object to
        // the new centre.
        if (localMark == null) {
            localMark = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_mark));
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(position));
        } else {
            localMark.position(position);
        }
        mapView.getMap().addOverlay(localMark);
    }

    //画圆、线或多边形
    private void drawLineOrArea() {
        if (isCircle) {
            drawCircle();
        } else {
            mapView.getMap().clear();
            // Rebuilt from points in tap order, so the line or polygon follows the order in which
            // the points were added.
            positions.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MarkerOptions m : points) {
                positions.add(m.getPosition());
                mapView.getMap().addOverlay(m);
                builder.include(m.getPosition());
            }
            // One point shows only its marker, two points a line, three or more a filled polygon;
            // for example, taps A and B draw the line A–B, and a third tap C turns it into the
            // polygon A, B, C.
            if (positions.size() == 2) {
                PolylineOptions mOverlayOptions = new PolylineOptions().color(Color.BLUE).points(positions);
                mapView.getMap().addOverlay(mOverlayOptions);
            } else if (positions.size() > 2) {
                PolygonOptions mOverlayOptions = new PolygonOptions().points(positions).fillColor(0x550000ff).stroke(new Stroke(3, Color.BLUE));
                mapView.getMap().addOverlay(mOverlayOptions);
            }

            // Only the first point redraw with no centre marker sets position to the centre of the
            // points' bounds and zooms to fit them; later redraws leave both as they are.
            if (localMark == null) {
                position = builder.build().getCenter();
                localMark = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_mark));
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            }
            mapView.getMap().addOverlay(localMark);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only vertex markers carry a title, so a click on the centre marker opens no dialog.
        if (marker.getTitle() != null) {
            new AlertDialog.Builder(AddPenMapActivity.this)
                    .setTitle("删除提示")
                    .setMessage("请确定删除该点吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Titles are unique, so the first match is the clicked vertex.
                            // Breaking right after the remove stops the loop from going on over
                            // the changed list.
                            for (MarkerOptions markerOptions : points) {
                                if (markerOptions.getTitle().equals(marker.getTitle())) {
                                    points.remove(markerOptions);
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
    public void onMarkerDrag(Marker marker) {
        // Finds the vertex by title and writes the dragged position into it. Redrawing on every
        // drag step keeps the line or polygon under the finger.
        for (MarkerOptions markerOptions : points) {
            if (markerOptions.getTitle().equals(marker.getTitle())) {
                markerOptions.position(marker.getPosition());
                points.set(points.indexOf(markerOptions), markerOptions);
                break;
            }
        }
        //重绘线或面，同步位置信息
        drawLineOrArea();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onTouch(MotionEvent m) {
        // In circle mode, lifting the finger after a pan puts the circle at the centre of the
        // visible map.
        if (m.getAction() == MotionEvent.ACTION_UP && isCircle) {
            position = mapView.getMap().getMapStatus().bound.getCenter();
            drawCircle();
        }
    }

    @Override
    public void onMapLoaded() {
        // When editing, vertex markers are rebuilt from the pen's points and numbered from 0;
        // without a pen, a location fix is requested to place the first centre.
        if (pen != null) {
            for (LatLng latLng : pen.latLngs) {
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_focuse_mark)).draggable(true);
                markerOptions.title(pointNo++ + "");
                points.add(markerOptions);
            }
            // The markers must be built from pen.latLngs before this call, because positions may
            // be that same list and is cleared here.
            drawLineOrArea();
        } else {
            ((CApplication) getApplication()).locationService.registerListener(this);
            ((CApplication) getApplication()).locationService.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fix still awaited is no longer wanted.
        ((CApplication) getApplication()).locationService.unregisterListener(this);
        ((CApplication) getApplication()).locationService.stop();
    }
}
