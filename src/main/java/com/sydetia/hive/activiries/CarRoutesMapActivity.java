/*
 * Shows a car's recorded positions for one chosen day on a Baidu map, requested through
 * GPS.getReplayByDeviceID over a midnight-to-midnight range. On the first window focus the day
 * popup is built and today's points are loaded, and each popup choice resets calendar and loads
 * again. A reply flagged HighFrequency is drawn as a polyline by drawLine. Any other reply fills
 * the list below the map and marks the first point. The points in data also drive playback, which
 * moves the single shared marker localMark one point per tick until it is stopped or reaches the
 * end.
 */
package com.sydetia.hive.activiries;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.bases.CApplication;
import com.sydetia.hive.models.Car;
import com.sydetia.hive.models.GPS;
import com.sydetia.hive.models.Model;
import com.sydetia.hive.models.Route;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_car_routes)
public class CarRoutesMapActivity extends BaseActivity implements BDLocationListener {
    /**
     * Day-picker popup. It stays null until the first window focus, so downClick depends on that
     * focus having happened.
     */
    private PopupWindow pw;
    /**
     * Guards onWindowFocusChanged so the popup is built and the first load runs once, not on every
     * regained focus.
     */
    private boolean isStart = true;
    /**
     * Selected day, starting at the current time. getData moves it one day forward, so each load
     * must set it again first, as the popup handlers do.
     */
    private Calendar calendar = new GregorianCalendar();


    @ViewInject(R.id.main)
    private RelativeLayout main;

    @ViewInject(R.id.right_menu)
    private LinearLayout rightMenu;

    @ViewInject(R.id.mapview)
    private MapView mapView;

    @ViewInject(R.id.datalist)
    private ListView dataList;

    @ViewInject(R.id.full_btn)
    private ImageView fullBtn;

    @ViewInject(R.id.trace_routes)
    private Button traceBtn;

    /**
     * Car passed in under the "data" extra. Its DeviceID keys the query and IsOnline picks the
     * marker icon.
     */
    private Car car;

    /**
     * Points of the last load, in reply order. Entries are Route objects, read both by key (BLat,
     * BLng) and by field.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    public SimpleAdapter sa;
    /**
     * The one car marker shared by loading, playback, list taps and rePosition. It is created when
     * first needed and moved after that.
     */
    private Marker localMark;
    /**
     * Map layout params saved on the first switch to full screen and put back when leaving it.
     */
    RelativeLayout.LayoutParams lp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read under the same "data" key that rightMenuClick uses when it opens the sibling
        // screens. Later steps read its fields without a null check.
        car = getIntent().getParcelableExtra("data");

        setTitle("今天");

        enableDown(true);
        mapView.showZoomControls(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain. isStart is cleared here, so later focus changes do
        // nothing.
        if(hasFocus && isStart) {
            generatePopup();
            isStart = false;

            getData();
        }
    }

    /**
     * Draws the loaded day as a route: a marker at the first point, a blue polyline through all
     * points, and the camera fitted to their bounds. With one point the camera only centres on the
     * marker. With none the map is left empty and localMark stays null.
     */
    private void drawLine() {
        List<LatLng> list = new ArrayList<>();
        mapView.getMap().clear();
        // The old marker went with clear(); a load with points adds a new one.
        localMark = null;
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        int i = 0;
        for (Map<String, Object> m : data) {
            LatLng ll = new LatLng((Double) m.get("BLat"), (Double) m.get("BLng"));
            // Only the first point gets the marker; later points only extend the line and the
            // bounds.
            if (i == 0) {
                MarkerOptions option = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(car.IsOnline?R.drawable.car_online1: R.drawable.car_static1));
                localMark = (Marker) mapView.getMap().addOverlay(option);
            }
            i ++;
            list.add(ll);
            bounds.include(ll);
        }

        // A line needs at least two points, and the bounds are built only in that case.
        if (list.size() > 1) {
            PolylineOptions plo = new PolylineOptions().color(Color.BLUE).points(list);
            mapView.getMap().addOverlay(plo);
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build()));
        } else {
            if (localMark != null) {
                mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(localMark.getPosition()));
            }
        }
    }

    private void getData() {
        // Query range: midnight of the selected day to midnight of the following day
        String stime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";
        // Advances the shared calendar. For example, a selected day D yields stime D 00:00:00 and
        // etime D+1 00:00:00, and calendar is left on D+1.
        calendar.add(Calendar.DATE, 1);
        String etime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";

        new GPS().getReplayByDeviceID(car.DeviceID, stime, etime, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    // data is replaced by a new list before parsing, so if a row fails, the points
                    // parsed so far remain in data.
                    data = new ArrayList<>();
                    for(int i=0;i<len;i++) {
                        // HighFrequency chooses the Route constructor for every row; the other
                        // form also takes this activity.
                        data.add(rs.getBoolean("HighFrequency")?new Route(arr.getJSONObject(i)):new Route(CarRoutesMapActivity.this, arr.getJSONObject(i)));
                    }

                    // Low-frequency replies get a fresh adapter over the new list, and the list
                    // and full-screen button are shown. The map centres on the first point without
                    // drawing a line.
                    if(!rs.getBoolean("HighFrequency")) {
                        sa = new SimpleAdapter(x.app(), data, R.layout.item_car_route, new String[]{"PositionTime", "Address"},
                                new int[]{R.id.datetime, R.id.addr});
                        dataList.setAdapter(sa);
                        dataList.setVisibility(View.VISIBLE);
                        fullBtn.setVisibility(View.VISIBLE);

                        // An empty reply leaves the marker and camera where they were.
                        if (data.size() > 0) {
                            LatLng ll = new LatLng((Double) data.get(0).get("BLat"), (Double) data.get(0).get("BLng"));
                            if (localMark == null) {
                                MarkerOptions option = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(car.IsOnline?R.drawable.car_online1: R.drawable.car_static1));
                                localMark = (Marker) mapView.getMap().addOverlay(option);
                            } else {
                                localMark.setPosition(ll);
                            }
                            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(ll), 18);
                        }
                    } else {
                        // drawLine clears the map and rebuilds the marker from data.
                        drawLine();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(x.app(), "服务器返回数据格式错误！", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes the next pending playback step do nothing, which ends the chain.
        // playPosition is kept, so playback can resume from there.
        isPlaying = false;
    }

    private int playPosition = 0;
    private boolean isPlaying = false;

    /**
     * Plays the route as a chain of steps, one point every 100 ms; for example, 50 points take
     * about 5 seconds. Each step rechecks isPlaying when it runs, so stopping takes effect within
     * one tick. When position reaches the list size, the button text and the flag are reset.
     */
    private void playRoute(int position) {
        int len = data.size();
        if(len == 0) {
            Toast.makeText(this, "没有任何线路！", Toast.LENGTH_LONG).show();
        } else if(position + 1 <= len && isPlaying) {
            playPosition = position;
            // Each step is posted with a 100 ms delay and schedules the next one only after it
            // runs, so no call stack builds up across points.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked at run time, because stop, pause or rePosition may have cleared
                    // the flag during the delay.
                    if(isPlaying) {
                        // Cast to Route so BLat and BLng can be read as fields; every entry that
                        // getData builds is a Route.
                        Route<String, Object> map = (Route<String, Object>) data.get(position);
                        LatLng ll = new LatLng(map.BLat, map.BLng);
                        if (localMark == null) {
                            MarkerOptions option = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));
                            localMark = (Marker) mapView.getMap().addOverlay(option);
                        } else {
                            localMark.setPosition(ll);
                        }
                        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(ll), 18);
                        playRoute(position + 1);
                    }
                }
            }, 100);
        } else {
            traceBtn.setText("播放轨迹");
            isPlaying = false;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The device fix is used once: the listener is removed and the service is stopped right
        // away.
        LatLng latlng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        ((CApplication)getApplication()).locationService.unregisterListener(this);
        ((CApplication)getApplication()).locationService.stop();
        // When car.Status is 0, the car's own coordinates replace the device fix and a marker is
        // added there. Otherwise the camera goes to the device location at zoom 18 with no marker.
        if(car.Status == 0) {
            latlng = new LatLng(car.BLat, car.BLng);
            MarkerOptions option = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));
            localMark = (Marker) mapView.getMap().addOverlay(option);
        }
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 18.0f));
    }

    @Event(R.id.find_car_btn)
    private void rePosition(View view) {
        // Resets playback to the start and stops it, so a pending step then does nothing. The
        // marker goes back to the first point, but the camera is not moved.
        playPosition = 0;
        isPlaying = false;
        if(localMark != null && data.size() > 0) {
            Route route = (Route)data.get(0);
            localMark.setPosition(new LatLng(route.BLat, route.BLng));
        }
    }

    @Event(R.id.down_menu)
    private void downClick(View view) {
        // Anchored at the bottom of the root layout main. pw exists only after the first window
        // focus.
        pw.showAtLocation(main, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.right_icon)
    private void rightClick(View view) {
        if(rightMenu.isShown()) {
            rightMenu.setVisibility(View.GONE);
        } else {
            rightMenu.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.full_btn)
    private void fullScreens(View view) {
        // The toggle follows the list's visibility: a shown list means enter full screen, a hidden
        // list means restore lp.
        if(dataList.isShown()) {
            // Saved only once, so repeated toggles keep the original params rather than the
            // MATCH_PARENT ones.
            if(lp == null)
                lp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
            mapView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dataList.setVisibility(View.GONE);
            traceBtn.setVisibility(View.GONE);
        }
        else {
            mapView.setLayoutParams(lp);
            dataList.setVisibility(View.VISIBLE);
            traceBtn.setVisibility(View.VISIBLE);
        }
        rightMenu.setVisibility(View.GONE);
    }

    private void generatePopup() {
        LayoutInflater lli = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lv = lli.inflate(R.layout.popup_win, null);

        // Focusable, full-screen popup dismissed by outside touches, with a semi-transparent black
        // background.
        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        pw.setBackgroundDrawable(dw);
        pw.setAnimationStyle(R.style.mypopwindow_anim_style);

        lv.findViewById(R.id.today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle("今天");
                // Each choice resets calendar to now before getData, which would otherwise start
                // from the day after the last query. Yesterday and the day before step back 1 or 2
                // days.
                calendar.setTime(new Date());

                pw.dismiss();

                getData();
            }
        });
        lv.findViewById(R.id.yesterday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle("昨天");
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, -1);

                pw.dismiss();
                getData();
            }
        });
        lv.findViewById(R.id.more_yeserday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle("前天");
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, -2);

                pw.dismiss();
                getData();
            }
        });
    }

    @Event(R.id.trace_routes)
    private void playClicks(View v) {
        // Toggles playback. Only the start branch runs playRoute; stopping just clears the flag
        // for the pending step to see.
        if(!isPlaying) {
            traceBtn.setText("停止播放");
            isPlaying = true;
            // Resumes from playPosition only if at least one point follows it; otherwise playback
            // restarts at 0. With 10 points and playPosition 9, 9+1<10 is false, so playback restarts
            // at 0.
            if(playPosition + 1 < data.size())
                playRoute(playPosition);
            else
                playRoute(0);
        } else {
            traceBtn.setText("播放轨迹");
            isPlaying = false;
        }
    }

    @Event(value = R.id.datalist, type=AdapterView.OnItemClickListener.class)
    private void listviewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A high-frequency day replaces data but leaves the list on the previous day's adapter, so
        // the row is read from the adapter.
        Route route = (Route) parent.getItemAtPosition(position);
        if(route != null) {
            LatLng ll = new LatLng(route.BLat, route.BLng);
            // Centres on the tapped point at zoom 18 and moves the shared marker there, creating
            // it if drawLine left it null.
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, 18.0f));
            if (localMark != null) {
                localMark.setPosition(ll);
            } else {
                MarkerOptions option = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));
                localMark = (Marker) mapView.getMap().addOverlay(option);
            }
        }
    }

    @Event({R.id.view_route, R.id.traceroute, R.id.stop_count})
    private void rightMenuClick(View view) {
        if(rmenu != null)
            rmenu.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        // Sibling screens get the same car under "data"; choosing this screen only shows a toast.
        switch (view.getId()) {
            case R.id.view_route:
                Toast.makeText(this, "你已经在当前页面！", Toast.LENGTH_LONG).show();
                break;
            case R.id.traceroute:
                bundle.putParcelable("data", car);
                gotoActivity(CarTraceMapActivity.class, bundle);
                break;
            case R.id.stop_count:
                bundle.putParcelable("data", car);
                gotoActivity(CarStopActivity.class, bundle);
                break;
        }
    }
}
