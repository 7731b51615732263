/*
 * Starts adding a fence. Either of two buttons opens AddPenMapActivity.
 */
package com.sydetia.hive.activiries;

import android.os.Bundle;
import android.view.View;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_add_pen)
public class AddPenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("添加围栏");
    }

    @Event({R.id.addPen, R.id.addPen1})
    private void addPen(View view) {
        Bundle bundle = new Bundle();
        // The clicked button's view id goes under the int extra "type", which is the only
        // difference between the two buttons.
        bundle.putInt("type", view.getId());
        gotoActivity(AddPenMapActivity.class, bundle);
    }
}
