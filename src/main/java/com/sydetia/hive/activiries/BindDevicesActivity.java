/*
 * Shows one geofence on a Baidu map and manages which devices are bound to it. The fence arrives
 * as a Pen in the intent. Once the map loads, the fence is drawn as a circle, line or polygon. On
 * the first window focus, the bound devices are fetched into the list and marked on the map, and a
 * popup is built and filled with every bindable device. Saving the popup binds the devices whose
 * BindGeoFence flag is set, and swiping a list row unbinds that device; both then reload the bound
 * list. The list adapters hold the shared lists by reference, so those lists are only cleared and
 * refilled, never reassigned.
 */
package com.sydetia.hive.activiries;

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
import com.sydetia.hive.R;
import com.sydetia.hive.adapters.DeviceAdapter;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Alarm;
import com.sydetia.hive.models.Car;
import com.sydetia.hive.models.Model;
import com.sydetia.hive.models.Pen;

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

/**
 * 绑定GPS 设备列表
 */
@ContentView(R.layout.activity_bind_devices)
public class BindDevicesActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {

    @ViewInject(R.id.mapview)
    public MapView mapView;
    /**
     * The fence being edited, read from the "data" extra. Each loader skips its request when this
     * is null, and onMapLoaded then draws nothing.
     */
    public Pen pen;

    @ViewInject(R.id.datalist)
    private SwipeMenuListView listView;
    @ViewInject(R.id.info)
    private LinearLayout info;

    /**
     * Created in generatePw, so it stays null until the first window focus; the response handler
     * in getAllDevice notifies it.
     */
    public DeviceAdapter allSa;
    /**
     * Built once on the first focus; until then popupWinClick shows nothing.
     */
    private PopupWindow pw;
    private ListView carList;
    @ViewInject(R.id.warning_show_child)
    private ImageView iv;
    /**
     * Maps each row's CarNumber and information keys to the two text views of item_search_car.
     */
    public SimpleAdapter sa;
    private List<Map<String, Object>> typeData = new ArrayList<Map<String, Object>>();
    /**
     * Rows of sa, in the same order as the list, so onItemClick and onMenuItemClick look up a
     * device by its row position.
     */
    public List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>();
    /**
     * One-shot flag, so the loads in onWindowFocusChanged run on the first focus gain and not on
     * any later one.
     */
    private boolean isStart = true;
    /**
     * Overlays from the last bound-device load, kept so the next load can remove them; onMapLoaded
     * also checks whether any exist.
     */
    private List<Marker> markers = new ArrayList<Marker>();

    /**
     * Every bindable device shown in the popup; the BindGeoFence flag on each entry is the
     * selection the save button reads.
     */
    public List<Car> allDevices = new ArrayList<Car>();

    private boolean ischecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("绑定设备");
        pen = this.getIntent().getParcelableExtra("data");
        // Each row gets one red delete item, 80dp wide converted to pixels; onMenuItemClick treats
        // any menu click as an unbind because it ignores index.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(x.app());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtil.dip2px(80));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(16);
                deleteItem.setTitle("删除");

                menu.addMenuItem(deleteItem);
            }
        };
        // Drawing the fence waits for this callback, so overlays are added to a map that is ready.
        mapView.getMap().setOnMapLoadedCallback(this);
        mapView.showZoomControls(false);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this);
        sa = new SimpleAdapter(this, devices, R.layout.item_search_car, new String[]{"CarNumber", "information"}, new int[]{R.id.car_sn, R.id.pfname});
        listView.setAdapter(sa);
        listView.setOnItemClickListener(this);

    }

    @Event(R.id.fullscreen)
    private void fullScreens(View view) {
        // Toggles the info panel so the map can take the whole screen.
        if (info.isShown()) {
            info.setVisibility(View.GONE);
        } else {
            info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 得到所有可绑定的设备
     */
    private void getAllDevice() {
        if (pen != null) {
            new Alarm().GetDeviceByGeoFence(pen.ID, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    try {
                        JSONArray arr = rs.getJSONArray("DataList");
                        int len = arr.length();
                        // Cleared only after DataList is read, so a response without it throws
                        // first and leaves the previous list in place.
                        allDevices.clear();
                        for (int i = 0; i < len; i++) {
                            Car car = new Car(arr.getJSONObject(i));
                            allDevices.add(car);
                        }
                        // allSa is set here because getAllDevice is only called from generatePw,
                        // after the adapter has been created.
                        allSa.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 得到已绑定的设备
     */
    private void getBindDevice(final boolean refresh) {
        if (pen != null) {
            new Alarm(refresh).GetBindDeviceByGeoFence(pen.ID, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    try {
                        JSONArray arr = rs.getJSONArray("DataList");
                        int len = arr.length();
                        // Old markers are removed from the map before their list is dropped;
                        // clearing only the list would leave them drawn with no way to remove
                        // them.
                        for (Marker m : markers) {
                            m.remove();
                        }
                        markers.clear();
                        devices.clear();
                        for (int i = 0; i < len; i++) {
                            // Each row map comes from Car.getMap(), which supplies the keys that
                            // sa and onItemClick read.
                            Car car = new Car(arr.getJSONObject(i));
                            devices.add(car.getMap());
                            LatLng ll = new LatLng(car.BLat, car.BLng);
                            // One marker per device at its BLat/BLng, with the online icon when
                            // IsOnline is true and the static icon otherwise.
                            markers.add((Marker) mapView.getMap().addOverlay(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1))));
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
        if (hasFocus && isStart) {
            isStart = false;
            // Both the bound list and the popup's device list are requested here, each as its own
            // asynchronous call.
            getBindDevice(true);
            generatePw();

        }
    }

    private void generatePw() {
        View lv = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_bind_device, null);
        // Full-screen and focusable, so it takes touch and key input while shown.
        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setOutsideTouchable(true);
        // A translucent black backdrop dims the screen behind the popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        pw.setBackgroundDrawable(dw);
        pw.setAnimationStyle(R.style.mypopwindow_anim_style);
        lv.findViewById(R.id.bind_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        lv.findViewById(R.id.bind_device_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read from allDevices rather than from the views, so whatever
                // sets BindGeoFence on those entries decides what gets bound.
                List<String> selectedCar = new ArrayList<String>();
                for (Car car : allDevices) {
                    if (car.BindGeoFence)
                        selectedCar.add(car.DeviceID);
                }
                // An empty selection only shows a toast; no request is sent.
                if (selectedCar.size() == 0) {
                    Toast.makeText(x.app(), "请至少选择一个设备！", Toast.LENGTH_LONG).show();
                } else {
                    // IDs are sent as one ';'-separated string; for example, A and B give "A;B".
                    String deviceIds = TextUtils.join(";", selectedCar.toArray());
                    new Alarm().BindDeviceToGeoFence(pen.ID, deviceIds, new Model.Result() {
                        @Override
                        public void result(JSONObject rs) {
                            Toast.makeText(x.app(), "绑定成功！", Toast.LENGTH_LONG).show();
                            // After a successful bind, the popup closes and the bound list reloads
                            // with false passed to Alarm, as every reload after the first one
                            // does.
                            pw.dismiss();
                            getBindDevice(false);
                        }
                    });
                }
            }
        });
        carList = (ListView) lv.findViewById(R.id.devices_listview);
        allSa = new DeviceAdapter(allDevices);
        carList.setAdapter(allSa);
        // Must follow creating allSa, because the response handler calls
        // allSa.notifyDataSetChanged.
        getAllDevice();
    }

    @Event(R.id.poupWin_view)
    private void popupWinClick(View view) {
        // pw is null until the first window focus, so an earlier tap does nothing.
        if (pw != null) {
            pw.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
        }
    }


    @Event(R.id.warning_show_child_linear)
    private void checkbox(View view) {
        // Only flips ischecked and swaps the checkbox icon; no request is made here.
        if (ischecked) {
            ischecked = false;
            iv.setImageResource(R.drawable.icon_checkbox_unselected);
        } else {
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


    private void drawLineOrArea() {
        // A "circle" fence uses latLng and round as its centre and radius; any other AreaType is
        // treated as a list of points.
        if ("circle".equals(pen.AreaType)) {
            // Clearing the map removes every overlay, device markers included, which is why
            // onMapLoaded reloads them.
            mapView.getMap().clear();
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(pen.latLng));
            CircleOptions circle = new CircleOptions().fillColor(0x550000FF).center(pen.latLng).stroke(new Stroke(3, Color.BLUE)).radius(pen.round);
            mapView.getMap().addOverlay(circle);
        } else {
            mapView.getMap().clear();
            // The bounds include every point, so the camera fits the whole shape.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng ll : pen.latLngs) {
                builder.include(ll);
            }
            // Two points draw a line and three or more draw a polygon; fewer points draw no shape.
            if (pen.latLngs.size() == 2) {
                PolylineOptions plo = new PolylineOptions().color(Color.BLUE).points(pen.latLngs);
                mapView.getMap().addOverlay(plo);
            } else if (pen.latLngs.size() > 2) {
                PolygonOptions po = new PolygonOptions().points(pen.latLngs).fillColor(0x550000FF).stroke(new Stroke(3, Color.BLUE));
                mapView.getMap().addOverlay(po);
            }
            // The camera moves only after the shape is added, so a line or polygon fence ends up
            // fully in view.
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> car = devices.get(position);
        // Status comes from the row map built by Car.getMap() and is unboxed to int; any non-zero
        // value shows a warning toast instead of panning to the device.
        if ((int) car.get("Status") != 0) {
            Toast.makeText(x.app(), "设备已过期或未定位！！", Toast.LENGTH_LONG).show();
        } else {
            // BLat and BLng are read as boxed doubles from the same row map.
            LatLng ll = new LatLng((double) car.get("BLat"), (double) car.get("BLng"));
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
        }
    }

    @Override
    public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // position indexes devices, so the swiped row must match the list that sa shows.
        final Map<String, Object> car = devices.get(position);
        if (car != null) {
            new Alarm().UnBindDeviceToGeoFence(pen.ID, (String) car.get("DeviceID"), new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(x.app(), "解除绑定成功！", Toast.LENGTH_LONG).show();
                    getBindDevice(false);
                    // After the bound list reloads, BindGeoFence is cleared on the matching popup
                    // entry, so a later save does not bind the device again.
                    for (Car c : allDevices) {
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
