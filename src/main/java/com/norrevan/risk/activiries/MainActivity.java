/*
 * Shows the signed-in customer's vehicles as markers on a Baidu map and keeps them current with a
 * server reload every half minute or so. The first window focus calls getData with the timer flag,
 * and each finished request starts timerRefresh, whose countdown calls getData again. Each reload
 * rebuilds cars and decides from the first record which optional fields the popup lists.
 * updateWinData then redraws the markers that fall inside the visible bounds. All car selection
 * (marker taps, previous/next buttons, map taps, popup buttons and cars picked in another screen)
 * goes through currentOpenCar and its ishowInfo flag, and one shared popup view displays the
 * selected car.
 */
package com.norrevan.risk.activiries;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.norrevan.menus.view.BinarySlidingMenu;
import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.bases.CApplication;
import com.norrevan.risk.events.NotificationEvent;
import com.norrevan.risk.models.App;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;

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
 * The implemented interfaces make the activity its own listener for map load, location fixes,
 * marker taps, camera moves, popup button clicks and map taps.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback, BDLocationListener,BaiduMap.OnMarkerClickListener
        ,BaiduMap.OnMapStatusChangeListener,View.OnClickListener,BaiduMap.OnMapClickListener {


    @ViewInject(R.id.main_map)
    private MapView mapView;

    @ViewInject(R.id.dl_main_drawer)
    private BinarySlidingMenu mDrawerLayout;

    @ViewInject(R.id.account_name)
    private TextView currentAccount;

    /**
     * Latest vehicle list from the server, in response order; each marker stores its position in
     * this list, so the list must not change between drawing markers and handling a marker tap.
     */
    private List<Car> cars = new ArrayList<>();

    private boolean isStart = true;

    /**
     * Optional popup rows, each map holding the JSON field key, the Chinese label and a selected
     * flag; list order is row order in the popup.
     */
    private List<Map<String, Object>> field_values = new ArrayList<>();

    @ViewInject(R.id.login_fname)
    public TextView fname;
    @ViewInject(R.id.new_msg_tag)
    public TextView msgNewTag;
    @ViewInject(R.id.refresh_text)
    public TextView refreshText;

    @ViewInject(R.id.front_layout)
    public TextView frontLayout;

    @ViewInject(R.id.main_content)
    private RelativeLayout main;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mapView.showZoomControls(false);

        // Entries start unselected; getData sets the selected flags from the first returned record
        // before any popup is built.
        Map<String, Object> m1 = new HashMap<>();
        m1.put("field", "StatusInfo");
        m1.put("label", "行驶状态：");
        m1.put("selected", false);
        field_values.add(m1);

        Map<String, Object> m2 = new HashMap<>();
        m2.put("field","IsBindCar");
        m2.put("label","是否绑车：");
        m2.put("selected", false);
        field_values.add(m2);

        Map<String, Object> m3 = new HashMap<>();
        m3.put("field","DeviceType");
        m3.put("label","设备类型：");
        m3.put("selected", false);
        field_values.add(m3);

        Map<String, Object> m4 = new HashMap<>();
        m4.put("field","BS");
        m4.put("label","插拔状态：");
        m4.put("selected", false);
        field_values.add(m4);

        Map<String, Object> m5 = new HashMap<>();
        m5.put("field","BL");
        m5.put("label","电量：");
        m5.put("selected", false);
        field_values.add(m5);

        Map<String, Object> m6 = new HashMap<>();
        m6.put("field","YdayMileage");
        m6.put("label","今日里程：");
        m6.put("selected", false);
        field_values.add(m6);


        Map<String, Object> m7 = new HashMap<>();
        m7.put("field","IsTrack");
        m7.put("label","追踪状态：");
        m7.put("selected", false);
        field_values.add(m7);


        Map<String, Object> m8 = new HashMap<>();
        m8.put("field","Type");
        m8.put("label","定位类型：");
        m8.put("selected", false);
        field_values.add(m8);
        /*当前车辆窗口*/
        setInfoWin();
        /*地图处理回调*/
        mapView.getMap().setOnMapLoadedCallback(this);
        mapView.getMap().setOnMapClickListener(this);
        mapView.getMap().setOnMarkerClickListener(this);
        mapView.getMap().setOnMapStatusChangeListener(this);
        /*获取基本的客户信息*/
        currentAccount.setText(Customer.customer);
        fname.setText(Customer.contact);

        // Listener keeps the front overlay and the main background in step with the drawer: while
        // the left menu is not open the overlay shows and the background is cleared, otherwise the
        // overlay hides and the home background is set.
        if (mDrawerLayout != null) {
            mDrawerLayout.setOnMenuOpenListener(new BinarySlidingMenu.OnMenuOpenListener() {
                @Override
                public void onMenuOpen(boolean isopen,int direction) {

                    if(!mDrawerLayout.isLeftMenuOpen){
                        frontLayout.setVisibility(View.VISIBLE);
                        main.setBackgroundResource(0);
                    }else{
                        frontLayout.setVisibility(View.GONE);
                        main.setBackgroundResource(R.drawable.bg_home_main);
                    }
                }
            });
        }

    }


    /**
     * Opens the search screen with 303; onActivityResult acts only when a result code of 303 comes
     * back with a car in the "data" extra.
     */
    @Event(value = R.id.menu_top_more)
    private void gotoSearch(View view) {
        gotoActivity(SearchActivity.class, 303);
    }

    @Event(value = {R.id.order_menu,R.id.menu_bottom})
    private void openMenu(View view) {

        // After operateMenu, the overlay's visibility follows the drawer's isLeftMenuOpen flag
        // read at that moment.
        if (mDrawerLayout != null) {
            mDrawerLayout.operateMenu();
            if(mDrawerLayout.isLeftMenuOpen){
                frontLayout.setVisibility(View.VISIBLE);
            }else{
                frontLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 去登录请求
     * @param view
     */
    @Event(value = R.id.toolbar_log)
    private void gologin(View view) {
        gotoActivity(LoginActivity.class);
    }

    /**
     * 去消息列表
     * @param view
     */
    @Event(value = R.id.menu_bottom_msg)
    private void gomsg(View view) {
        gotoActivity(MessagesActivity.class);
    }

    @Event(value = {R.id.reset_btn, R.id.zoom_btn, R.id.zoom_btn_, R.id.list_btn,R.id.refresh_btn,
            R.id.satellite_btn,R.id.pro_btn,R.id.next_btn,R.id.menu_account_settings,R.id.account_info,
            R.id.menu_pen_settings,R.id.menu_system_settings,R.id.password_settings,R.id.menu_loan_manage,R.id.menu_warning})
    private void menuClick(View view) {

        // One xUtils click handler serves all the IDs listed in the @Event annotation, dispatching
        // on the view ID.
        switch (view.getId()) {
            // onReceiveLocation unregisters and stops the location service after one fix, so the
            // reset button registers and starts it again to get a fresh fix and recentre.
            case R.id.reset_btn:
                ((CApplication) getApplication()).locationService.registerListener(MainActivity.this);
                ((CApplication) getApplication()).locationService.start();
                break;
            // Markers are redrawn at once for the new zoom; onMapStatusChangeFinish also redraws
            // when the camera settles.
            case R.id.zoom_btn:
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomIn());
                updateWinData();
                break;
            case R.id.zoom_btn_:
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomOut());
                updateWinData();
                break;
            case R.id.list_btn:
                gotoActivity(CarsActivity.class, 303);

                break;
            // The timer flag is false here so a manual reload does not start a second countdown
            // next to the one already running.
            case R.id.refresh_btn:
                getData(false,false);
                break;
            // The button icon and the map type are swapped together; any type other than normal is
            // treated as satellite and switched back to normal.
            case R.id.satellite_btn:
                if(mapView.getMap().getMapType() == BaiduMap.MAP_TYPE_NORMAL){
                    ((ImageView)view).setImageResource(R.drawable.icon_map_model);
                    mapView.getMap().setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                }else{
                    ((ImageView)view).setImageResource(R.drawable.satellite_btn);
                    mapView.getMap().setMapType(BaiduMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.pro_btn://上一个
                if(cars.size()==0){
                    Toast.makeText(MainActivity.this,"没有任何车辆",Toast.LENGTH_LONG).show();
                    break;
                }
                // Wraps around: with 3 cars, going back from index 0 gives 2. Since currentIndex
                // starts at -1, the first press goes to the last car and the first next press goes
                // to car 0. A reload may have left fewer cars than the index counted.
                currentIndex--;
                if(currentIndex<0 || currentIndex>=cars.size()){
                    currentIndex = cars.size()-1;
                }
                if(currentOpenCar!=null){
                    currentOpenCar.ishowInfo = false;
                }
                currentOpenCar = cars.get(currentIndex);
                currentOpenCar.ishowInfo = true;
                // The current zoom is kept so stepping between cars only pans the map.
                float zoom = mapView.getMap().getMapStatus().zoom;
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(currentOpenCar.BLat,currentOpenCar.BLng),zoom));
                updateWinData();

                break;
            case R.id.next_btn:
                // Advances through cars in list order; the first press after the -1 start shows
                // car 0, and from the last car it wraps to car 0.
                if(cars.size()==0){
                    Toast.makeText(MainActivity.this,"没有任何车辆",Toast.LENGTH_LONG).show();
                    break;
                }
                currentIndex++;
                if(currentIndex>=cars.size()){
                    currentIndex = 0;
                }
                if(currentOpenCar!=null){
                    currentOpenCar.ishowInfo = false;
                }
                currentOpenCar = cars.get(currentIndex);
                currentOpenCar.ishowInfo = true;
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(currentOpenCar.BLat,currentOpenCar.BLng),mapView.getMap().getMapStatus().zoom));
                updateWinData();
                break;
            case R.id.menu_account_settings:
                gotoActivity(AccountSettingsActivity.class);
                break;
            case R.id.account_info:
                gotoActivity(AllAccountsActivity.class);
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
     * Runs for every NotificationEvent posted on the default EventBus while the activity is
     * registered, and only reveals the new-message badge; onResume recalculates the badge from the
     * stored "isNewMsg" flag.
     */
    @Subscribe
    public void onEventAsync(NotificationEvent notificationEvent) {

        msgNewTag.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so the bus no longer delivers events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Account name and the message badge are refreshed here because other screens may change
        // them while this one is paused.
        currentAccount.setText(Customer.customer);
        /*设置消息提醒*/
        msgNewTag.setVisibility(Model.getBool("isNewMsg") ? View.VISIBLE:View.GONE);

        // If the user returns with the left drawer still open, it is operated once to close it and
        // the overlay is reset from the resulting state.
        if (mDrawerLayout != null && mDrawerLayout.isLeftMenuOpen) {
            mDrawerLayout.operateMenu();
            if(mDrawerLayout.isLeftMenuOpen){
                frontLayout.setVisibility(View.VISIBLE);
            }else{
                frontLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * activity初始化完毕
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isStart makes the first reload, and with it the only auto-refresh chain, start just
        // once, on the first time the window gains focus.
        if (hasFocus && isStart) {
            isStart = false;
            getData(false,true);
        }
    }

    /**
     * Countdown seconds shared by every timerRefresh tick; set back to 30 after each automatic
     * reload.
     */
    private int timer = 30;
    private void timerRefresh(){
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Counts 29 down to 00 once per second. The tick that takes it to -1 resets it to
                // 30 and reloads, so a reload comes 31 ticks after the countdown starts, and the
                // next countdown waits for that request to finish. The chain ends with the screen.
                if (isDestroyed()) return;
                timer--;
                if(timer<0){
                    timer = 30;
                    refreshText.setText("正在刷新...");
                    getData(false,true);
                }else{
                    // Pads to two digits, so 7 shows as "07" and 12 as "12".
                    String time_str = timer>9?""+timer:"0"+timer;
                    refreshText.setText(time_str+"秒后自动刷新");
                    timerRefresh();
                }

            }
        },1000);

    }

    /**
     * 获取当前用户下的车辆数据列表
     */
    private void getData(boolean isLoader,final boolean istimer) {
        LatLng from = new LatLng(0,0);
        LatLng to = new LatLng(0,0);
        // The finish callback is where the auto-refresh chain continues: it calls timerRefresh
        // only for requests made with istimer set, so the countdown restarts once the request
        // finishes.
        new App(isLoader,new Model.RequestFinish() {
            @Override
            public void finish() {
                if(istimer) timerRefresh();
            }
        }).GetDevicePositionByUserIDAndRange(from, to,
                new Model.Result() {
                    @Override
                    public void result(JSONObject object) {

                        try {

                            // Expects a "DataList" array in the response; a missing array throws
                            // JSONException, which is only logged, leaving cars and the markers as
                            // they were.
                            JSONArray dataList = object.getJSONArray("DataList");
                            int total = dataList.length();

                            // Cars are rebuilt from scratch on every reload, so each Car is a new
                            // object and currentOpenCar still points at an instance from an
                            // earlier list.
                            cars.clear();

                            //当前打开的
                            LatLng currentOpenPosition = null;

                            for (int i = 0; i < total; i++) {
                                JSONObject obj = dataList.getJSONObject(i);

                                Car car = new Car(obj);
                                cars.add(car);
                                // Because instances change on reload, the open car is found again
                                // by DeviceID, and its new coordinates are recorded only while its
                                // popup is shown.
                                if (currentOpenCar != null && currentOpenCar.ishowInfo
                                        && car.DeviceID.equals(currentOpenCar.DeviceID)) {
                                    currentOpenPosition = new LatLng(car.BLat, car.BLng);
                                }

                                // Only the first record decides which optional rows appear: a key
                                // that is missing or JSON null in it hides that row for every car.
                                // An empty DataList leaves the previous selection in place.
                                if(i == 0 ){
                                    for (Map<String, Object> m : field_values) {
                                        if(!obj.isNull((String) m.get("field"))){
                                            m.put("selected",true);
                                        }else{
                                            m.put("selected",false);
                                        }
                                    }
                                }

                            }

                            // Follows the open car to its new position at the current zoom before
                            // markers are redrawn.
                            if (currentOpenPosition != null) {
                                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(currentOpenPosition, mapView.getMap().getMapStatus().zoom));
                            }

                            updateWinData();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }



    /**
     * Holds the views of the single popup layout, filled by xUtils injection from the inflated
     * view; the same instance is reused for every InfoWindow the map shows.
     */
    private class WinInfo{

         @ViewInject(R.id.data_fields)
         public GridLayout field_list;

         @ViewInject(R.id.trac)
         public TextView trac;

         @ViewInject(R.id.route)
         public TextView route;

         @ViewInject(R.id.detail_)
         public TextView detail;
         @ViewInject(R.id.close_btn)
         public ImageView close;
         @ViewInject(R.id.addr_str)
         public TextView addr;
         @ViewInject(R.id.car_status_flag)
         public TextView status;

         @ViewInject(R.id.carSn)
         public TextView carSn;

        public View view;

        public WinInfo(View view){
            x.view().inject(this,view);
            this.view = view;
        }

    }

    private WinInfo info;
    /**
     * Inflated once from onCreate; the popup's four buttons report to this activity's onClick,
     * which acts on currentOpenCar.
     */
    private void setInfoWin(){
        //创建一个布局
        View winview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_home_car_info, null);
        info = new WinInfo(winview);

        info.trac.setOnClickListener(this);
        info.route.setOnClickListener(this);
        info.detail.setOnClickListener(this);
        info.close.setOnClickListener(this);

    }

    /**
     * Redraws every marker from cars for the current viewport and, if the open car is visible,
     * rebuilds and shows its popup. Returns that car's marker position, or null when no popup was
     * shown or mapView is null.
     */
    private LatLng updateWinData(){//更新数据

        LatLng openPosition = null;
        if(mapView!=null){
            LatLngBounds bounds = mapView.getMap().getMapStatus().bound;
            LatLng bounds_ne = bounds.northeast;
            LatLng bounds_sw = bounds.southwest;
            // Removes all previous overlays so markers from the last draw and for cars that left
            // the view do not pile up.
            mapView.getMap().clear();

            //添加车
            int index = 0;
            // index counts every car, drawn or not, so it stays the car's position in cars. With
            // bounds from (30.0, 120.0) to (31.0, 121.0), a car at (30.5, 120.5) is drawn and one
            // at (31.2, 120.5) is skipped; bounds are strict, so a car exactly on an edge is
            // skipped too.
            for(Car car :cars){
                // 判断是否在视图范围内

                if( car.BLat > bounds_sw.latitude  && car.BLng>bounds_sw.longitude && car.BLat < bounds_ne.latitude &&  car.BLng<bounds_ne.longitude){

                    // Online cars get the online icon and others the static icon.
                    LatLng latLng = new LatLng(car.BLat, car.BLng);
                    //定义Maker坐标点
                    //构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(car.IsOnline?R.drawable.car_online1:R.drawable.car_static1));
                    //在地图上添加Marker，并显示
                    Marker marker = (Marker) (mapView.getMap().addOverlay(option));

                    marker.setIcon(BitmapDescriptorFactory.fromResource(car.IsOnline?R.drawable.car_online1:R.drawable.car_static1));
                    Bundle b = new Bundle();
                    b.putInt("index", index);
                    // onMarkerClick reads this index to find the Car behind a tapped marker.
                    marker.setExtraInfo(b);
                    //如果是当前车，显示弹窗

                    if(currentOpenCar!=null && currentOpenCar.DeviceID.equals(car.DeviceID) && currentOpenCar.ishowInfo){
                        //更新弹窗信息
                        filterField(car);
                        InfoWindow infoWindow = new InfoWindow(this.info.view,marker.getPosition(),-DensityUtil.dip2px(35));
                        // Swaps currentOpenCar to the instance in the current list, so later
                        // reloads and taps compare against the fresh object and its flag.
                        currentOpenCar  = car;
                        currentOpenCar.ishowInfo = true;

                        mapView.getMap().showInfoWindow(infoWindow);
                        openPosition = marker.getPosition();
                    }

                }

                index++;
            }

        }
        return openPosition;

    }
    private int currentIndex = -1;
    private Car currentOpenCar;

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Finds the car from the marker's stored index and centres on it at the current zoom. A
        // different open car loses its flag first. Tapping the car whose popup is already shown
        // hides it; otherwise the popup is filled and shown.
        if(info!= null){

            //获取窗口数组下标
            int i = marker.getExtraInfo().getInt("index",0);
            //根据下标获取实体
            final Car car = cars.get(i);
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(marker.getPosition(),mapView.getMap().getMapStatus().zoom));
            // Compares by reference; after a reload both can describe one device yet be different
            // objects, and updateWinData's DeviceID swap keeps them the same instance.
            if(currentOpenCar!=null && currentOpenCar!=car){
                currentOpenCar.ishowInfo = false;
            }
            currentOpenCar = car;

            if(currentOpenCar.ishowInfo){
                currentOpenCar.ishowInfo = false;
                mapView.getMap().hideInfoWindow();
            }else{
                //更新弹窗信息
                filterField(currentOpenCar);
                InfoWindow infoWindow = new InfoWindow(info.view,marker.getPosition(),-DensityUtil.dip2px(35));
                currentOpenCar.ishowInfo = true;
                mapView.getMap().showInfoWindow(infoWindow);
            }



        }

        return false;
    }

    /**
     * 自动编排字段信息
     * @param car
     */
    private void filterField(Car car){
        // Fills the shared popup for one car: plate number, online badge, then two fixed rows for
        // borrower and device name, then one row per selected entry in field_values order, then
        // the address.
        if(info!=null){
            info.carSn.setText(car.CarNumber);
            info.status.setBackgroundResource(car.IsOnline?R.drawable.icon_car_status:R.drawable.icon_car_status_gray);
            info.field_list.removeAllViews();
            // removeAllViews above is needed because the same grid is reused for every car;
            // without it rows would accumulate.
            info.field_list.addView(getItem("借款人：",car.PledgerName));
            info.field_list.addView(getItem("设备名：",car.InternalNum));

            for(Map<String, Object> m:field_values){
                if((boolean)m.get("selected")){
                    String data_str ="";
                    if("BS".equals(m.get("field"))){
                        data_str = car.BS;
                    }else if("BL".equals(m.get("field"))){
                        // Battery is shown with a percent sign appended, e.g. 80 becomes "80%".
                        data_str = car.BL+"%";
                    }else if("YdayMileage".equals(m.get("field"))){
                        data_str = car.YdayMileage+"";
                    }else if("IsTrack".equals(m.get("field"))){
                        if(car.IsTrack){
                            data_str = "开启";
                        }else{
                            data_str = "关闭";
                        }
                    }else if("Type".equals(m.get("field"))){
                        // Type 4000 shows the GPS text and any other value the base-station text.
                        if(car.Type==4000){
                            data_str = "GPS定位";
                        }else{
                            data_str = "基站定位";
                        }
                    }else if("IsBindCar".equals(m.get("field"))){
                        if(car.IsBindCar){
                            data_str = "已绑定";
                        }else{
                            data_str = "未绑定";
                        }
                    }else{
                        // Fields without a dedicated branch, such as StatusInfo and DeviceType,
                        // are read from the car's map by their JSON key, with a space appended.
                        data_str = car.getMap().get(m.get("field")) + " ";
                    }
                    info.field_list.addView(getItem((String)m.get("label"),data_str));
                }
            }

            info.addr.setText( TextUtils.isEmpty(car.Address)?"暂无地址":car.Address);

        }
    }

    /**
     * Builds one popup row as a horizontal layout of bold label and single-line value, both grey
     * at 12sp, that cut off long values with an ellipsis.
     */
    private View getItem(String label_str,String val_str){

        LinearLayout value_layout = new LinearLayout(this);
        // Each row asks for 140dp width with weight 1 inside the GridLayout defined by the popup
        // layout.
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(DensityUtil.dip2px(140), LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.gravity = Gravity.LEFT;
        value_layout.setPadding(0,0,0,DensityUtil.dip2px(5));
        value_layout.setOrientation(LinearLayout.HORIZONTAL);
        value_layout.setLayoutParams(params);
        value_layout.setGravity(Gravity.LEFT);

        TextView label = new TextView(this);
        label.setText(label_str);
        label.setTextColor(Color.parseColor("#999999"));
        label.setTextSize(12);
        label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        value_layout.addView(label);

        TextView value = new TextView(this);
        value.setText(val_str);
        value.setTextColor(Color.parseColor("#999999"));
        value.setTextSize(12);
        value.setSingleLine(true);
        value.setEllipsize(TextUtils.TruncateAt.END);
        // Red highlighting is chosen by comparing the label text, so these strings must match the
        // labels set in onCreate exactly; the plug-status row turns red whenever its value is not
        // the normal-state text.
        if("插拔状态：".equals(label_str) && !"正常".equals(val_str)){
            value.setTextColor(Color.RED);
        }
        if("电量：".equals(label_str) && !"30".equals(val_str)){
            value.setTextColor(Color.RED);
        }
        value_layout.addView(value);

       return value_layout;
    }

    /**
     * Starts one location fix once the map has loaded; onReceiveLocation then centres the map.
     */
    @Override
    public void onMapLoaded() {
        ((CApplication) getApplication()).locationService.registerListener(MainActivity.this);
        ((CApplication) getApplication()).locationService.start();
    }
    /**
     * 实现实位回调监听
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        //Receive Location

        LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        // Centres on the fix at the current zoom, then stops the service and unregisters, so each
        // start gives a single recentre rather than following the user.
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        ((CApplication) getApplication()).locationService.stop();
        ((CApplication) getApplication()).locationService.unregisterListener(MainActivity.this);

    }

    /**
     * 地图视图状态更新开始
     *
     * @param mapStatus
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    /**
     * 地图视图状态更新中
     *
     * @param mapStatus
     */
    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * 地图视图状态更新结束
     *
     * @param mapStatus
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Redraws markers after every pan, zoom or animation ends, so cars entering the viewport
        // appear and the popup follows the open car.
        updateWinData();
    }

    /**
     * 地图被点击
     *
     * @param latLng
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map clears the flag as well as hiding the popup, so the next redraw does
        // not reopen it.
        if(currentOpenCar!=null){
            currentOpenCar.ishowInfo = false;
            mapView.getMap().hideInfoWindow();
        }
    }

    /**
     * 地图上的图标被点击
     *
     * @param mapPoi
     */
    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onClick(View view) {

        // Handles the popup buttons; every action uses currentOpenCar, so nothing happens if no
        // car has been selected. Trace, route and detail screens receive the car as a Parcelable
        // under "data".
        if(currentOpenCar!=null){
            Bundle b = new Bundle();

            switch (view.getId()){
                case R.id.close_btn:
                    currentOpenCar.ishowInfo = false;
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

    /**
     * 查看指定的车辆
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts to any returned intent whose result code is 303, whatever the request code,
        // taking the chosen car from the "data" extra.
        if (resultCode == 303) {
              if(data != null){
                  Car car = data.getParcelableExtra("data");
                  if(car!=null && mapView != null){
                      // A car whose latitude and longitude are both 0 is treated as having no
                      // position, and the map is left unchanged.
                      if (car.BLng == 0 && car.BLat == 0) {
                          Toast.makeText(this, "此设备没有定位数据！", Toast.LENGTH_LONG).show();
                      } else {

                          if(currentOpenCar!=null){
                              currentOpenCar.ishowInfo = false;
                          }
                          currentOpenCar = car;
                          currentOpenCar.ishowInfo = true;

                          // The returned car is a parcelled copy, so updateWinData matches it to
                          // the list entry by DeviceID; the popup shows only if that car falls
                          // inside the bounds read at that moment, and the redraw after the
                          // animation settles covers the new bounds.
                          mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(currentOpenCar.BLat,currentOpenCar.BLng)));
                          updateWinData();
                      }




                  }
              }

        }
    }
}
