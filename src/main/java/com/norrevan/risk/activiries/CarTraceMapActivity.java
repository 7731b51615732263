/*
 * Tracks one car on a Baidu map and can draw a driving route from the user to it. The Car comes
 * from the intent, and the first focus places its marker and starts a fetch that replaces it with
 * server data. onResume starts the location service, and onReceiveLocation keeps one fix in
 * myPosition and then stops it. While isTracking is true, playRoute runs a one-second tick that
 * fetches the car's track on a countdown. When the car has moved, the tick moves the marker and
 * starts a driving search, which onGetDrivingRouteResult draws. Buttons toggle tracking (through
 * the server for most cars), recentre, open navigation, zoom and switch to full screen.
 */
package com.norrevan.risk.activiries;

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
import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.bases.CApplication;
import com.norrevan.risk.components.DrivingRouteOverlay;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.GPS;
import com.norrevan.risk.models.Goods;
import com.norrevan.risk.models.Model;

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
    @ViewInject(R.id.mapview)
    private MapView mapView;
    @ViewInject(R.id.car_sn)
    private TextView carSn;
    @ViewInject(R.id.car_model)
    private TextView carModel;
    @ViewInject(R.id.addr)
    private TextView addr;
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
    @ViewInject(R.id.going)
    private TextView going;
    @ViewInject(R.id.start_trace)
    private Button traceBtn;
    @ViewInject(R.id.right_menu)
    private LinearLayout rightMenu;
    @ViewInject(R.id.full_btn)
    private ImageView fullBtn;
    @ViewInject(R.id.info)
    private LinearLayout info;
    /**
     * Starts as the intent's Car and is replaced by the fetched one in getData; the other methods
     * read whichever is current.
     */
    private Car car;
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    RelativeLayout.LayoutParams lp = null;
    /**
     * Guards the one-time setup in onWindowFocusChanged.
     */
    private boolean isStart = true;
    /**
     * Set after the first getData response, even if parsing failed; until then the trace button
     * only shows a toast.
     */
    private boolean isInitData = false;
    /**
     * Countdown in seconds between track requests; it keeps its value across stop and start, so a
     * restart continues the countdown.
     */
    private int timer = 30;
    private boolean isLocation = true; //true 当前定位
    /**
     * Read by each playRoute tick; setting it false ends the tick chain at the next tick.
     */
    private boolean isTracking = false;
    /**
     * Null until the first location fix; route searches and navigation need it.
     */
    private LatLng myPosition;
    private Marker carMark; //汽车标点
    private DrivingRouteOverlay routeOverlay; // the route drawn last, replaced by the next one

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        car = getIntent().getParcelableExtra("data");
        setTitle("车辆追踪");
        mapView.showZoomControls(false);
    }

    /**
     * Status is used as an index into statusStr, so it must lie within that array's range.
     */
    private void initData() {
        carSn.setText(car.CarNumber);
        carModel.setText(car.CarBrandName);
        addr.setText(car.Address);
        borrower.setText(car.PledgerName);
        deviceSn.setText(car.DeviceID);
        deviceModel.setText(car.Model);
        battery.setText(car.BL+"%");
        status.setText(car.statusStr[car.Status]);
        datetime.setText(car.PositionTime);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart) {
            isStart = false;
            // The fetch is asynchronous, so the marker below uses the intent's coordinates, not
            // the fetched ones.
            getData(true);
            if ( mapView!= null) {
                LatLng ll = new LatLng(car.BLat, car.BLng);
                if (carMark == null) {
                    // Online cars get the car_online1 icon, the others car_static1.
                    MarkerOptions option = new MarkerOptions().position(ll).
                            icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));
                    carMark = (Marker) mapView.getMap().addOverlay(option);
                } else {
                    carMark.setPosition(ll);
                }
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(ll),18);
            }
        }
    }

    private void getData(boolean loading) {
        new Customer(loading).GetDevicePositionByDeviceID(car.DeviceID, new Model.Result() {
            @Override
            public void result(JSONObject json) {
                try {
                    JSONArray arr = json.getJSONArray("DataList");
                    int len = arr.length();
                    // Each entry overwrites car, so only the last DataList entry is kept; an empty
                    // list keeps the previous car, which initData then shows again.
                    for (int i = 0; i < len; i++) {
                        car = new Car(arr.getJSONObject(i));
                    }
                    initData();

                    // A fetched car with IsTrack set starts the tick at once, without the button
                    // being pressed.
                    if (car.IsTrack) {
                        going.setVisibility(View.VISIBLE);
                        playRoute();
                        traceBtn.setText("停止追踪");
                        isTracking = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so the trace button is unlocked after any response.
                isInitData = true;
            }
        });
    }


    /**
     * One route search, made on the first move and reused for each later one.
     */
    private RoutePlanSearch rps;

    //播放线路
    private void playRoute() {
        // Each call schedules one tick a second later, and that tick schedules the next. The chain
        // ends at the first tick after isTracking turns false or the screen is destroyed.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The chain also ends once the activity is destroyed, so no tick touches views
                // after that.
                if (isTracking && !isDestroyed()) {
                    // Worked example: a tick with timer 30 sends a request and counts down to 29.
                    // Ticks then count down to 0, the next tick resets to 30, and the one after
                    // requests again. Requests are therefore 31 ticks, about 31 seconds, apart.
                    if (timer == 30) {
                        // Needs both the user's fix and the car marker; without them this toast
                        // repeats once per countdown cycle.
                        if (myPosition != null && carMark != null) {
                            new GPS(false).GetTrackByDeviceID(car.DeviceID, new Model.Result() {
                                @Override
                                public void result(JSONObject json) {
                                    try {
                                        LatLng ll = new LatLng(json.getDouble("BLat"), json.getDouble("BLng"));
                                        // An unchanged position skips the route search, so the
                                        // route is only recomputed when the car moves.
                                        if (!ll.equals(carMark.getPosition())) {
                                            carMark.setPosition(ll);
                                            // 初始化RoutePlanSearch对象
                                            if (rps == null) {
                                                // Created on first use, and this activity is its
                                                // result listener, so results arrive in
                                                // onGetDrivingRouteResult.
                                                rps = RoutePlanSearch.newInstance();
                                                rps.setOnGetRoutePlanResultListener(CarTraceMapActivity.this);
                                            }
                                            DrivingRoutePlanOption option = new DrivingRoutePlanOption();
                                            // The route runs from the user's last fix to the car's
                                            // new marker position.
                                            option.from(PlanNode.withLocation(myPosition));
                                            option.to(PlanNode.withLocation(carMark.getPosition()));
                                            rps.drivingSearch(option);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (myPosition == null || carMark == null ) {
                            Toast.makeText(CarTraceMapActivity.this,"未定位到您的位置！",Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (timer > 0) {
                        timer--;
                    } else {
                        timer = 30;
                    }
                    // The "00" pattern pads to two digits, e.g. 5 shows as "05".
                    going.setText("距离下一次追踪还有" + (new DecimalFormat("00").format(timer)) + "秒");
                    // Reposts itself so that the next tick runs one second later.
                    playRoute();
                }
            }
        }, 1000);
    }

    /**
     * 百度定位回调接口
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Only one fix is kept: the listener is removed and the service stopped right after. A new
        // fix needs the reset button or a return through onResume.
        myPosition = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        ((CApplication) getApplication()).locationService.unregisterListener(this);
        ((CApplication) getApplication()).locationService.stop();

        // Keeps the current zoom level and only moves the centre.
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(myPosition, mapView.getMap().getMapStatus().zoom));
    }

    /**
     * Stops location updates while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((CApplication) getApplication()).locationService.unregisterListener(this);
        ((CApplication) getApplication()).locationService.stop();
    }

    /**
     * Registers on every resume, so each return to this screen asks for one new fix.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((CApplication) getApplication()).locationService.registerListener(this);
        ((CApplication) getApplication()).locationService.start();
    }


    @Event({R.id.reset_btn,R.id.nav_trace,R.id.zoom,R.id.zoom_})
    private void rePosition(View view) {
    	 switch (view.getId()) {
	 	 	case R.id.reset_btn:
		 		 // Alternates between two actions: when isLocation is true it asks for a new user
		 		 // fix, otherwise it goes back to the car.
		 		 if (isLocation) {
		 	            ((CApplication) getApplication()).locationService.registerListener(this);
		 	            ((CApplication) getApplication()).locationService.start();
		 	            ((ImageView)view).setImageResource(R.drawable.icon_trace_last);
		 	        } else {
		 	        	((ImageView)view).setImageResource(R.drawable.icon_trace_start);
		 	            // Uses the coordinates of the last fetched car, so the marker is moved
		 	            // back there even if tracking had moved it since.
		 	            LatLng ll = new LatLng(car.BLat, car.BLng);
		 	            if (carMark != null) {
		 	                carMark.setPosition(ll);
		 	            }
		 	            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, mapView.getMap().getMapStatus().zoom));
		 	        }
		 	        // Flipped after either branch, so the next tap does the other action.
		 	        isLocation = !isLocation;
		     break;
	 	 	case R.id.nav_trace:
	 	 		// Navigation runs from the user's fix to the car's fetched coordinates, with the
	 	 		// car's address as the destination name.
	 	 		if (myPosition != null) {
		 	 		try {
		 	 			NaviParaOption para = new NaviParaOption()
		 	                    .startPoint(myPosition).endPoint(new LatLng(car.BLat,car.BLng))
		 	                    .startName("从这里开始").endName("到这里："+car.Address);
		 	            // If the installed map app can't navigate, the exception is caught and the
		 	            // tap has no visible effect.
		 	            BaiduMapNavigation.openBaiduMapNavi(para, this);
		 	 		} catch (BaiduMapAppNotSupportNaviException e) {
		 	 		}
	 	 		} else {
	 	 			Toast.makeText(this, "暂未定位到您的位置，请重新定位！", Toast.LENGTH_LONG).show();
	 	 		}
	 	 	break;
	 	 	case R.id.zoom:
	 	 		// Steps the zoom by one level, without animation.
	 	 		mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomIn());
	 	 	break;
	 	 	case R.id.zoom_:
	 	 		mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomOut());
	 	 	break;
	 	 }
	}



    @Event(R.id.mini_btn)
    private void rightClick(View view) {
        // Toggles the right-hand menu.
        if (rightMenu.isShown()) {
            rightMenu.setVisibility(View.GONE);
        } else {
            rightMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 地图全屏
     */
    @Event(R.id.full_btn)
    private void fullScreens(View view) {
        // A visible info panel means normal mode, so the tap enters full screen; otherwise it
        // restores the saved layout.
        if (info.isShown()) {
            // lp is captured only before the first full-screen switch, so restoring always returns
            // the first layout params.
            if (lp == null) {
                lp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
            }
            mapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            info.setVisibility(View.GONE);
            traceBtn.setVisibility(View.GONE);
        } else {
            // Restores the layout params captured on the first switch to full screen.
            mapView.setLayoutParams(lp);
            info.setVisibility(View.VISIBLE);
            traceBtn.setVisibility(View.VISIBLE);
        }
        // The right menu is hidden in both modes.
        rightMenu.setVisibility(View.GONE);
    }

    /**
     * 开始/停止追踪
     */
    @Event(R.id.start_trace)
    private void playClicks(View v) {
        // Blocks tracking until the car's server state has been fetched.
        if (!isInitData) {
            Toast.makeText(this,"数据未初始化完成不能开始追踪！",Toast.LENGTH_LONG).show();
        } else {
            if (!isTracking) {
                // HighFrequency cars first get a battery-use warning; only the "是" button starts
                // tracking, and it makes no server call.
                if (car.HighFrequency) {
                    new AlertDialog.Builder(this).setNegativeButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            going.setVisibility(View.VISIBLE);
                            playRoute();
                            traceBtn.setText("停止追踪");
                            isTracking = true;
                        }
                    }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setMessage("独立电源设备开启追踪后电量消耗较快，是否继续追踪？").create().show();
                } else if (car.isTrack) {
                    going.setVisibility(View.VISIBLE);
                    playRoute();
                    traceBtn.setText("停止追踪");
                    isTracking = true;
                } else {
                    // Other cars ask the server to open tracking; the UI switches and the tick
                    // starts only when the callback runs, whatever it contains.
                    new Goods().DeviceOpenTrack(car.DeviceID, new Model.Result() {
                        @Override
                        public void result(JSONObject json) {
                            going.setVisibility(View.VISIBLE);
                            playRoute();
                            traceBtn.setText("停止追踪");
                            isTracking = true;
                        }
                    });
                }
            } else {
                // HighFrequency cars stop locally, matching the local start.
                if (car.HighFrequency) {
                    going.setVisibility(View.GONE);
                    traceBtn.setText("开始追踪");
                    isTracking = false;
                } else {
                    // Other cars ask the server to close tracking, and the UI flips back only in
                    // the callback.
                    new Goods().DeviceCloseTrack(car.DeviceID, new Model.Result() {
                        @Override
                        public void result(JSONObject json) {
                            going.setVisibility(View.GONE);
                            traceBtn.setText("开始追踪");
                            isTracking = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * 右侧菜单点击
     */
    @Event({R.id.view_route,R.id.traceroute,R.id.stop_count})
    private void rightMenuClick(View view) {
        if (rmenu != null) {
            rmenu.setVisibility(View.GONE);
        }

        Bundle bundle = new Bundle();
        // The route and stop items pass the current car on; the trace item only shows a toast,
        // since this is the trace screen.
        switch (view.getId()) {
            case R.id.view_route:
                bundle.putParcelable("data",car);
                gotoActivity(CarRoutesMapActivity.class,bundle);
            break;
            case R.id.traceroute:
                Toast.makeText(CarTraceMapActivity.this,"你已经在当前页面！",Toast.LENGTH_LONG).show();
            break;
            case R.id.stop_count:
                bundle.putParcelable("data",car);
                gotoActivity(CarStopActivity.class,bundle);
            break;
        }
    }

    /**
     * Only driving searches are issued here, so walking and transit results are ignored.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    /**
     * Driving results arrive through rps, which each tracking move triggers.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        // Only the first route line is drawn, in place of the last one; a failed search leaves the
        // map unchanged.
        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (routeOverlay != null) routeOverlay.removeFromMap();
            routeOverlay = new DrivingRouteOverlay(mapView.getMap());
            routeOverlay.setData(drivingRouteResult.getRouteLines().get(0));
            routeOverlay.addToMap();
            routeOverlay.zoomToSpan();
        }
    }
}
