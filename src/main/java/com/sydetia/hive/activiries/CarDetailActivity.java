/*
 * Vehicle information screen that only sets its layout, its title and its right button label, and
 * loads no data.
 */
package com.sydetia.hive.activiries;

import android.os.Bundle;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;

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
