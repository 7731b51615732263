/*
 * Shows the user's vehicles as markers on a Baidu map, with one reusable info window for the
 * selected vehicle. onCreate sets up the optional info fields, builds the info window and
 * registers the map listeners. The first time the window gains focus, getData runs; it rebuilds
 * the car list, markers and bounds from the server response and starts a countdown that calls
 * getData again when it expires. Selection state lives in currentOpenCar, its ishowInfo flag and
 * currentIndex, and marker clicks, the previous and next buttons, map clicks and results from
 * other screens all update it. A sliding drawer toggles an overlay view, menu items open other
 * screens, and EventBus notifications reveal a new-message tag.
 */
package com.sydetia.hive.activiries;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.bases.CApplication;
import com.sydetia.hive.events.NotificationEvent;
import com.sydetia.hive.models.App;
import com.sydetia.hive.models.Car;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;
import com.norrevan.menus.view.BinarySlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback,
        BDLocationListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener,
        View.OnClickListener, BaiduMap.OnMapClickListener {
    /**
     * Every use is guarded by a null check, so a layout without this drawer still works.
     */
    @ViewInject(R.id.dl_main_drawer)
    private BinarySlidingMenu mDrawerLayout;
    @ViewInject(R.id.account_name)
    private TextView currentAccount;
    @ViewInject(R.id.login_fname)
    public TextView fname;

    /**
     * Also bound to openMenu, so tapping this overlay toggles the drawer like the menu button
     * does.
     */
    @ViewInject(R.id.front_layout)
    public  TextView frontLayout;
    /**
     * Shown when any NotificationEvent arrives; onResume sets it from the stored isNewMsg flag.
     */
    @ViewInject(R.id.new_msg_tag)
    public TextView msgNewTag;
    /**
     * Shows the countdown text written by timerRefresh, or the refreshing message when the
     * countdown expires.
     */
    @ViewInject(R.id.refresh_text)
    public TextView refreshText;
    @ViewInject(R.id.main_map)
    private MapView mapView;
    @ViewInject(R.id.main_content)
    private RelativeLayout main;
    /**
     * Built once by genInfoWindow and reused for every car; filterField overwrites its contents
     * each time it is shown.
     */
    private WinInfo info;
    /**
     * Positions here match the "index" stored in each marker's bundle and the value of
     * currentIndex; getData rebuilds it from scratch.
     */
    private List<Car> cars=new ArrayList<Car>();
    //开始的时候是否加载数据
    private boolean isStart = true;
    /**
     * Each entry holds a JSON field key, a display label and a selected flag. getData sets the
     * flags from the first car in the response, and filterField shows only the selected entries,
     * in list order.
     */
    private List<Map<String, Object>> field_values = new ArrayList<Map<String, Object>>();
    /**
     * Holds the views of the info window layout, filled by xUtils injection from the inflated
     * view.
     */
    private class WinInfo {
        public View view;
        @ViewInject(R.id.close_btn)
        public ImageView close;
        @ViewInject(R.id.carSn)
        public TextView carSn;
        @ViewInject(R.id.addr_str)
        public TextView addr;
        @ViewInject(R.id.data_fields)
        public GridLayout field_list;
        @ViewInject(R.id.car_status_flag)
        public TextView status;
        @ViewInject(R.id.trac)
        public TextView trac;
        @ViewInject(R.id.route)
        public TextView route;
        @ViewInject(R.id.detail_)
        public TextView detail;

        public WinInfo(View v) {
            x.view().inject(this, v);
            this.view = v;
        }
    }

    /**
     * -1 means no car has been stepped to yet: next moves it to 0, and previous moves it to -2,
     * which wraps to the last car.
     */
    private int currentIndex = -1;
    /**
     * The selected car. Its ishowInfo flag being true means the info window should be open for it;
     * each code path that changes the selection clears the previous car's flag first.
     */
    private Car currentOpenCar;
    /**
     * Seconds left before the automatic refresh. A refresh fires on the tick that takes the count
     * below zero, so from 30 it runs after 31 one-second ticks.
     */
    private int timer = 30;
    /**
     * Collects the position of every car added by the last getData. updateWinData fits the map to
     * these bounds when no info window is open.
     */
    private LatLngBounds.Builder builder = new LatLngBounds.Builder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onEventAsync receive NotificationEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mapView.showZoomControls(false);

        // The insertion order below sets the display order of the optional rows after the two
        // fixed rows. All entries start unselected until the first response arrives.
        Map<String, Object> m1 = new HashMap<String, Object>();
        m1.put("field", "StatusInfo");
        m1.put("label", "行驶状态：");
        m1.put("selected", false);
        field_values.add(m1);

        Map<String, Object> m11 = new HashMap<String, Object>();
        m11.put("field", "IsBindCar");
        m11.put("label", "是否绑车：");
        m11.put("selected", false);
        field_values.add(m11);

        Map<String, Object> m2 = new HashMap<String, Object>();
        m2.put("field", "DeviceType");
        m2.put("label", "设备类型：");
        m2.put("selected", false);
        field_values.add(m2);

        Map<String, Object> m3 = new HashMap<String, Object>();
        m3.put("field", "BS");
        m3.put("label", "插拔状态：");
        m3.put("selected", false);
        field_values.add(m3);

        Map<String, Object> m4 = new HashMap<String, Object>();
        m4.put("field", "BL");
        m4.put("label", "电量：");
        m4.put("selected", false);
        field_values.add(m4);

        Map<String, Object> m5 = new HashMap<String, Object>();
        m5.put("field", "YdayMileage");
        m5.put("label", "今日里程：");
        m5.put("selected", false);
        field_values.add(m5);

        Map<String, Object> m6 = new HashMap<String, Object>();
        m6.put("field", "IsTrack");
        m6.put("label", "追踪状态：");
        m6.put("selected", false);
        field_values.add(m6);

        Map<String, Object> m7 = new HashMap<String, Object>();
        m7.put("field", "Type");
        m7.put("label", "定位类型：");
        m7.put("selected", false);
        field_values.add(m7);


        // The info window must exist before the marker listener is attached, because onMarkerClick
        // does nothing while info is null.
        genInfoWindow();
        mapView.getMap().setOnMapLoadedCallback(this);
        mapView.getMap().setOnMapClickListener(this);
        mapView.getMap().setOnMarkerClickListener(this);
        mapView.getMap().setOnMapStatusChangeListener(this);

        // onResume repeats these two lines, so an account change made on another screen appears
        // when the user returns.
        currentAccount.setText(Customer.customer);
        fname.setText(Customer.customer);
        if (mDrawerLayout != null) {
            mDrawerLayout.setOnMenuOpenListener(new BinarySlidingMenu.OnMenuOpenListener() {
                @Override
                public void onMenuOpen(boolean isOpen, int percent) {
                    // The drawer's reported open state decides whether the overlay is visible and
                    // whether the content area gets the home background.
                    if(!mDrawerLayout.isLeftMenuOpen){
                        frontLayout.setVisibility(View.VISIBLE);
                        main.setBackgroundResource(0);
                    }
                    else {
                        frontLayout.setVisibility(View.GONE);
                        main.setBackgroundResource(R.drawable.bg_home_main);
                    }
                }
            });
        }
    }

    /**
     * A screen that returns resultCode 303 with a Car in the "data" extra makes onActivityResult
     * select that car on the map.
     */
    @Event(R.id.text_search_)
    private void gotoSearch(View v) {
        gotoActivity(SearchActivity.class, 303);
    }

    @Event({R.id.home_menu, R.id.front_layout})
    private void openMenu(View v) {
        if (mDrawerLayout != null) {
            // operateMenu toggles the drawer, so the overlay visibility is read from the state
            // after the toggle.
            mDrawerLayout.operateMenu();
            if(mDrawerLayout.isLeftMenuOpen) frontLayout.setVisibility(View.VISIBLE);
            else{
                frontLayout.setVisibility(View.GONE);
            }
        }
    }

    @Event(R.id.login_group)
    private void gologin(View v) {
        gotoActivity(LoginActivity.class);
    }

    @Event(R.id.user_msg)
    private void gomsg(View v){
        gotoActivity(MessagesActivity.class);
    }

    @Event({R.id.reset_btn, R.id.zoom_btn, R.id.zoom_btn_, R.id.list_btn, R.id.refresh_btn, R.id.satellite_btn,
            R.id.pro_btn, R.id.next_btn, R.id.menu_account_settings, R.id.account_info, R.id.menu_pen_settings,
            R.id.menu_system_settings, R.id.password_settings, R.id.menu_loan_manage, R.id.menu_warning})
    private void menuClick(View v) {
        switch (v.getId()) {
            // Starts a fresh one-shot location request; onReceiveLocation centres the map and
            // stops the service again.
            case R.id.reset_btn:
                ((CApplication)getApplication()).locationService.registerListener(this);
                ((CApplication)getApplication()).locationService.start();
                break;
            case R.id.zoom_btn:
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
            case R.id.zoom_btn_:
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.list_btn:
                gotoActivity(CarsActivity.class, 303);
                break;
            case R.id.refresh_btn:
                // Reloads the cars immediately while the current countdown keeps running.
                getData(false, false);
                break;
            case R.id.satellite_btn:
                // The icon always shows the mode that the next tap will switch to.
                if(mapView.getMap().getMapType()==BaiduMap.MAP_TYPE_NORMAL){
                    ((ImageView)v).setImageResource(R.drawable.icon_map_model);
                    mapView.getMap().setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                }
                else{
                    ((ImageView)v).setImageResource(R.drawable.satellite_btn);
                    mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.pro_btn:
                // Returns early with an empty list, so cars.get below is never called on an empty
                // list.
                if (cars.size()==0){
                    Toast.makeText(this,"没有任何车辆",Toast.LENGTH_LONG).show();
                    return;
                }
                // Steps backwards with wrap-around: with 5 cars, index 0 becomes -1 and then 4.
                currentIndex--;
                // A reload may have left fewer cars than the index counted.
                if(currentIndex<0 || currentIndex>=cars.size()) currentIndex=cars.size()-1;
                // Clears the old car's flag so that only the newly selected car is marked as
                // showing.
                if(currentOpenCar!=null)
                    currentOpenCar.ishowInfo=false;
                currentOpenCar = cars.get(currentIndex);
                currentOpenCar.ishowInfo=true;
                // Reuses the current zoom so stepping between cars only pans the map.
                float zoom = mapView.getMap().getMapStatus().zoom;
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(currentOpenCar.BLat, currentOpenCar.BLng), zoom));
                updateWinData();
                break;
            case R.id.next_btn:
                if (cars.size()==0){
                    Toast.makeText(this,"没有任何车辆",Toast.LENGTH_LONG).show();
                    return;
                }
                currentIndex++;

                // Wraps forward: with 5 cars, index 4 becomes 5 and then 0. An index left out of
                // range by a smaller reload also resets to 0.
                if(currentIndex>=cars.size()) currentIndex=0;
                if(currentOpenCar!=null)
                    currentOpenCar.ishowInfo=false;
                currentOpenCar = cars.get(currentIndex);
                currentOpenCar.ishowInfo=true;

                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(currentOpenCar.BLat, currentOpenCar.BLng), mapView.getMap().getMapStatus().zoom));
                updateWinData();
                break;
            case R.id.menu_account_settings:
                gotoActivity(AccountSettingsActivity.class);
                break;
            case R.id.account_info:
                // A result code of 808 makes onActivityResult reload every car without restarting
                // the countdown.
                gotoActivity(AllAccountsActivity.class, 808);
                break;
            case R.id.menu_loan_manage:
                gotoActivity(BorrowerListActivity.class);
                break;
            case R.id.menu_warning:
                gotoActivity(WarningListActivity.class);
                break;
            case R.id.menu_pen_settings:
                gotoActivity(PenActivity.class);
                break;
            case R.id.menu_system_settings:
                gotoActivity(SystemSettingsActivity.class);
                break;
            case R.id.password_settings:
                gotoActivity(ChangePasswdActivity.class);
                break;
        }
    }

    /**
     * Any NotificationEvent reveals the tag; it stays visible until onResume reads isNewMsg as
     * false.
     */
    @Subscribe
    public void onEventAsync(NotificationEvent notificationEvent){
        msgNewTag.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        currentAccount.setText(Customer.customer);
        fname.setText(Customer.customer);
        // The persisted isNewMsg flag decides the tag again each time the screen returns to the
        // foreground.
        msgNewTag.setVisibility(Model.getBool("isNewMsg")?View.VISIBLE:View.GONE);
        if (mDrawerLayout != null) {
            // An open drawer is closed on return; because operateMenu toggles, the overlay follows
            // the state after the toggle.
            if(mDrawerLayout.isLeftMenuOpen){
                mDrawerLayout.operateMenu();
                if(mDrawerLayout.isLeftMenuOpen) frontLayout.setVisibility(View.VISIBLE);
                else{
                    frontLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // getData anchors a popup to the decor view, so the first load waits for window focus
        // rather than running in onCreate. isStart keeps it to once, and passing istimer as true
        // starts the countdown chain.
        if (hasFocus && isStart) {
            isStart = false;
            getData(true, true);
        }
    }

    /**
     * Ticks once per second by re-posting itself until timer goes below zero. At that point it
     * resets timer to 30 and calls getData with istimer true, whose finish callback starts a new
     * chain.
     */
    private void timerRefresh(){
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The chain ends with the screen.
                if (isDestroyed()) return;
                timer--;
                if(timer<0){
                    timer=30;
                    refreshText.setText("正在刷新...");
                    getData(false, true);
                }
                else{
                    String timerText="";
                    // Pads to two digits: 7 becomes "07", while 12 stays "12".
                    if(timer>9) timerText+=timer;
                    else timerText+="0"+timer;
                    refreshText.setText(timerText+"秒后自动刷新");
                    timerRefresh();
                }

            }
        },1000);
    }

    private PopupWindow loading;
    private List<Marker> mlist=new ArrayList<Marker>();

    /**
     * Dims the screen behind a loading popup, requests positions with two (0, 0) corners as the
     * range, rebuilds cars and markers from the response, and then reopens the info window or fits
     * the map to all cars.
     */
    private void getData(boolean isLoader, final boolean istimer) {
        LatLng l = new LatLng(0, 0);

        LatLng l1 = new LatLng(0, 0);
        // A full-screen, focusable popup with a dark translucent background. The window alpha
        // stays at 0.5 until onDismiss restores it to 1.
        View lv = ((LayoutInflater) x.app().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_loading, null);
        loading = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        loading.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        loading.setBackgroundDrawable(dw);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        loading.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        loading.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // The countdown restarts when the request finishes and istimer is set, so only one chain
        // runs: the refresh button and the account switch pass false.
        new App(false, new Model.RequestFinish() {
            @Override
            public void finish() {
                if (istimer) timerRefresh();
            }
        }).GetDevicePositionByUserIDAndRange(l, l1, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    // Clears cars, markers, overlays and the bounds together so they stay in step
                    // before the list is rebuilt.
                    cars.clear();
                    mlist.clear();
                    mapView.getMap().clear();
                    builder = new LatLngBounds.Builder();
                    // Each marker carries its list index and its Car in a bundle; onMarkerClick
                    // reads the index, and onActivityResult matches the Car by DeviceID.
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        Car c = new Car(obj);
                        cars.add(c);
                        LatLng latlng = new LatLng(c.BLat, c.BLng);
                        builder.include(latlng);
                        // Online cars get the online icon, all others the static one.
                        OverlayOptions option = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(c.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));
                        Marker marker = (Marker) mapView.getMap().addOverlay(option);
                        marker.setIcon(BitmapDescriptorFactory.fromResource(c.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));

                        Bundle bundle = new Bundle();
                        bundle.putInt("index", i);
                        bundle.putParcelable("car",c);
                        marker.setExtraInfo(bundle);
                        mlist.add(marker);
                        // Keeps the selection across a reload: the stale Car is replaced by the
                        // fresh object with the same DeviceID, and the info window contents are
                        // refilled from it.
                        if (currentOpenCar != null) {
                            if (currentOpenCar.ishowInfo && c.DeviceID.equals(currentOpenCar.DeviceID)) {
                                currentOpenCar = c;
                                filterField(currentOpenCar);
                                currentOpenCar.ishowInfo = true;
                            }
                        }
                        // Only the first car's JSON decides which optional rows every car shows.
                        // For example, if its "BL" is null, the battery row is hidden for all
                        // cars.
                        if (i == 0) {
                            for (Map<String, Object> m : field_values) {
                                if (!obj.isNull((String) m.get("field"))) {
                                    m.put("selected", true);
                                }else{
                                    m.put("selected", false);
                                }
                            }
                        }
                    }
                    // Either reopens the info window at the still-selected car or fits the map to
                    // every car's position.
                    updateWinData();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response shows a toast; the loading popup is still dismissed
                    // below.
                    Toast.makeText(x.app(), "服务器返回数据格式错误！", Toast.LENGTH_LONG).show();
                }
                // Runs on success and on error, and onDismiss restores the window alpha.
                if (loading!=null)loading.dismiss();
            }
        });
    }

    /**
     * Inflates the info window once; its four buttons all go to onClick, which acts on
     * currentOpenCar.
     */
    private void genInfoWindow() {
        View lv = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_home_car_info, null);
        info = new WinInfo(lv);
        info.trac.setOnClickListener(this);
        info.route.setOnClickListener(this);
        info.detail.setOnClickListener(this);
        info.close.setOnClickListener(this);
    }

    /**
     * With a selected car flagged as showing, refills and centres its info window 35dp above the
     * point. Otherwise animates to the bounds collected by the last getData.
     */
    private LatLng updateWinData() {
        if (mapView != null){

            if(currentOpenCar!=null&&currentOpenCar.ishowInfo == true){
                LatLng cinfo = new LatLng(currentOpenCar.BLat, currentOpenCar.BLng);
                filterField(currentOpenCar);
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(cinfo));
                InfoWindow infoWindow = new InfoWindow(info.view, cinfo, -DensityUtil.dip2px(35));
                mapView.getMap().showInfoWindow(infoWindow);
            }else{
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            }
        }
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (info != null) {
            // The bundle index points into cars, so the car shown is the list entry, not the Car
            // stored in the bundle.
            Car car = cars.get(marker.getExtraInfo().getInt("index",0));
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(), mapView.getMap().getMapStatus().zoom));
            if(currentOpenCar!=null)
                currentOpenCar.ishowInfo=false;
            currentOpenCar = car;
            if (currentOpenCar.ishowInfo) {
                currentOpenCar.ishowInfo = false;
                mapView.getMap().hideInfoWindow();
            } else {
                // Fills the shared info window for this car before showing it at the marker.
                filterField(currentOpenCar);
                InfoWindow infoWindow = new InfoWindow(info.view, marker.getPosition(), -DensityUtil.dip2px(35));
                currentOpenCar.ishowInfo = true;
                mapView.getMap().showInfoWindow(infoWindow);
            }
        }

        return false;
    }

    /**
     * Writes two fixed rows (borrower and device name), then each selected optional row in
     * field_values order, with a per-field format, and finally the address.
     */
    private void filterField(Car car) {
        if (info != null) {
            info.carSn.setText(car.CarNumber);
            info.status.setBackgroundResource(car.IsOnline ? R.drawable.icon_car_status : R.drawable.icon_car_status_gray);
            info.field_list.removeAllViews();
            info.field_list.addView(getItem("借款人：", car.PledgerName));
            info.field_list.addView(getItem("设备名：", car.InternalNum));
            for (Map<String, Object> m : field_values) {
                if ((Boolean) m.get("selected")) {
                    String data_str="";
                    if("BS".equals(m.get("field"))){
                      data_str =   car.BS;
                    }else if("BL".equals(m.get("field"))){
                        // Battery gets a percent sign, so 80 is shown as "80%".
                        data_str =   car.BL+"%";
                    }else if("YdayMileage".equals(m.get("field"))){
                        data_str = ""+car.YdayMileage;
                    }else if("IsTrack".equals(m.get("field"))){
                        // Booleans become open/closed text rather than raw true or false.
                        if(car.IsTrack){
                            data_str = "开启";
                        }
                        else {
                            data_str = "关闭";
                        }
                    }else if("Type".equals(m.get("field"))){
                        // A Type of 4000 shows the GPS label; every other value shows the
                        // base-station label.
                        if(car.Type==4000){
                            data_str = "GPS定位";
                        }else {
                            data_str = "基站定位";
                        }
                    }else if("IsBindCar".equals(m.get("field"))){
                        if(car.IsBindCar){
                            data_str = "已绑定";
                        }else{
                            data_str = "未绑定";
                        }
                    }else{
                        // StatusInfo and DeviceType have no special format and are read from the
                        // car's map by their field key, with a trailing space appended.
                        data_str = car.getMap().get(m.get("field")) + " ";
                    }

                    info.field_list.addView(getItem((String) m.get("label"),data_str));
                }
            }
            // An empty or null address shows a placeholder instead.
            info.addr.setText(TextUtils.isEmpty(car.Address) ? "暂无地址" : car.Address);
        }
    }


    /**
     * Builds one horizontal row of a bold grey label and a grey single-line value that ends with
     * an ellipsis when it is too long.
     */
    private View getItem(String label_str, String val_str) {
        LinearLayout item = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(140), LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        lp.gravity = Gravity.LEFT;
        item.setPadding(0, 0, 0, DensityUtil.dip2px(5));
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setLayoutParams(lp);
        item.setGravity(Gravity.LEFT);

        TextView label = new TextView(this);
        label.setText(label_str);
        label.setTextColor(Color.parseColor("#999999"));
        label.setTextSize(12);
        label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        item.addView(label);

        TextView dat = new TextView(this);
        dat.setText(val_str);
        dat.setTextColor(Color.parseColor("#999999"));
        dat.setTextSize(12);
        dat.setSingleLine(true);
        dat.setEllipsize(TextUtils.TruncateAt.END);

        // A plug status other than the normal value is shown in red.
        if("插拔状态：".equals(label_str)&&!"正常".equals(val_str)){
            dat.setTextColor(Color.RED);
        }

        item.addView(dat);
        return item;
    }

    @Override
    public void onMapLoaded() {
        ((CApplication)getApplication()).locationService.registerListener(this);
        ((CApplication)getApplication()).locationService.start();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Centres the map without changing the zoom, then stops and unregisters the service so
        // that only one fix is used.
        LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
        ((CApplication)getApplication()).locationService.stop();
        ((CApplication)getApplication()).locationService.unregisterListener(this);
    }

    /**
     * The map status callbacks are needed for the interface; none of them acts on the map.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map hides the window and clears the flag, so a reload will not reopen it.
        if(currentOpenCar!=null){
            currentOpenCar.ishowInfo=false;
            mapView.getMap().hideInfoWindow();
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing while no car is selected. Each navigation option passes the selected car
        // as the "data" extra.
        if (currentOpenCar!=null){
            Bundle b = new Bundle();
            switch (v.getId()){
                case R.id.close_btn:
                    currentOpenCar.ishowInfo=false;
                    mapView.getMap().hideInfoWindow();
                    break;
                case R.id.trac:
                    b.putParcelable("data",currentOpenCar);
                    gotoActivity(CarTraceMapActivity.class,b);
                    break;
                case R.id.route:
                    b.putParcelable("data",currentOpenCar);
                    gotoActivity(CarRoutesMapActivity.class,b);
                    break;
                case R.id.detail_:
                    b.putParcelable("data",currentOpenCar);
                    gotoActivity(CarDetailMapActivity.class,b);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finds the marker whose Car has the same DeviceID as the returned car, replaces that list
        // entry, moves the marker to the new position and selects it as if it had been clicked.
        // The search stops at the first match.
        if(resultCode==303){
            if(data!=null){
                Car car = data.getParcelableExtra("data");
                for(Marker m:mlist){
                    Car mc = m.getExtraInfo().getParcelable("car");
                    if(mc.DeviceID.equals(car.DeviceID)){
                        cars.set(m.getExtraInfo().getInt("index",0),car);
                        m.setPosition(new LatLng(car.BLat,car.BLng));
                        onMarkerClick(m);
                        break;
                    }
                }
            }
        }else if(resultCode==808){
            getData(true,false);
        }
    }
}
