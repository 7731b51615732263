/*
 * Shows one car's GPS records for a chosen day on a Baidu map and can replay them point by point.
 * The car arrives as the "data" parcelable. The first window focus builds the day-picker popup and
 * calls getData, and each popup choice resets calendar before calling getData again. getData asks
 * GPS for the day's records and then follows the HighFrequency flag: it either draws them as a
 * polyline via drawLine, or lists them with time and address and puts the marker on the first one.
 * Replay, list taps and the reset button share data, localMark, isPlaying and playPosition, and
 * playRoute keeps re-posting itself on the x.task() handler while isPlaying holds.
 */
package com.norrevan.risk.activiries;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.bases.CApplication;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.GPS;
import com.norrevan.risk.models.Model;
import com.norrevan.risk.models.Route;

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
	@ViewInject(R.id.mapview)
	private MapView mapView;
	@ViewInject(R.id.datalist)
	private ListView dataList;
	@ViewInject(R.id.full_btn)
	private ImageView fullBtn;
	@ViewInject(R.id.main)
	private RelativeLayout main;
	@ViewInject(R.id.trace_routes)
	private Button traceBtn;
	@ViewInject(R.id.right_menu)
	private LinearLayout rightMenu;
	private PopupWindow pw;
	/**
	 * Holds the loaded day's points. Replay and reset cast elements to Route, so anything stored
	 * here has to be a Route or those casts throw.
	 */
	private List<Map<String, Object>> data = new ArrayList<>();
	public SimpleAdapter sa;
	private Car car;

	/**
	 * The one car marker that replay, list taps and reset move. It is created wherever it is still
	 * null, and it is set back to null only when getData clears the map for a list day.
	 */
	private Marker localMark;

	/**
	 * The map's layout params from before the first full-screen switch, cached once so that every
	 * later toggle restores the same size.
	 */
	RelativeLayout.LayoutParams lp = null;
	/**
	 * True until the first window focus, so the popup is built and the first day loaded only once.
	 */
	private boolean isStart = true;

	/**
	 * The day being shown. getData moves it one day forward while building its range, so each
	 * caller sets it again before calling getData.
	 */
	private Calendar calendar = new GregorianCalendar();
	private int playPosition = 0;

	/**
	 * Every pending replay step checks this flag. Clearing it makes the next step do nothing,
	 * which is how pause, stop and reset end a replay.
	 */
	private boolean isPlaying = false;
	/**
	 * The last step posted by playRoute, kept so playClicks can cancel it.
	 */
	private Runnable playStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		car = getIntent().getParcelableExtra("data");
		setTitle("今天");
		enableDown(true);
		mapView.showZoomControls(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus gain; downClick shows the popup that is built here.
		if (hasFocus && isStart) {
			generatePopup();
			isStart = false;
			getData();
		}
	}

	/**
	 * Draws a high-frequency day: a marker on the first point, a blue polyline through all points,
	 * and a camera move that fits them all. With a single point there is nothing to join, so the
	 * camera just centers on the marker. Coordinates are read by the "BLat"/"BLng" keys and cast
	 * to Double.
	 */
	private void drawLine() {
		final List<LatLng> points = new ArrayList<LatLng>();
		mapView.getMap().clear();
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();
		int count = 0;
		for (Map<String, Object> item : data) {
			LatLng latLng = new LatLng((Double) item.get("BLat"), (Double) item.get("BLng"));
			if (count == 0) {
				MarkerOptions option = new MarkerOptions().position(latLng)
						.icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));

				localMark = (Marker) mapView.getMap().addOverlay(option);
			}
			count++;
			points.add(latLng);
			bounds.include(latLng);
		}
		if (points.size() > 1) {
			OverlayOptions polylineOptions = new PolylineOptions().color(Color.BLUE).points(points);
			mapView.getMap().addOverlay(polylineOptions);
			mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds.build()));
		} else {
			if (localMark != null) {
				mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(localMark.getPosition()));
			}
		}
	}

	private void getData() {
		// When calendar is on day D, this start is D at 00:00:00, and after the add below the end
		// is D+1 at 00:00:00.
		String stime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";
		// the range ends at midnight of the following day
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		String etime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " 00:00:00";
		new GPS().getReplayByDeviceID(car.DeviceID, stime, etime, new Model.Result() {

			@Override
			public void result(JSONObject obj) {
				try {
					// Each entry becomes a Route. The HighFrequency flag picks which Route
					// constructor is used, and below it decides whether the day is drawn as a line
					// or shown as a list.
					JSONArray ja = obj.getJSONArray("DataList");
					int size = ja.length();
					data = new ArrayList<>();
					for (int i = 0; i < size; i++) {
						data.add(obj.getBoolean("HighFrequency") ? new Route(ja.getJSONObject(i)) : new Route(CarRoutesMapActivity.this, ja.getJSONObject(i)));
					}

					if (!obj.getBoolean("HighFrequency")) {
						// Removes a line drawn for an earlier day; the marker is added again below.
						mapView.getMap().clear();
						localMark = null;
						// A new adapter is built over the new list on each list day, with
						// PositionTime and Address filling each row.
						sa = new SimpleAdapter(x.app(), data, R.layout.item_car_route, new String[] { "PositionTime", "Address" }, new int[] { R.id.datetime, R.id.addr });
						dataList.setAdapter(sa);
						dataList.setVisibility(View.VISIBLE);
						fullBtn.setVisibility(View.VISIBLE);
						// The marker starts on the first point, which is also where replay and
						// reset begin.
						if (data.size() > 0) {
							LatLng latLng = new LatLng((Double) data.get(0).get("BLat"), (Double) data.get(0).get("BLng"));
							if (localMark == null) {
								MarkerOptions option = new MarkerOptions().position(latLng)
										.icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));
								localMark = (Marker) mapView.getMap().addOverlay(option);
							} else {
								localMark.setPosition(latLng);
							}
							mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng), 18);
						}
					} else {
						drawLine();

					}

				} catch (JSONException e) {
					// A malformed response is only logged. By then data may already be replaced or
					// partly filled.
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops replay at its next step. playPosition is kept so that the trace button can resume
		// from it.
		isPlaying = false;
	}

	/**
	 * Replays one point every 100 ms by re-posting itself with the next index, so 50 points take
	 * about 5 s. playPosition keeps the last index reached so replay can resume there.
	 */
	private void playRoute(final int position) {

		int len = data.size();
		if (len == 0) {
			Toast.makeText(this, "没有任何线路！", Toast.LENGTH_LONG).show();
		} else {
			// position + 1 <= len is the same as position < len. Once the index passes the last
			// point, the button label is reset and replay ends.
			if (position + 1 <= len && isPlaying) {
				playPosition = position;
				x.task().postDelayed(playStep = new Runnable() {
					@Override
					public void run() {
						if (isPlaying) {
							Route d = (Route) data.get(position);
							LatLng latLng = new LatLng(d.BLat, d.BLng);
							if (localMark == null) {
								MarkerOptions option = new MarkerOptions().position(latLng)
										.icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));
								localMark = (Marker) mapView.getMap().addOverlay(option);
							} else {
								localMark.setPosition(latLng);
							}
							mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng), 18);

							// This call only schedules the next step and returns, so the stack
							// does not grow from point to point.
							playRoute(position + 1);
						}

					}
				}, 100);

			} else {
				traceBtn.setText("播放轨迹");
				isPlaying = false;
			}
		}
	}

	/**
	 * Handles a single fix: the listener is removed and the location service stopped at once. A
	 * car with Status 0 gets a marker at its stored BLat/BLng and the camera goes there. Otherwise
	 * the camera goes to the device's own fix, at zoom 18.
	 */
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		LatLng latlng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
		((CApplication) getApplication()).locationService.unregisterListener(this);
		((CApplication) getApplication()).locationService.stop();
		if (car.Status == 0) {
			latlng = new LatLng(car.BLat, car.BLng);
			MarkerOptions option = new MarkerOptions().position(latlng)
					.icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));
			localMark = (Marker) mapView.getMap().addOverlay(option);
		}

		mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 18));
	}

	@Event(R.id.to_my)
	private void rePosition(View v) {
		// Resets replay to the start. A step that is still pending sees isPlaying false and does
		// nothing, and the marker goes back to the first point when a day is loaded.
		playPosition = 0;
		isPlaying = false;
		traceBtn.setText("播放轨迹");
		if (localMark != null && data.size() > 0) {
			Route d = (Route) data.get(0);
			localMark.setPosition(new LatLng(d.BLat, d.BLng));
		}
	}

	@Event(R.id.btn_bottom)
	private void downClick(View v) {
		// Shows the day picker from the bottom of the screen.
		pw.showAtLocation(main, Gravity.BOTTOM, 0, 0);
	}

	@Event(R.id.btn_right)
	private void rightClick(View v) {
		if (rightMenu.isShown()) {
			rightMenu.setVisibility(View.GONE);
		} else {
			rightMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles a full-screen map. While the list is visible, the map's params are cached in lp and
	 * replaced by match-parent ones, and the list and trace button are hidden. Otherwise the
	 * cached params and both views come back. The right menu closes in either case.
	 */
	@Event(R.id.full_btn)
	private void fullScreens(View v) {
		if (dataList.isShown()) {
			if (lp == null)
				lp = (android.widget.RelativeLayout.LayoutParams) mapView.getLayoutParams();
			mapView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			dataList.setVisibility(View.GONE);
			traceBtn.setVisibility(View.GONE);
		} else {
			mapView.setLayoutParams(lp);
			dataList.setVisibility(View.VISIBLE);
			traceBtn.setVisibility(View.VISIBLE);
		}
		rightMenu.setVisibility(View.GONE);
	}

	/**
	 * Builds the day-picker popup. Each of the three choices sets the title, resets calendar to
	 * now and steps it back 0, 1 or 2 days, dismisses the popup, then reloads. For yesterday, the
	 * range runs from midnight of yesterday to midnight of today.
	 */
	private void generatePopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_win, null);
		// Fills the screen and is focusable, and sits over a translucent black backdrop.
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

	@Event(R.id.trace_routes)
	private void playClicks(View v) {
		// Toggles replay. Stopping only clears isPlaying, and the pending step then ends by
		// itself.
		if (!isPlaying) {
			traceBtn.setText("停止播放");
			isPlaying = true;
			// A step still pending from a replay stopped within the last 100 ms would otherwise
			// run as a second chain.
			x.task().removeCallbacks(playStep);
			// Resumes from playPosition unless replay last reached the final point. With 10 points, a
			// stop at 4 resumes at 4, while a finished run (playPosition 9) restarts at 0.
			if (playPosition + 1 < data.size()) {
				playRoute(playPosition);
			} else {
				playRoute(0);
			}
		} else {
			traceBtn.setText("播放轨迹");
			isPlaying = false;
		}
	}

	@Event(value = R.id.datalist, type = AdapterView.OnItemClickListener.class)
	private void listviewItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A high-frequency day replaces data but leaves the list on the previous day's adapter, so
		// the row is read from the adapter.
		Route item = (Route) parent.getItemAtPosition(position);
		if (item != null) {
			// Centers on the tapped point at zoom 18 and moves the marker there, creating the
			// marker if the map was cleared.
			LatLng latLng = new LatLng(item.BLat, item.BLng);
			mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 18f));
			if (localMark != null) {
				localMark.setPosition(latLng);
			} else {
				MarkerOptions option = new MarkerOptions().position(latLng)
						.icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1));
				localMark = (Marker) mapView.getMap().addOverlay(option);
			}
		}
	}

	/**
	 * Handles the shared right menu. It hides the menu, then opens the trace or stop screen,
	 * passing the car under the same "data" key that onCreate reads. The route item only shows a
	 * toast, because this is the route screen.
	 */
	@Event({ R.id.view_route, R.id.traceroute, R.id.stop_count })
	private void rightMenuClick(View v) {
		if (rmenu != null)
			rmenu.setVisibility(View.GONE);

		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.view_route:
			Toast.makeText(this, "你已经在当前页面！", Toast.LENGTH_LONG).show();
			break;
		case R.id.traceroute:
			b.putParcelable("data", car);
			gotoActivity(CarTraceMapActivity.class, b);
			break;
		case R.id.stop_count:
			b.putParcelable("data", car);
			gotoActivity(CarStopActivity.class, b);
			break;
		}
	}
}
