/*
 * Shows one warning passed in the intent as a WarningParcel under "data". Its text fields fill the
 * info panel, and on the first window focus a car marker is placed at its coordinates with the map
 * zoomed to level 18. The toolbar action toggles a side menu whose buttons recentre on the car or
 * switch the map between full screen and its layout size. The marker and recentre steps are
 * skipped when no parcel was passed.
 */
package com.norrevan.risk.activiries;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.WarningParcel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_warning_detail_map)
public class WarningDetailMapActivity extends BaseActivity {

	@ViewInject(R.id.mapview)
	private MapView mapView;
	@ViewInject(R.id.info)
	private LinearLayout info;
	@ViewInject(R.id.car_sn)
	private TextView carSn;
	@ViewInject(R.id.addr)
	private TextView addr;
	@ViewInject(R.id.right_menu)
	private LinearLayout rightMenu;
	@ViewInject(R.id.warning_type)
	private TextView warningType;
	@ViewInject(R.id.borrower)
	private TextView borrower;
	@ViewInject(R.id.device_sn)
	private TextView deviceSn;
	@ViewInject(R.id.datetime)
	private TextView datetime;


	private WarningParcel warning;
	private MarkerOptions localMark;
	/**
	 * Holds the map's layout params from before the first switch to full screen, so the normal
	 * size can be put back.
	 */
	RelativeLayout.LayoutParams lp=null;
	private boolean isStart = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		warning = getIntent().getParcelableExtra("data");
		initData();
		setTitle("预警详情");
		mapView.showZoomControls(false);
	}
	
	private void initData(){
		if(warning!=null){
			carSn.setText(warning.CarNumber);
			addr.setText(warning.Address);
			warningType.setText(warning.AlarmType);
			borrower.setText(warning.PledgerName);
			deviceSn.setText(warning.DeviceID);
			datetime.setText(warning.PositionTime);
		}
	}
	
	@Override 
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// The marker waits for the first focus gain, not onCreate, and isStart keeps it from being
		// added again on later focus changes.
		if(hasFocus&&isStart){
			isStart=false;
			if(warning!=null){
				// BLat and BLng from the parcel are used as given for the map position; 18.0f is
				// the zoom level, the same one rePosition uses.
				LatLng latlng = new LatLng(warning.BLat, warning.BLng);
				localMark = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_static1));
				mapView.getMap().addOverlay(localMark);
				mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 18.0f));
			}
		}
	}
	
	@Event(R.id.get_car_position)
	private void rePosition(View view){
		if(warning!=null){
			LatLng latlng = new LatLng(warning.BLat, warning.BLng);
			mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 18.0f));
		}
		
	}
	
	@Event(R.id.tool_right_action)
	private void rightClick(View view) {
		if(rightMenu.isShown()){
			rightMenu.setVisibility(View.GONE);
		}else{
			rightMenu.setVisibility(View.VISIBLE);
		}
	}

	@Event(R.id.full_screen)
	private void fullScreens(View view){
		if(info.isShown()){
			// Captured only the first time full screen is entered, so later toggles keep restoring
			// the original params and not the full-screen ones.
			if(lp==null){
				lp = ((RelativeLayout.LayoutParams) mapView.getLayoutParams());
			}
			mapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			info.setVisibility(View.GONE);
		}else{
			mapView.setLayoutParams(lp);
			info.setVisibility(View.VISIBLE);
		}
		// The side menu is hidden after either switch.
		rightMenu.setVisibility(View.GONE);
	}
}
