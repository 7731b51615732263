/*
 * Shows one vehicle's device and position details. The Car passed in the intent supplies the
 * DeviceID. On the first window focus, the activity fetches positions for that device through
 * Customer and copies the fetched record into the TextViews via initData.
 */
package com.sydetia.hive.activiries;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Car;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_detail_map)
public class CarDetailMapActivity extends BaseActivity {
    @ViewInject(R.id.carSn)
    private TextView carSn;
    @ViewInject(R.id.fname)
    private TextView borrower;
    @ViewInject(R.id.bl)
    private TextView battery;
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
    @ViewInject(R.id.cstatus)
    private TextView cstatusLabel;
    @ViewInject(R.id.internum)
    private TextView deviceName;
    @ViewInject(R.id.model)
    private TextView deviceModel;
    @ViewInject(R.id.sim)
    private TextView simnum;
    @ViewInject(R.id.addr)
    private TextView addr;
    /**
     * Starts as the intent's Car and is replaced by the fetched record; getData reads its
     * DeviceID, so it must be set before focus arrives.
     */
    private Car car;
    /**
     * Ensures the fetch runs only on the first focus gain, not on every return to the window.
     */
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
        if (hasFocus && isStart) {
            isStart = false;
            getData(true);
        }
    }

    private void getData(boolean showProgress) {
        new Customer(showProgress).GetDevicePositionByDeviceID(car.DeviceID, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        // Each element replaces car, so the last entry wins. With an empty array,
                        // car keeps the intent's values and initData shows those.
                        car = new Car(arr.getJSONObject(i));
                    }
                    // Fills the views only after a reply, so they stay at their layout defaults
                    // until the fetch completes.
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
        // BL is shown with a percent sign appended; for example, 85 becomes "85%".
        battery.setText(car.BL + "%");
        statusLabel.setText(car.IsOnline ? "在线" : "离线");
        datetime.setText(car.PositionTime);
        imei.setText(car.IMEI);
        stime.setText(car.ValidFrom);
        etime.setText(car.ValidEnd);
        cstatusLabel.setText(car.BS);
        // Any BS value other than the single normal value is coloured red; a matching value keeps
        // the layout's colour.
        if (!"正常".equals(car.BS)) {
            cstatusLabel.setTextColor(Color.RED);
        }
    }
}
