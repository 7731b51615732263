/*
 * Checks that each of the two add buttons on the fence screen opens the fence map, and that the
 * type extra it passes equals the button's own view id; the class name and the extra are joined so
 * one assertion covers both.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydetia.hive.R;

import org.junit.Test;
import testing.AppTest;

public class AddPenActivityTest extends AppTest {

    @Test
    public void bothButtonsOpenTheFenceMap() throws Exception {
        AddPenActivity a = start(AddPenActivity.class, null);
        for (int id : new int[]{R.id.addPen, R.id.addPen1}) {
            click(a, id);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(AddPenMapActivity.class.getName() + id, i.getComponent().getClassName() + i.getIntExtra("type", 0));
        }
    }
}
