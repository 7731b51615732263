/*
 * Shows live device and status details for one car. The Car passed in the intent extra "data"
 * supplies the DeviceID; on first focus, a position query by that ID replaces car with the reply,
 * and initData writes its fields into the text views.
 */
package com.norrevan.risk.activiries;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_detail_map)
public class CarDetailMapActivity extends BaseActivity {
    @ViewInject(R.id.carSn)
    private TextView carSn;
    @ViewInject(R.id.sim)
    private TextView simnum;
    @ViewInject(R.id.addr)
    private TextView addr;
    @ViewInject(R.id.fname)
    private TextView borrower;
    @ViewInject(R.id.internum)
    private TextView deviceName;
    @ViewInject(R.id.model)
    private TextView deviceModel;
    @ViewInject(R.id.bl)
    private TextView battery;
    //在线状态标签
    @ViewInject(R.id.status)
    private TextView statusLabel;
    @ViewInject(R.id.datetime)
    private TextView datetime;
    @ViewInject(R.id.imei)
    private TextView imei;
    @ViewInject(R.id.start_time)
    private TextView stime;
    @ViewInject(R.id.end_time)
    private TextView etime;
    //车辆
    @ViewInject(R.id.cstatus)
    private TextView cstatusLabel;

    /**
     * Starts as the Car from the intent and is replaced by the query reply; the DeviceID must be
     * present for getData to work.
     */
    private Car car;

    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        car = getIntent().getParcelableExtra("data");
        setTitle("车辆详情");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The query runs once, on the first focus gain, after onCreate has set car.
        if (hasFocus && isStart) {
            isStart = false;
            getData(true);
        }
    }

    private void getData(boolean showProgress) {
        new Customer(showProgress).GetDevicePositionByDeviceID(car.DeviceID, new Model.Result() {
            @Override
            public void result(JSONObject obj) {
                JSONArray arr;
                try {
                    arr = obj.getJSONArray("DataList");
                    int len = arr.length();
                    // Each element overwrites car, so with several entries the last one is shown;
                    // an empty DataList leaves the intent's car, which initData still displays.
                    for (int i = 0; i < len; ++i) {
                        car = new Car(arr.getJSONObject(i));
                    }
                    initData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        carSn.setText(car.CarNumber);
        simnum.setText(car.SimNum);
        addr.setText(car.Address);
        borrower.setText(car.PledgerName);
        deviceName.setText(car.InternalNum);
        deviceModel.setText(car.Model);
        // BL is shown with a percent sign, e.g. 85 becomes "85%".
        battery.setText(car.BL + "%");
        statusLabel.setText(car.IsOnline ? "在线" : "离线");
        datetime.setText(car.PositionTime);
        imei.setText(car.IMEI);
        stime.setText(car.ValidFrom);
        etime.setText(car.ValidEnd);
        cstatusLabel.setText(car.BS);
        // Calling equals on the constant means a null BS also counts as not normal. Any such value
        // turns the label red, and nothing here resets the colour otherwise.
        if (!"正常".equals(car.BS)) {
            cstatusLabel.setTextColor(Color.RED);
        }
    }
}
