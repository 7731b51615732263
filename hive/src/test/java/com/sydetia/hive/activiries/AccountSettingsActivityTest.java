/*
 * Drives the account tree screen through its main uses: the rows built from the session's
 * sub-accounts, folding and unfolding a parent row, opening a detail screen with request 105 for a
 * row or for one's own account, adding an account through request 103, and the tree after the
 * session has switched to a sub-account. The helpers open the screen and wait for a filled adapter
 * before any row is read.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class AccountSettingsActivityTest extends HiveTest {

    private AccountSettingsActivity a;
    private ListView list;

    private void open() throws Exception {
        a = start(AccountSettingsActivity.class, null);
        list = a.findViewById(R.id.account_listview);
        // Tests index rows directly, so rows are read only once the adapter has at least one
        // entry.
        waitFor(() -> list.getAdapter().getCount() > 0);
    }

    private View row(int i) {
        // A null convert view makes the adapter inflate a fresh row, so text read after a fold or
        // an add reflects the current data.
        return list.getAdapter().getView(i, null, list);
    }

    /** The detail screen the account screen opened with request 105, and the account it shows. */
    private String detailOpened() throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult also removes the entry, so a second call in the same
        // test sees the next screen that was started.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AccountDetailActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(105, r.requestCode);
        return r.intent.<User>getParcelableExtra("data").userName;
    }

    @Test
    public void treeShowsTheSubAccountsAndFoldsThem() throws Exception {
        open();
        assertEquals("示例汽车金融", text(a.getWindow().getDecorView(), R.id.current_name));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("朝阳分公司 0/2", text(row(0), R.id.pfname));
        assertEquals("望京门店 0/1", text(row(1), R.id.pfname));
        assertEquals("查看", text(row(1), R.id.switch_btn));
        // Only row 0 has children, so only it shows the fold control; clicking it drops the count
        // from 2 to 1, and a second click brings it back to 2.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.down_click).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.down_click).getVisibility());
        list.performItemClick(null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void viewOpensTheAccountOrOnesOwn() throws Exception {
        open();
        row(1).findViewById(R.id.switch_btn).performClick();
        assertEquals("shop", detailOpened());
        // The header back button opens the session's own account instead of leaving the screen.
        click(a, R.id.header_back);
        assertEquals("demo", detailOpened());
    }

    @Test
    public void addedAccountShowsInTheTree() throws Exception {
        open();
        click(a, R.id.header_right_btn);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(103, r.requestCode);
        AddAccountActivity add = start(AddAccountActivity.class, r.intent);
        String[] form = {"新门店", "newshop", "654321", "654321"};
        int[] ids = {R.id.account_name, R.id.login_account, R.id.passwd, R.id.passwd2};
        for (int i = 0; i < ids.length; i++)
            ((TextView) add.findViewById(ids[i])).setText(form[i]);
        click(add, R.id.header_right_btn);
        waitFor(add::isFinishing);
        shadowOf(a).receiveResult(r.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The new account is appended after the two existing rows, at position 2, and its count
        // label reads zero.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("新门店 0/0", text(row(2), R.id.pfname));
    }

    @Test
    public void afterASwitchTheTreeIsThatAccounts() throws Exception {
        // Switching the session to user 2 before opening makes that account the root of the tree,
        // which leaves its single child as the only row.
        new Customer(false).GetUserInfoByUserID("2", Customer::reLoadData);
        waitFor(() -> "2".equals(Customer.userId));
        open();
        assertEquals("朝阳分公司", text(a.getWindow().getDecorView(), R.id.current_name));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("望京门店 0/1", text(row(0), R.id.pfname));
    }
}
