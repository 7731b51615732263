/*
 * Tests the account detail screen for the signed-in account: its header fields, its device list,
 * and the edit round trip. own opens the detail from the account screen's current button and waits
 * until that start is recorded. The edit test runs the edit screen itself and hands its result
 * back by hand, then checks that the detail shows the new phone number.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.RiskTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AccountDetailActivityTest extends RiskTest {

    /** Opens the signed-in account's detail the way the account screen does. */
    private AccountDetailActivity own() throws Exception {
        AccountSettingsActivity s = start(AccountSettingsActivity.class, null);
        click(s, R.id.current_btn);
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        return next(s);
    }

    /**
     * Returns the drawable resource the row's car icon was made from.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.car_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheAccountAndItsDevices() throws Exception {
        AccountDetailActivity a = own();
        View v = a.getWindow().getDecorView();
        assertEquals("-", text(v, R.id.top_user));
        assertEquals("示例汽车金融 demo 2/5 张经理 13800000001", text(v, R.id.account_name) + " " + text(v, R.id.login_account)
                + " " + text(v, R.id.bind_num) + " " + text(v, R.id.contact) + " " + text(v, R.id.phone));
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // getView with no convertView inflates fresh rows for positions 0 and 2, without layout.
        View bound = list.getAdapter().getView(0, null, list), free = list.getAdapter().getView(2, null, list);
        // Row 0 is a bound device, shown as not recyclable with the plain car icon; row 2 is free,
        // recyclable and grey.
        assertEquals("京A12345/A001 GT06N 不可回收", text(bound, R.id.device_sn_name) + " " + text(bound, R.id.model) + " " + text(bound, R.id.id_recome));
        assertEquals("可回收", text(free, R.id.id_recome));
        assertEquals(R.drawable.icon_car, icon(bound));
        assertEquals(R.drawable.icon_car_gray, icon(free));
    }

    @Test
    public void editedAccountShowsTheChange() throws Exception {
        AccountDetailActivity a = own();
        click(a, R.id.header_right_btn);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Editing is requested with code 104; the edit screen is then started directly with that
        // same intent.
        assertEquals(104, r.requestCode);
        AddAccountActivity edit = start(AddAccountActivity.class, r.intent);
        ((TextView) edit.findViewById(R.id.phone)).setText("13900009999");
        click(edit, R.id.header_right_btn);
        waitFor(edit::isFinishing);
        // Robolectric does not carry results between activities it started separately, so the edit
        // screen's result is passed back by hand.
        shadowOf(a).receiveResult(r.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("13900009999", text(a.getWindow().getDecorView(), R.id.phone));
    }
}
