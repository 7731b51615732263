/*
 * Lists a car's stops for one chosen day, fetched through Statistics.GetStopStatisticsByDeviceID
 * over a midnight-to-midnight range. An adapter is bound once in onCreate to the data list. Each
 * load clears and refills that same list and then notifies the adapter. On the first window focus
 * the day popup is built and today is loaded, and each popup choice resets calendar and loads
 * again. Tapping a stop that has start coordinates opens it on a map screen.
 */
package com.sydetia.hive.activiries;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Car;
import com.sydetia.hive.models.Model;
import com.sydetia.hive.models.Statistics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_stop)
public class CarStopActivity extends BaseActivity {

    private PopupWindow pw;
    private boolean isStart = true;
    /**
     * Selected day. getData leaves it one day later, so callers must set it before each load.
     */
    private Calendar calendar = new GregorianCalendar();


    @ViewInject(R.id.right_menu)
    private LinearLayout rightMenu;

    @ViewInject(R.id.datalist)
    private ListView dataList;

    private Car car;
    /**
     * Bound to data once, so data must be changed in place; replacing the list would leave the
     * adapter on the old one.
     */
    private SimpleAdapter sa;
    /**
     * One row per stop detail, keyed by the reply's field names. Optional fields are left out of
     * the map rather than stored as null.
     */
    private List<Map<String, Object>> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Car passed in under "data". Its DeviceID keys the query, and it is passed on to the
        // sibling screens.
        car = getIntent().getParcelableExtra("data");

        setTitle("今天");

        enableDown(true);

        // Rows missing a key show that view blank, since SimpleAdapter binds an absent value as
        // empty text.
        sa = new SimpleAdapter(this, data, R.layout.item_carstop, new String[]{"Start_PositionTime", "End_PositionTime", "Duration", "Start_Address"},
                new int[]{R.id.start_datetime, R.id.end_datetime, R.id.count_time, R.id.address});
        dataList.setAdapter(sa);
    }

    @Event(R.id.right_icon)
    private void rightClick(View view) {
        if(rightMenu.isShown()) {
            rightMenu.setVisibility(View.GONE);
        } else {
            rightMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain, after which isStart is cleared.
        if(hasFocus && isStart) {
            generatePopup();
            isStart = false;
            getData();
        }
    }

    private void getData() {
        // Query range: midnight of the selected day to midnight of the following day
        String stime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";
        // Day D gives stime D 00:00:00 and etime D+1 00:00:00, and calendar stays on D+1.
        calendar.add(Calendar.DATE, 1);
        String etime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";

        new Statistics().GetStopStatisticsByDeviceID(car.DeviceID, stime, etime, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    // A null stop list skips the clearing step, so rows from the previous load
                    // stay in the list.
                    if(!rs.isNull("StopStatisticsList")) {
                        JSONArray arr = rs.getJSONArray("StopStatisticsList");
                        int len = arr.length();
                        data.clear();
                        // Details of every statistics entry are flattened into one list in reply
                        // order. For example, entries with 3 and 2 details give 5 rows, and an
                        // entry with a null detail list adds nothing.
                        for (int i = 0; i < len; i++) {
                            if (!arr.getJSONObject(i).isNull("Response_StopDetailList")) {

                                JSONArray details = arr.getJSONObject(i).getJSONArray("Response_StopDetailList");
                                int detailCount = details.length();

                                for(int j=0;j<detailCount;j++) {
                                    Map<String, Object> map = new HashMap<>();
                                    // Start and end times are required; a missing one throws,
                                    // which ends parsing at that row, and the rows read so far
                                    // are shown.
                                    map.put("Start_PositionTime", details.getJSONObject(j).getString("Start_PositionTime"));
                                    map.put("End_PositionTime", details.getJSONObject(j).getString("End_PositionTime"));
                                    // Optional fields are added only when present and non-null.
                                    // Coordinates are stored as Double for listviewItemClick to
                                    // read.
                                    if (!details.getJSONObject(j).isNull("Start_Address"))
                                        map.put("Start_Address", details.getJSONObject(j).getString("Start_Address"));
                                    if (!details.getJSONObject(j).isNull("Duration"))
                                        map.put("Duration", details.getJSONObject(j).getString("Duration"));
                                    if (!details.getJSONObject(j).isNull("Start_BLat"))
                                        map.put("Start_BLat", details.getJSONObject(j).getDouble("Start_BLat"));
                                    if (!details.getJSONObject(j).isNull("Start_BLng"))
                                        map.put("Start_BLng", details.getJSONObject(j).getDouble("Start_BLng"));
                                    if (!details.getJSONObject(j).isNull("End_BLat"))
                                        map.put("End_BLat", details.getJSONObject(j).getDouble("End_BLat"));
                                    if (!details.getJSONObject(j).isNull("End_BLng"))
                                        map.put("End_BLng", details.getJSONObject(j).getDouble("End_BLng"));
                                    data.add(map);
                                }
                            }
                        }

                        // One notify after the whole reply is parsed.
                        sa.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Also notifies on failure, because data may already be cleared or partly
                    // refilled.
                    sa.notifyDataSetChanged();
                }
            }
        });
    }

    @Event(R.id.down_menu)
    private void downClick(View view) {
        // Anchored at the bottom of the window's root view. pw exists only after the first window
        // focus.
        pw.showAtLocation(this.getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
    }

    private void generatePopup() {
        LayoutInflater lli = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lv = lli.inflate(R.layout.popup_win, null);

        pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        pw.setBackgroundDrawable(dw);
        pw.setAnimationStyle(R.style.mypopwindow_anim_style);

        lv.findViewById(R.id.today).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle("今天");
                // Each choice resets calendar to now and then steps back 0, 1 or 2 days before
                // getData advances it again.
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

    @Event({R.id.view_route, R.id.traceroute, R.id.stop_count})
    private void rightMenuClick(View view) {
        if(rmenu != null)
            rmenu.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        // Sibling screens receive the car under "data"; this screen's own entry only shows a
        // toast.
        switch (view.getId()) {
            case R.id.view_route:
                bundle.putParcelable("data", car);
                gotoActivity(CarRoutesMapActivity.class, bundle);
                break;
            case R.id.traceroute:
                bundle.putParcelable("data", car);
                gotoActivity(CarTraceMapActivity.class, bundle);
                break;
            case R.id.stop_count:
                Toast.makeText(this, "你已经在当前页面！", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Event(value = R.id.datalist, type=AdapterView.OnItemClickListener.class)
    private void listviewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the stop on the map, passing the stop's start coordinates and address as "lat",
        // "lng" and "addr". A stop without start coordinates has no place to show.
        Map<String, Object> d = data.get(position);
        // Positions match data because the adapter is bound to this same list. Start_Address may
        // be absent, in which case it is passed as null.
        if(d != null && d.get("Start_BLat") != null && d.get("Start_BLng") != null) {
            Bundle bundle = new Bundle();
            bundle.putDouble("lat", (Double)d.get("Start_BLat"));
            bundle.putDouble("lng", (Double)d.get("Start_BLng"));
            bundle.putString("addr", (String)d.get("Start_Address"));
            gotoActivity(CarStopMapActivity.class, bundle);
        }
    }
}
