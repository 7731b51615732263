/*
 * Switches accounts from the account list. Row 1's switch button asks for confirmation, and in
 * this dialog the negative button is the one that performs the switch. The header, the static
 * Customer session fields and a canceled result then reflect the chosen account.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.norrevan.risk.R;
import com.norrevan.risk.RiskTest;
import com.norrevan.risk.models.Customer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AllAccountsActivityTest extends RiskTest {

    @Test
    public void confirmedSwitchMakesTheSessionThatAccount() throws Exception {
        AllAccountsActivity a = start(AllAccountsActivity.class, null);
        assertEquals("切换账号(demo)", text(a.getWindow().getDecorView(), R.id.header_title));
        ListView list = a.findViewById(R.id.account_list);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("朝阳分公司 0/2", text(row, R.id.pfname));
        row.findViewById(R.id.switch_btn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否切换账户朝阳分公司？", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(a::isFinishing);
        assertEquals("切换账号(branch)", text(a.getWindow().getDecorView(), R.id.header_title));
        // The switch sets userId, customer and mainUserId together, here to 2, the branch's name
        // and 1.
        assertEquals("2 朝阳分公司 1", Customer.userId + " " + Customer.customer + " " + Customer.mainUserId);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
