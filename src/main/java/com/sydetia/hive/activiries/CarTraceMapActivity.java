/*
 * Tracks one vehicle on a Baidu map. The Car parcel from the intent is refreshed from the server
 * on the first window focus, which fills the info panel and, if the server says tracking is
 * already on, starts the one-second playRoute loop. Every 31 ticks the loop polls the device's
 * track, moves the car marker and requests a driving route from the user to the car, which
 * onGetDrivingRouteResult draws. The user's position comes from the application's shared
 * locationService, registered in onResume or by the locate button and released after the first fix
 * or in onPause. Buttons start and stop tracking, switch a full-screen map, zoom, open external
 * navigation and open related screens.
 */
package com.sydetia.hive.activiries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.bases.CApplication;
import com.sydetia.hive.components.DrivingRouteOverlay;
import com.sydetia.hive.models.Car;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.GPS;
import com.sydetia.hive.models.Goods;
import com.sydetia.hive.models.Model;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cars_local)
public class CarTraceMapActivity extends BaseActivity implements BDLocationListener, OnGetRoutePlanResultListener {

    private Car car;

    @ViewInject(R.id.mapview)
    private MapView mapView;

    @ViewInject(R.id.info)
    private LinearLayout info;

    @ViewInject(R.id.right_menu)
    private LinearLayout rightMenu;

    @ViewInject(R.id.car_sn)
    private TextView carSn;

    @ViewInject(R.id.car_model)
    private TextView carModel;

    @ViewInject(R.id.addr)
    private TextView addr;

    @ViewInject(R.id.going)
    private TextView going;

    @ViewInject(R.id.borrower)
    private TextView borrower;

    @ViewInject(R.id.device_sn)
    private TextView deviceSn;

    @ViewInject(R.id.device_model)
    private TextView deviceModel;

    @ViewInject(R.id.bttery)
    private TextView battery;

    @ViewInject(R.id.status)
    private TextView status;

    @ViewInject(R.id.datetime)
    private TextView datetime;

    @ViewInject(R.id.full_btn)
    private ImageView fullBtn;

    private List<Map<String, Object>> data = new ArrayList<>();

    /**
     * Original map layout params, saved on the first full-screen switch so the second press can
     * restore them.
     */
    RelativeLayout.LayoutParams lp = null;

    /**
     * Guards onWindowFocusChanged so the fetch and marker setup run only on the first focus gain.
     */
    private boolean isStart = true;

    /**
     * Set when the first position fetch returns, even if its JSON failed to parse; until then the
     * start button only shows a toast.
     */
    private boolean isInitData = false;

    /**
     * Countdown shared by every playRoute chain; a poll fires on the tick where it equals 30.
     */
    private int timer = 30;

    /**
     * Flips on each press of the locate button, alternating between asking for a new fix and
     * returning to the car's stored position.
     */
    private boolean isLocation = true;

    /**
     * True while tracking is on; each playRoute tick checks it, and the chain stops once it is
     * false.
     */
    private boolean isTracking = false;

    /**
     * User's own position from the last fix; null until onReceiveLocation runs, which holds back
     * polling and navigation.
     */
    private LatLng myPosition;

    /**
     * The one car marker, created on the first focus gain and then moved in place, never added
     * again.
     */
    private Marker carMark;

    private DrivingRouteOverlay routeOverlay; // the route drawn last, replaced by the next one

    /**
     * One route search, made on the first move and reused for each later one.
     */
    private RoutePlanSearch rps;

    @ViewInject(R.id.start_trace)
    private Button traceBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // car must be in the extras: initData, the first marker and every server call read its
        // fields.
        car = getIntent().getParcelableExtra("data");
        setTitle("车辆追踪");
        mapView.showZoomControls(false);
    }

    /**
     * Copies the current car's fields into the info panel. Status is used as an index into
     * statusStr, so it must fall inside that array.
     */
    private void initData() {
        carSn.setText(car.CarNumber);
        carModel.setText(car.CarBrandName);
        addr.setText(car.Address);
        borrower.setText(car.PledgerName);
        deviceSn.setText(car.DeviceID);
        deviceModel.setText(car.Model);
        // Battery level is shown as a percentage, so a BL of 85 appears as "85%".
        battery.setText(car.BL + "%");
        status.setText(car.statusStr[car.Status]);
        datetime.setText(car.PositionTime);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once. The fetch is started, and the marker is placed from car's BLat and BLng as
        // car holds them at this point; getData's result later updates the panel but never moves
        // the marker, only polling and the locate button do.
        if (hasFocus && isStart) {
            isStart = false;
            getData(true);

            if (mapView != null) {
                LatLng ll = new LatLng(car.BLat, car.BLng);

                if (carMark == null) {
                    MarkerOptions option = new MarkerOptions()
                            .position(ll)
                            .icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));
                    carMark = (Marker) mapView.getMap().addOverlay(option);
                } else carMark.setPosition(ll);

                // newLatLng only moves the map's centre and leaves the current zoom level as it
                // is.
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(ll), 18);
            }
        }
    }

    /**
     * Fetches the device's latest position, passing the loading flag to Customer. Each DataList
     * entry replaces car, so with several entries the last one wins and with none car stays as it
     * was.
     */
    private void getData(final boolean loading) {
        new Customer(loading).GetDevicePositionByDeviceID(car.DeviceID, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("DataList");
                    for (int i = 0, len = arr.length(); i < len; i++) {
                        car = new Car(arr.getJSONObject(i));
                    }
                    initData();

                    // A device already tracking on the server resumes the UI loop without asking
                    // the user.
                    if (car.IsTrack) {
                        going.setVisibility(View.VISIBLE);
                        playRoute();
                        traceBtn.setText("停止追踪");
                        isTracking = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set outside the try, so a parse failure still unlocks the start button.
                isInitData = true;
            }
        });
    }

    /**
     * Self-rescheduling one-second tick that stops at the first tick where isTracking is false or the
     * screen is destroyed. Each call starts its own chain, so calling it while a chain runs makes
     * the countdown move faster.
     */
    private void playRoute() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTracking && !isDestroyed()) {
                    if (timer == 30) { //30秒定位一次
                        // A poll needs both the user's fix as the route start and the marker as
                        // the route end; without them a toast is shown on each poll tick.
                        if (myPosition != null && carMark != null) {
                            //定位车辆位置
                            new GPS(false).GetTrackByDeviceID(car.DeviceID, new Model.Result() {
                                @Override
                                public void result(JSONObject rs) {
                                    try {
                                        // The track response has BLat and BLng at the top level,
                                        // not inside a DataList as in getData.
                                        LatLng ll = new LatLng(rs.getDouble("BLat"), rs.getDouble("BLng"));
                                        // An unchanged position means the car has not moved, so
                                        // the marker stays put and no new route search is made.
                                        if (!ll.equals(carMark.getPosition())) {
                                            carMark.setPosition(ll);
                                            // The result is delivered to onGetDrivingRouteResult
                                            // through the listener set when the search is made.
                                            if (rps == null) {
                                                rps = RoutePlanSearch.newInstance();
                                                rps.setOnGetRoutePlanResultListener(CarTraceMapActivity.this);
                                            }
                                            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
                                            option.from(PlanNode.withLocation(myPosition));
                                            option.to(PlanNode.withLocation(carMark.getPosition()));
                                            rps.drivingSearch(option);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (myPosition == null || carMark == null) {
                            Toast.makeText(CarTraceMapActivity.this, "未定位到您的位置！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Traced: 30 triggers a poll and drops to 29, then it counts down to 0, then 0
                    // resets to 30 for the next poll, so polls come 31 ticks apart. The label pads
                    // to two digits, showing 5 as "05".
                    if (timer > 0) timer--;
                    else timer = 30;
                    going.setText("距离下一次追踪还有" + new DecimalFormat("00").format(timer) + "秒");

                    playRoute();
                }
            }
        }, 1000);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Only one fix is taken: the listener is removed and the service stopped right after, so a
        // new fix needs the locate button or another onResume.
        myPosition = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

        ((CApplication) getApplication()).locationService.unregisterListener(this);        //取消注册监听函数
        ((CApplication) getApplication()).locationService.stop();

        // Centres on the user while keeping the current zoom.
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(myPosition, mapView.getMap().getMapStatus().zoom));
    }

    @Override
    public void onPause() {
        // Stopping here keeps the shared service from delivering fixes to this screen while it is
        // hidden.
        super.onPause();
        // 取消注册监听函数
        ((CApplication) getApplication()).locationService.unregisterListener(this);
        ((CApplication) getApplication()).locationService.stop();
    }

    @Override
    public void onResume() {
        // Each return to the screen asks for a fresh fix, which onReceiveLocation handles and then
        // releases.
        super.onResume();
        // 注册监听函数
        ((CApplication) getApplication()).locationService.registerListener(this);
        ((CApplication) getApplication()).locationService.start();
    }

    @Event({R.id.reset_btn, R.id.zoom, R.id.zoom_, R.id.nav_trace})
    private void rePosition(View view) {
        switch (view.getId()) {
            case R.id.reset_btn: //定位
                // When isLocation is true, a fix of the user is requested and the icon changes.
                // When it is false, the marker is set back to car's stored BLat and BLng, undoing
                // any move made by polling, and the map returns there at the current zoom.
                if (isLocation) {
                    ((CApplication) getApplication()).locationService.registerListener(this);
                    ((CApplication) getApplication()).locationService.start();
                    ((ImageView) view).setImageResource(R.drawable.icon_trace_last);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.icon_trace_start);
                    LatLng ll = new LatLng(car.BLat, car.BLng);
                    if (carMark != null) carMark.setPosition(ll);
                    mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, mapView.getMap().getMapStatus().zoom));
                }
                isLocation = !isLocation;
                break;
            case R.id.zoom: //放大
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
            case R.id.zoom_: //缩小
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.nav_trace:
                // Navigation needs a start point, so it is refused until a fix has arrived.
                if (myPosition != null) {
                    try {
                        NaviParaOption para = new NaviParaOption();
                        para.startPoint(myPosition);
                        // The marker holds the position polling last moved the car to.
                        para.endPoint(carMark != null ? carMark.getPosition() : new LatLng(car.BLat, car.BLng));
                        para.startName("从这里开始");
                        para.endName("到这里：" + car.Address);
                        // Hands off to the external Baidu Maps app; the caught exception means
                        // that app could not start navigation.
                        BaiduMapNavigation.openBaiduMapNavi(para, this);
                    } catch (BaiduMapAppNotSupportNaviException e) {
                        Toast.makeText(this, "无法启动百度地图导航！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "暂未定位到您的位置，请重新定位！", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Event(R.id.right_menu_btn)
    private void rightClick(View view) {
        // Toggles the menu according to whether it is shown right now.
        if (rightMenu.isShown()) rightMenu.setVisibility(View.GONE);
        else rightMenu.setVisibility(View.VISIBLE);
    }

    @Event(R.id.full_btn)
    private void fullScreens(View view) {
        // info's visibility works as the mode flag: while it is shown the layout is normal, so
        // this press goes full screen and hides the panel and trace button.
        if (info.isShown()) {
            // Saved only once, before the first replacement, so it keeps the original params and
            // not the MATCH_PARENT ones set below.
            if (lp == null) {
                lp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
            }
            mapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            info.setVisibility(View.GONE);
            traceBtn.setVisibility(View.GONE);
        } else {
            mapView.setLayoutParams(lp);
            info.setVisibility(View.VISIBLE);
            traceBtn.setVisibility(View.VISIBLE);
        }
        // The right menu is closed in both directions.
        rightMenu.setVisibility(View.GONE);
    }

    @Event(R.id.start_trace)
    private void playClicks(View v) {
        if (!isInitData) Toast.makeText(this, "数据未初始化完成不能开始追踪！", Toast.LENGTH_LONG).show();
        else if (!isTracking) { //开启追踪
            // For HighFrequency devices the user is only asked to confirm; no server call opens
            // tracking for them.
            if (car.HighFrequency) {//硬件边走边传开启
                new AlertDialog.Builder(this)
                        .setNegativeButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                going.setVisibility(View.VISIBLE);
                                playRoute();
                                traceBtn.setText("停止追踪");
                                isTracking = true;
                            }
                        })
                        .setNeutralButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setMessage("独立电源设备开启追踪后电量消耗较快，是否继续追踪？")
                        .create()
                        .show();
            } else {
                // If tracking is already on, the loop starts at once. Otherwise DeviceOpenTrack is
                // requested and the loop starts in its callback, whatever the response holds.
                if (car.isTrack) {
                    going.setVisibility(View.VISIBLE);
                    playRoute();
                    traceBtn.setText("停止追踪");
                    isTracking = true;
                } else {
                    new Goods().DeviceOpenTrack(car.DeviceID, new Model.Result() {
                        @Override
                        public void result(JSONObject rs) {
                            going.setVisibility(View.VISIBLE);
                            playRoute();
                            traceBtn.setText("停止追踪");
                            isTracking = true;
                        }
                    });
                }
            }
        } else {
            // Stopping mirrors starting: only devices without HighFrequency ask the server to
            // close tracking. Clearing isTracking ends the tick chain at its next tick.
            if (!car.HighFrequency) {
                new Goods().DeviceCloseTrack(car.DeviceID, new Model.Result() {
                    @Override
                    public void result(JSONObject rs) {
                        going.setVisibility(View.GONE);
                        traceBtn.setText("开始追踪");
                        isTracking = false;
                    }
                });
            } else {
                going.setVisibility(View.GONE);
                traceBtn.setText("开始追踪");
                isTracking = false;
            }
        }
    }

    //右侧弹出菜单处理
    @Event({R.id.view_route, R.id.traceroute, R.id.stop_count})
    private void rightMenuClick(View view) {
        if (rmenu != null) {
            rmenu.setVisibility(View.GONE);
        }
        // Both screens that open from here get the current car, including any data getData
        // refreshed.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.view_route: //车辆轨迹追踪
                bundle.putParcelable("data", car);
                gotoActivity(CarRoutesMapActivity.class, bundle);
                break;
            case R.id.traceroute:
                // The menu entry for this screen only shows a toast.
                Toast.makeText(this, "你已经在当前页面！", Toast.LENGTH_LONG).show();
                break;
            case R.id.stop_count: //车辆停留统计
                bundle.putParcelable("data", car);
                gotoActivity(CarStopActivity.class, bundle);
                break;
        }
    }

    /**
     * Only driving searches are made here, so walking and transit results are never used.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        //获取步行线路规划结果
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        // 获取公交换乘路径规划结果
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // 获取驾车线路规划结果
        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // The old overlay is removed first so each successful search shows a single route.
            if (routeOverlay != null) routeOverlay.removeFromMap();
            routeOverlay = new DrivingRouteOverlay(mapView.getMap());
            // Draws only the first returned route line, in place of the last one, and zooms the
            // map to fit it.
            routeOverlay.setData(drivingRouteResult.getRouteLines().get(0));
            routeOverlay.addToMap();
            routeOverlay.zoomToSpan();
        }
    }
}
