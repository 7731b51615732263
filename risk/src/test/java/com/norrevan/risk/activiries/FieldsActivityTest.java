/*
 * Checks that the field options saved here decide which lines the home map's info window shows.
 * Row 2 (device type) starts unticked and row 4 (power) starts ticked. The test flips both, saves
 * through the right header button, then starts the main screen. It taps the car at 39.97, 116.48
 * until that car's window appears, and expects device type listed and power left out.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Ui.tap;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.norrevan.risk.R;
import com.norrevan.risk.RiskTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FieldsActivityTest extends RiskTest {

    @Test
    public void savedOptionsDecideTheHomeMapsInfoRows() throws Exception {
        FieldsActivity a = start(FieldsActivity.class, null);
        ListView list = a.findViewById(R.id.field_list);
        // The eight option rows load asynchronously.
        waitFor(() -> list.getAdapter().getCount() == 8);
        View type = list.getAdapter().getView(2, null, list), power = list.getAdapter().getView(4, null, list);
        assertEquals("设备类型 电量", text(type, R.id.field_name) + " " + text(power, R.id.field_name));
        CheckBox typeBox = type.findViewById(R.id.checkBox), powerBox = power.findViewById(R.id.checkBox);
        assertFalse(typeBox.isChecked());
        assertTrue(powerBox.isChecked());
        System.gc(); // a collection between showing the rows and ticking them loses no tick
        typeBox.setChecked(true);
        powerBox.setChecked(false);
        // tapRightLabel returns the header label it tapped, which must read the save label.
        assertEquals("保存", tapRightLabel(a));
        waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        MapView map = start(MainActivity.class, null).findViewById(R.id.main_map);
        String[] info = {""}; // a second tap on the open car's marker would close its window
        // The tap repeats inside waitFor because markers appear only after the cars load.
        // Assigning inside the lambda keeps the last window text for the message below.
        waitFor(() -> (info[0] = tap(map, 39.97, 116.48)).contains("A001"));
        // The window text is the failure message, so a wrong set of lines shows in the report.
        assertTrue(info[0], info[0].contains("设备类型： 有线设备") && !info[0].contains("电量："));
    }
}
