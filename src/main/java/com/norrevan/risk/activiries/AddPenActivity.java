/*
 * Opens the fence map screen from either of two add buttons and tells it which one was pressed.
 */
package com.norrevan.risk.activiries;

import android.os.Bundle;
import android.view.View;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 添加围栏
 */
@ContentView(R.layout.activity_add_pen)
public class AddPenActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加围栏");
    }

    @Event({R.id.add_pen,R.id.pen_list_add})
    private void addPen(View view){
        Bundle bundle = new Bundle();
        // The clicked view's id, add_pen or pen_list_add, goes in the "type" extra.
        bundle.putInt("type",view.getId());

        gotoActivity(AddPenMapActivity.class,bundle);
    }
}
