/*
 * Lists one car's stops for a chosen day. The car arrives as the "data" parcelable, and onCreate
 * binds one SimpleAdapter to the data list; getData refills that same list in place and notifies
 * the adapter. The first window focus builds the day-picker popup and loads the first day, and
 * later popup choices reset calendar and reload. Tapping a stop that has start coordinates opens
 * CarStopMapActivity on that point.
 */
package com.norrevan.risk.activiries;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Model;
import com.norrevan.risk.models.Statistics;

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
	@ViewInject(R.id.datalist)
	private ListView dataList;
	@ViewInject(R.id.right_menu)
	private LinearLayout rightMenu;
	private Car car;

	private PopupWindow pw;
	/**
	 * True until the first window focus, so the popup is built and the first day loaded only once.
	 */
	private boolean isStart = true;

	/**
	 * The day being shown. getData moves it one day forward while building its range, so each
	 * caller resets it first.
	 */
	private Calendar calendar = new GregorianCalendar();
	/**
	 * The same list instance the adapter holds. It is cleared and refilled but never replaced, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<Map<String, Object>> data = new ArrayList<>();
	private SimpleAdapter sa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		car = getIntent().getParcelableExtra("data");
		setTitle("今天");
		enableDown(true);
		sa = new SimpleAdapter(this, data, R.layout.item_carstop, new String[] { "Start_PositionTime", "End_PositionTime", "Duration", "Start_Address" }, new int[] {
				R.id.start_datetime, R.id.end_datetime, R.id.count_time, R.id.address });
		dataList.setAdapter(sa);
	}

	@Event(R.id.btn_right)
	private void rightClick(View v) {
		if (rightMenu.isShown()) {
			rightMenu.setVisibility(View.GONE);
		} else {
			rightMenu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only the first focus gain builds the popup and loads data; downClick shows that popup.
		if (hasFocus && isStart) {
			generatePopup();
			isStart = false;
			getData();
		}
	}

	/**
	 * Flattens each group's Response_StopDetailList into one row per stop, putting optional fields
	 * only when they are present. If StopStatisticsList is null, the rows from the previous load
	 * stay as they were; otherwise they are cleared first.
	 */
	private void getData() {
		String stime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";
		// the range ends at midnight of the following day
		calendar.add(Calendar.DATE, 1);
		String etime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";
		new Statistics().GetStopStatisticsByDeviceID(car.DeviceID, stime, etime, new Model.Result() {

			@Override
			public void result(JSONObject obj) {
				try {
					if (!obj.isNull("StopStatisticsList")) {
						JSONArray ja = obj.getJSONArray("StopStatisticsList");
						int len = ja.length();
						data.clear();
						for (int i = 0; i < len; i++) {
							if (!ja.getJSONObject(i).isNull("Response_StopDetailList")) {
								JSONArray ja1 = ja.getJSONObject(i).getJSONArray("Response_StopDetailList");
								int len1 = ja1.length();
								for (int j = 0; j < len1; j++) {
									Map<String, Object> m = new HashMap<String, Object>();
									// Start and end times are required. A missing one throws,
									// which ends parsing; the rows read so far are shown.
									m.put("Start_PositionTime", ja1.getJSONObject(j).getString("Start_PositionTime"));
									m.put("End_PositionTime", ja1.getJSONObject(j).getString("End_PositionTime"));
									if (!ja1.getJSONObject(j).isNull("Start_Address"))
										m.put("Start_Address", ja1.getJSONObject(j).getString("Start_Address"));
									if (!ja1.getJSONObject(j).isNull("Duration"))
										m.put("Duration", ja1.getJSONObject(j).getString("Duration"));
									if (!ja1.getJSONObject(j).isNull("Start_BLat"))
										m.put("Start_BLat", ja1.getJSONObject(j).getDouble("Start_BLat"));
									if (!ja1.getJSONObject(j).isNull("Start_BLng"))
										m.put("Start_BLng", ja1.getJSONObject(j).getDouble("Start_BLng"));
									if (!ja1.getJSONObject(j).isNull("End_BLat"))
										m.put("End_BLat", ja1.getJSONObject(j).getDouble("End_BLat"));
									if (!ja1.getJSONObject(j).isNull("End_BLng"))
										m.put("End_BLng", ja1.getJSONObject(j).getDouble("End_BLng"));
									data.add(m);
								}
							}
						}
						sa.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Notifying here as well redraws a list that was cleared or partly refilled
					// before the error.
					sa.notifyDataSetChanged();
				}

			}
		});
	}

	@Event(R.id.btn_bottom)
	private void downClick(View v) {
		// Anchored to the window's root view.
		pw.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The same day picker as the route screen. Each choice sets the title, resets calendar to now
	 * minus 0, 1 or 2 days, dismisses the popup and reloads.
	 */
	private void generatePopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_win, null);
		pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pw.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		pw.setBackgroundDrawable(dw);
		pw.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupView.findViewById(R.id.today).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("今天");
				calendar.setTime(new Date());
				pw.dismiss();
				getData();
			}
		});
		popupView.findViewById(R.id.yesterday).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("昨天");
				calendar.setTime(new Date());
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				pw.dismiss();
				getData();
			}
		});
		popupView.findViewById(R.id.more_yeserday).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("前天");
				calendar.setTime(new Date());
				calendar.add(Calendar.DAY_OF_MONTH, -2);
				pw.dismiss();
				getData();
			}
		});
	}

	/**
	 * Hides the right menu, then opens the route or trace screen, passing the car under the "data"
	 * key. The stop item only shows a toast, because this is the stop screen.
	 */
	@Event({ R.id.view_route, R.id.traceroute, R.id.stop_count })
	private void rightMenuClick(View v) {
		if (rmenu != null)
			rmenu.setVisibility(View.GONE);

		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.view_route:
			b.putParcelable("data", car);
			gotoActivity(CarRoutesMapActivity.class, b);
			break;
		case R.id.traceroute:
			b.putParcelable("data", car);
			gotoActivity(CarTraceMapActivity.class, b);
			break;
		case R.id.stop_count:
			Toast.makeText(this, "你已经在当前页面！", Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Event(value = R.id.datalist, type = AdapterView.OnItemClickListener.class)
	private void listviewItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a row with both Start_BLat and Start_BLng opens the map, since the cast values are
		// unboxed for putDouble.
		Map<String, Object> item = data.get(position);
		if (item != null && item.get("Start_BLat") != null && item.get("Start_BLng") != null) {
			Bundle b = new Bundle();
			b.putDouble("lat", (Double) item.get("Start_BLat"));
			b.putDouble("lng", (Double) item.get("Start_BLng"));
			// Start_Address may be absent, in which case addr is passed as null.
			b.putString("addr", (String) item.get("Start_Address"));
			gotoActivity(CarStopMapActivity.class, b);
		}
	}

}
