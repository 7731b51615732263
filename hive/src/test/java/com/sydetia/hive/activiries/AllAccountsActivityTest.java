/*
 * Tests switching the session to a sub-account from the account list, both on its own and when
 * opened from the home map, whose device markers must then change to the branch's. The switch
 * helper checks the header and the branch row, confirms the dialog and waits for the screen to
 * finish.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Ui.tap;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;
import com.sydetia.hive.models.Customer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class AllAccountsActivityTest extends HiveTest {

    /** Switches to the branch account (second row of the tree) and confirms. */
    private static AllAccountsActivity switchToBranch(Intent intent) throws Exception {
        AllAccountsActivity a = start(AllAccountsActivity.class, intent);
        assertEquals("切换账号(demo)", text(a.getWindow().getDecorView(), R.id.header_title));
        ListView list = a.findViewById(R.id.account_list);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("朝阳分公司 0/2", text(row, R.id.pfname));
        row.findViewById(R.id.switch_btn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否切换账户朝阳分公司？", shadowOf(d).getMessage().toString());
        // The switch goes ahead on the dialog's negative button.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(a::isFinishing);
        return a;
    }

    @Test
    public void confirmedSwitchMakesTheSessionThatAccount() throws Exception {
        AllAccountsActivity a = switchToBranch(null);
        assertEquals("切换账号(branch)", text(a.getWindow().getDecorView(), R.id.header_title));
        // userId and customer now name the branch, and mainUserId reads 1.
        assertEquals("2 朝阳分公司 1", Customer.userId + " " + Customer.customer + " " + Customer.mainUserId);
        // 808 is the result code the list returns after a switch.
        assertEquals(808, shadowOf(a).getResultCode());
    }

    @Test
    public void homeMapThenShowsThatAccountsCars() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        MapView map = main.findViewById(R.id.main_map);
        // tap returns what sits at a map point, and the map is ready once device A001 shows at
        // that point.
        waitFor(() -> tap(map, 39.97, 116.48).contains("A001"));
        click(main, R.id.account_info);
        IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        AllAccountsActivity a = switchToBranch(r.intent);
        // Handing result 808 back to the home map clears the old device and shows the branch's
        // device at another point.
        shadowOf(main).receiveResult(r.intent, shadowOf(a).getResultCode(), null);
        waitFor(() -> tap(map, 39.97, 116.48).isEmpty());
        assertTrue(tap(map, 39.996, 116.481).contains("C001"));
    }
}
