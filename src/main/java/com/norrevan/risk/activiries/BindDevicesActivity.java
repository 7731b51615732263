/*
 * Shows one geofence, the Pen passed in the intent under "data", on a Baidu map together with the
 * devices bound to it. The user can bind more devices through a full-screen popup, or unbind one
 * by swiping its row. Bound devices come from GetBindDeviceByGeoFence into the devices row maps
 * and one map marker per device. All candidate devices come from GetDeviceByGeoFence into
 * allDevices, which the popup shows through DeviceAdapter. The first window focus starts the first
 * bound-device load and builds the popup, map load draws the fence shape, and both saving and
 * unbinding reload the bound list afterwards.
 */
package com.norrevan.risk.activiries;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norrevan.risk.R;
import com.norrevan.risk.adapters.DeviceAdapter;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Alarm;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Model;
import com.norrevan.risk.models.Pen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bind_devices)
public class BindDevicesActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    @ViewInject(R.id.mapview)
    public MapView mapView;
    @ViewInject(R.id.datalist)
    private SwipeMenuListView listView;
    @ViewInject(R.id.info)
    private LinearLayout info;
    @ViewInject(R.id.warning_show_child)
    private ImageView iv;
    public Pen pen;
    public SimpleAdapter sa;
    private List<Map<String, Object>> typeData = new ArrayList<>();
    /**
     * Backing list of sa, holding one Car.getMap() row per bound device; the code reads the keys
     * CarNumber, information, Status, BLat, BLng and DeviceID from these rows.
     */
    public List<Map<String, Object>> devices = new ArrayList<>();
    /**
     * True until the first window focus, so the initial load and popup creation happen once and
     * later focus changes (popup or dialog dismissals) do not repeat them.
     */
    private boolean isStart = true;
    /**
     * Markers currently on the map for the bound devices, in the same order as devices;
     * getBindDevice removes and rebuilds them on every reload.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Candidate devices shown in the popup; each Car's BindGeoFence flag is the selection that the
     * save button reads and that unbinding clears.
     */
    public List<Car> allDevices = new ArrayList<>();
    /**
     * Created in generatePw before getAllDevice runs, because getAllDevice's callback calls
     * notifyDataSetChanged on it.
     */
    public DeviceAdapter allSa;
    /**
     * Stays null until the first window focus builds it; popupWinClick does nothing before then.
     */
    private PopupWindow pw;
    private ListView carList;
    /**
     * Tracks only the state of the check-all icon; checkbox() flips the flag and the image
     * together.
     */
    private boolean ischecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("绑定设备");

        // Pen may be null if the extra is absent; the loads and the shape drawing below are then
        // skipped.
        pen = getIntent().getParcelableExtra("data");

        // The swipe menu has a single delete item, so onMenuItemClick ignores the item index and
        // always unbinds the swiped row.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(x.app());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // An 80dp button width, converted to pixels for the current screen density.
                deleteItem.setWidth(DensityUtil.dip2px(80));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(16);
                deleteItem.setTitle("删除");
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        mapView.getMap().setOnMapLoadedCallback(this);
        mapView.showZoomControls(false);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this);
        // The adapter keeps a reference to devices itself, so reloads clear and refill that same
        // list and call notifyDataSetChanged instead of creating a new adapter.
        sa = new SimpleAdapter(this, devices, R.layout.item_search_car, new String[]{"CarNumber", "information"}, new int[]{R.id.car_sn, R.id.pfname});
        listView.setAdapter(sa);
        listView.setOnItemClickListener(this);
    }

    @Event(R.id.screen_button)
    private void fullScreens(View view) {
        // Toggles the info panel so the map can take the whole screen.
        if(info.isShown()){
            info.setVisibility(View.GONE);
        }else{
            info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces allDevices with the response's DataList; clearing first keeps repeated calls from
     * duplicating entries.
     */
    private void getAllDevice() {
        if (pen != null) {
            new Alarm().GetDeviceByGeoFence(pen.ID, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    try {
                        JSONArray arr = rs.getJSONArray("DataList");
                        int len = arr.length();
                        allDevices.clear();
                        for (int i = 0; i < len; i++) {
                            Car car = new Car(arr.getJSONObject(i));
                            allDevices.add(car);
                        }
                        allSa.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the bound-device list and its markers from the server; old markers are removed from
     * the map before the list is cleared, so no overlay is left behind.
     */
    private void getBindDevice(boolean refresh) {
        if (pen != null) {
            new Alarm(refresh).GetBindDeviceByGeoFence(pen.ID, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    try {
                        JSONArray arr = rs.getJSONArray("DataList");
                        int len = arr.length();
                        for (Marker m : markers) {
                            m.remove();
                        }
                        markers.clear();
                        devices.clear();
                        for (int i = 0; i < len; i++) {
                            Car car = new Car(arr.getJSONObject(i));
                            devices.add(car.getMap());
                            LatLng ll = new LatLng(car.BLat, car.BLng);
                            // addOverlay returns a generic overlay; the cast keeps a Marker handle
                            // so that a later reload can remove it.
                            markers.add((Marker) mapView.getMap().addOverlay(new
                                    MarkerOptions()
                                    .position(ll)
                                    .icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1))));
                        }
                        sa.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waiting for focus means the views are laid out before the first load and before the
        // popup is inflated.
        if (hasFocus && isStart) {
            isStart = false;
            getBindDevice(true);
            generatePw();
        }
    }

    /**
     * Builds the focusable, full-screen bind popup once, with a black background at alpha 0xb0
     * (176 of 255). Its save button binds the selected candidates, and it then fills the candidate
     * list.
     */
    private void generatePw() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View lv = mLayoutInflater.inflate(R.layout.popup_bind_device, null);
        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        pw.setBackgroundDrawable(dw);
        pw.setAnimationStyle(R.style.mypopwindow_anim_style);

        //设置按钮监听
        lv.findViewById(R.id.bind_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        lv.findViewById(R.id.bind_device_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the DeviceID of every candidate whose BindGeoFence flag is set; for
                // example, flags true, false, true on devices A, B, C give "A;C" after the join
                // below.
                List<String> selectedCar = new ArrayList<String>();
                for (Car car : allDevices) {
                    if (car.BindGeoFence) {
                        selectedCar.add(car.DeviceID);
                    }
                }
                // With nothing selected, only a toast appears and the popup stays open.
                if (selectedCar.size() == 0) {
                    Toast.makeText(x.app(), "请至少选择一个设备！", Toast.LENGTH_LONG).show();
                }else{
                    String deviceIds = TextUtils.join(";", selectedCar.toArray());
                    new Alarm().BindDeviceToGeoFence(pen.ID, deviceIds, new Model.Result() {
                        @Override
                        public void result(JSONObject rs) {
                            Toast.makeText(x.app(), "绑定成功！", Toast.LENGTH_LONG).show();
                            pw.dismiss();
                            // After a successful bind the popup closes and the bound list and
                            // markers are reloaded.
                            getBindDevice(false);
                        }
                    });
                }
            }
        });
        // The adapter must exist before getAllDevice is called, since the response handler
        // notifies it.
        carList = (ListView) lv.findViewById(R.id.devices_listview);
        allSa = new DeviceAdapter(allDevices);
        carList.setAdapter(allSa);
        getAllDevice();
    }

    @Event(R.id.bind)
    private void popupWinClick(View view){
        if (pw != null) {
            // Drops the popup onto the activity's root view; before generatePw has run, the tap is
            // ignored.
            pw.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Event(R.id.check_all)
    private void checkbox(View view){
        if(ischecked){
            ischecked = false;
            iv.setImageResource(R.drawable.icon_checkbox_unselected);
        }else{
            ischecked = true;
            iv.setImageResource(R.drawable.icon_checkbox_selected);
        }
    }

    @Override
    public void onMapLoaded() {
        if (pen != null) {
            drawLineOrArea();
            // Device markers that arrived before the map loaded went with clear(); load them again.
            if (!markers.isEmpty()) getBindDevice(false);
        }
    }

    /**
     * Clears the map, then draws the fence and moves the camera to it: a circle around pen.latLng,
     * or a shape from pen.latLngs. Because clear() also removes the device markers, onMapLoaded
     * reloads them.
     */
    private void drawLineOrArea() {
        if ("circle".equals(pen.AreaType)) {
            mapView.getMap().clear();
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory
                    .newLatLng(pen.latLng));
            CircleOptions circle = new CircleOptions();
            circle.fillColor(0x550000ff).center(pen.latLng)
                    .stroke(new Stroke(3, Color.BLUE))
                    .radius(pen.round);
            mapView.getMap().addOverlay(circle);
        } else {
            mapView.getMap().clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The bounds cover every fence point, so the camera fit below frames the whole line or
            // polygon.
            for (LatLng ll : pen.latLngs) {
                builder.include(ll);
            }
            // Two points are drawn as a line and three or more as a filled polygon; with fewer
            // points nothing is drawn, but the camera is still moved to the bounds.
            if (pen.latLngs.size() == 2) {
                PolylineOptions plo = new PolylineOptions();
                plo.color(Color.BLUE);
                plo.points(pen.latLngs);
                mapView.getMap().addOverlay(plo);
            } else if (pen.latLngs.size() > 2) {
                //添加多边形
                PolygonOptions po = new PolygonOptions();
                po.points(pen.latLngs);
                po.fillColor(0x550000ff);
                po.stroke(new Stroke(3, Color.BLUE));
                mapView.getMap().addOverlay(po);
            }
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Depends on the row map holding Status as an Integer and BLat/BLng as Doubles; a non-zero
        // Status shows the expired-or-unlocated toast instead of moving the map.
        Map<String, Object> car = devices.get(position);
        if ((Integer) car.get("Status") != 0) {
            Toast.makeText(x.app(), "设备已过期或未定位！！", Toast.LENGTH_LONG).show();
        } else {
            LatLng ll = new LatLng((double) car.get("BLat"), (double) car.get("BLng"));
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory
                    .newLatLng(ll));
        }
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Unbinds the swiped device from this fence. On success it reloads the bound list and
        // clears the matching candidate's BindGeoFence flag, so the popup's selection and the next
        // save no longer include it.
        final Map<String, Object> car = devices.get(position);
        if (car != null) {
            new Alarm().UnBindDeviceToGeoFence(pen.ID, (String) car.get("DeviceID"), new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(x.app(), "解除绑定成功！", Toast.LENGTH_LONG).show();
                    getBindDevice(false);
                    for (Car c : allDevices) {
                        // Device IDs are matched against the candidates, and only the first match
                        // is updated before the loop stops.
                        if (c.DeviceID.equals(car.get("DeviceID"))) {
                            c.BindGeoFence = false;
                            allSa.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });
        }
    }
}
