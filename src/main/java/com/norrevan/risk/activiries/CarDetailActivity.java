/*
 * Shows the car-information screen with a title and an "编辑" right-button label; it loads no data
 * and handles no clicks.
 */
package com.norrevan.risk.activiries;

import android.os.Bundle;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_car_detail)
public class CarDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("车辆信息");
        setRightBtnLabel("编辑");

    }
}
