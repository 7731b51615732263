/*
 * Shows one alarm's details and its position on a Baidu map. The WarningParcel from the intent
 * fills the text fields in onCreate. The first time the window gains focus, a car marker goes at
 * BLat/BLng and the map zooms to level 18 on it. The header button toggles a side menu whose
 * actions re-center the map or switch between a full-screen map and the info panel; the map's
 * original layout params are kept so they can be restored.
 */
package com.sydetia.hive.activiries;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.WarningParcel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//预警详情
@ContentView(R.layout.activity_warning_detail_map)
public class WarningDetailMapActivity extends BaseActivity {
    private WarningParcel warning;
    private MarkerOptions localMark;
    @ViewInject(R.id.mapview)
    private MapView mapView;
    @ViewInject(R.id.car_sn)//车牌
    private TextView carSn;
    @ViewInject(R.id.borrower)
    private TextView borrower;//质押方
    @ViewInject(R.id.warning_type)
    private TextView warningType;//预警类型
    @ViewInject(R.id.addr)
    private TextView addr;//地址
    @ViewInject(R.id.device_sn)
    private TextView deviceSn;//终端编号
    @ViewInject(R.id.datetime)
    private TextView datetime;//时间

    @ViewInject(R.id.right_menu)
    private LinearLayout rightMenu;
    @ViewInject(R.id.info)
    private LinearLayout info;//车牌，质押方，预警类型
    /**
     * The map's original layout params, saved on the first switch to full screen and restored when
     * leaving it.
     */
    RelativeLayout.LayoutParams lp = null;
    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when no data extra is passed; initData, the focus handler and rePosition each check
        // for null before using it.
        warning = getIntent().getParcelableExtra("data");
        initData();
        setTitle("预警详情");
        setRightBtnLabel("菜单"); // shows header_right_btn, the view rightClick is bound to
        mapView.showZoomControls(false); // 不 显示手动缩放标志
    }

    //显示相关数据
    private void initData() {
        if(warning != null) {
            carSn.setText(warning.CarNumber);
            addr.setText(warning.Address);
            warningType.setText(warning.AlarmType);
            borrower.setText(warning.PledgerName);
            deviceSn.setText(warning.DeviceID);
            datetime.setText(warning.PositionTime);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The marker and zoom wait for window focus and run once; a null warning leaves the map
        // untouched.
        if(hasFocus && isStart && warning != null) {
            isStart = false;
            LatLng latlng = new LatLng(warning.BLat, warning.BLng);
            localMark = new MarkerOptions().position(latlng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_static1));
            mapView.getMap().addOverlay(localMark);
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 18));
        }
    }

    //设备定位
    @Event(R.id.reposition)
    private void rePosition(View view) {
        if(warning != null) {
            LatLng latlng = new LatLng(warning.BLat, warning.BLng);
            // Re-centers at zoom 18 on the same stored point, without adding a second marker.
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 18));
        }
    }

    @Event(R.id.header_right_btn)
    private void rightClick(View view) {
        //切换右侧菜单的显示
        if(rightMenu.isShown()) {
            rightMenu.setVisibility(View.GONE);
        } else {
            rightMenu.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.fullscreen)
    private void fullScreens(View view) {
        // A visible info panel means normal mode: save the params once, then stretch the map.
        // Otherwise the saved params are put back, which relies on lp having been saved by an
        // earlier switch to full screen.
        if(info.isShown()) {
            if(lp == null) {
                lp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
            }
            mapView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            info.setVisibility(View.GONE);
        } else {
            mapView.setLayoutParams(lp);
            info.setVisibility(View.VISIBLE);
        }
        // The side menu is hidden after either switch.
        rightMenu.setVisibility(View.GONE);
    }
}
