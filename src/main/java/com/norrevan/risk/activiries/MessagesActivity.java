/*
 * Shows a single alert notification whose fields were stored earlier in Model under "Alert_*"
 * keys, and clears the "isNewMsg" flag when the screen opens. Tapping the detail text opens
 * CarStopMapActivity at the stored alert coordinates.
 */
package com.norrevan.risk.activiries;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Model;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_messages)
public class MessagesActivity extends BaseActivity {



	@ViewInject(R.id.carSn)
	private TextView carSn;//车牌号
	@ViewInject(R.id.alertTime)
	private TextView alertTime;//报警时间
	@ViewInject(R.id.name)
	private TextView fname;//出质人名称
	@ViewInject(R.id.deviceSn)
	private TextView deviceSn;//设备号
	@ViewInject(R.id.alertType)
	private TextView alertType;//警告类型
	@ViewInject(R.id.alertDetail)
	private TextView alertDetail;//msg



	/**
	 * Alert coordinates are read as floats from Model and widened to double; they are passed on to
	 * the map screen opened by viewMapClick.
	 */
	private double lat;
	private double lng;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("通知");


		// The flag is reset before the fields are read, so opening this screen counts as having
		// seen the newest alert.
		Model.saveData("isNewMsg", false);

		carSn.setText(Model.getStr("Alert_CarNumber"));
		alertTime.setText(Model.getStr("Alert_PositionTime"));
		fname.setText(Model.getStr("Alert_PledgerName"));
		deviceSn.setText(Model.getStr("Alert_InternalNum"));
		alertType.setText(Model.getStr("Alert_AlarmType"));
		alertDetail.setText(Model.getStr("Alert_detail"));

		lat = Model.getFloat("Alert_Lat");
		lng = Model.getFloat("Alert_Lng");
	}

	@Event(R.id.alertDetail)
	private void viewMapClick(View v){
		Bundle data = new Bundle();
		data.putDouble("lat", lat);
		data.putDouble("lng", lng);
		// Sends a fixed type of 1 and repeats the stored alert detail as "addr"; lat and lng are
		// the values loaded in onCreate.
		data.putInt("type", 1);
		data.putString("addr", Model.getStr("Alert_detail"));
		gotoActivity(CarStopMapActivity.class, data);

	}
}
