/*
 * Checks that the car information screen, started with no intent extras, is titled 车辆信息 and shows
 * the header's right button labelled 编辑 (edit).
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sydetia.hive.R;

import org.junit.Test;
import testing.AppTest;

public class CarDetailActivityTest extends AppTest {

    @Test
    public void opensWithTitleAndEditLabel() {
        View v = start(CarDetailActivity.class, null).getWindow().getDecorView();
        assertEquals("车辆信息", text(v, R.id.header_title));
        assertEquals("编辑", text(v, R.id.header_right_label));
        assertEquals(View.VISIBLE, v.findViewById(R.id.header_right_btn).getVisibility());
    }
}
