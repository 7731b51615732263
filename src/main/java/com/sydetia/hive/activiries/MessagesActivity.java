/*
 * Shows one stored alert notification, reading every value from Model under keys prefixed Alert_.
 * onCreate clears the new-message flag, fills the text views and caches the alert's latitude and
 * longitude. The location button then hands those coordinates, type 1 and the detail text to
 * CarStopMapActivity.
 */
package com.sydetia.hive.activiries;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Model;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//通知详情
@ContentView(R.layout.activity_messages)
public class MessagesActivity extends BaseActivity {
    @ViewInject(R.id.alertTime)
    private TextView alertTime;//预警时间
    @ViewInject(R.id.name)
    private TextView fname;
    @ViewInject(R.id.deviceSn)
    private TextView deviceSn;//终端编号
    @ViewInject(R.id.carSn)
    private TextView carSn;
    @ViewInject(R.id.alertType)
    private TextView alertType;
    @ViewInject(R.id.alertDetail)
    private TextView alertDetail;

    /**
     * Filled once in onCreate; viewMapClick sends these cached values rather than reading Model
     * again.
     */
    private double lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("通知");
        // Stores isNewMsg as false as soon as this screen opens.
        Model.saveData("isNewMsg", false);
        carSn.setText(Model.getStr("Alert_CarNumber"));//车牌
        alertTime.setText(Model.getStr("Alert_PositionTime"));//定位时间
        fname.setText(Model.getStr("Alert_PledgerName"));
        deviceSn.setText(Model.getStr("Alert_InternalNum"));
        alertType.setText(Model.getStr("Alert_AlarmType"));
        alertDetail.setText(Model.getStr("Alert_detail"));
        // Stored as floats and widened to double here; Bundle.putDouble in viewMapClick carries
        // them on.
        lat = Model.getFloat("Alert_Lat");
        lng = Model.getFloat("Alert_Lng");
    }

    @Event(R.id.bt_alertlocation)
    private void viewMapClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", this.lat);
        bundle.putDouble("lng", this.lng);
        bundle.putInt("type", 1);
        // The address is read from Model again, not taken from the alertDetail view, so it matches
        // what onCreate showed unless the stored value changed.
        bundle.putString("addr", Model.getStr("Alert_detail"));
        gotoActivity(CarStopMapActivity.class, bundle);
    }
}
