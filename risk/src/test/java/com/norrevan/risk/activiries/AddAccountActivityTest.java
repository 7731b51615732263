/*
 * Drives the account add and edit screen: each check fills the form fields in order, taps the
 * header's right button and reads back the latest toast. It also checks the result code and the
 * static session fields on Customer. Edit mode is opened the way the detail screen opens it, by
 * fetching a User by id and passing it as the "data" extra. Adding returns 103. Editing returns
 * 104, and only an edit of the session's own account changes Customer.customer.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.RiskTest;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddAccountActivityTest extends RiskTest {

    /**
     * Field ids in the order submit fills them. The i-th value goes into FORM[i], so passing fewer
     * values leaves the later fields with whatever text they already hold.
     */
    private static final int[] FORM = {R.id.account_name, R.id.login_account, R.id.passwd, R.id.passwd2};

    /**
     * Sets only as many fields as values are given, then taps save. The returned toast can be one
     * left from an earlier submit if this one shows none.
     */
    private static String submit(AddAccountActivity a, String... values) throws Exception {
        for (int i = 0; i < values.length; i++)
            ((TextView) a.findViewById(FORM[i])).setText(values[i]);
        click(a, R.id.header_right_btn);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The edit screen for an account, as the detail screen starts it. */
    private static AddAccountActivity edit(String uid) throws Exception {
        // A one-slot array lets the callback lambda store the user, and waitFor polls until it has
        // been filled.
        User[] u = {null};
        new Customer(false).GetUserInfoByUserID(uid, rs -> u[0] = new User(rs));
        waitFor(() -> u[0] != null);
        return start(AddAccountActivity.class, new Intent().putExtra("data", u[0]));
    }

    @Test
    public void addChecksTheFormThenAdds() throws Exception {
        AddAccountActivity a = start(AddAccountActivity.class, new Intent());
        assertEquals("新增账户", text(a.getWindow().getDecorView(), R.id.header_title));
        assertEquals("必须输入账户名称！", submit(a, "", "x", "123456", "123456"));
        // All cases run on one screen, so fields left out keep the previous submit's text. Here
        // the passwords still hold "123456", so only the empty login fails.
        assertEquals("必须输入登录账户！", submit(a, "新门店", ""));
        assertEquals("必须输入密码！", submit(a, "新门店", "newshop", ""));
        assertEquals("密码不能少于6个字符！", submit(a, "新门店", "newshop", "12345", "12345"));
        assertEquals("两次密码不一致，请确认！", submit(a, "新门店", "newshop", "123456", "123457"));
        // A valid form finishes the activity asynchronously, so the test waits for that before
        // reading the success toast and code 103.
        submit(a, "新门店", "newshop", "123456", "123456");
        waitFor(a::isFinishing);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(103, shadowOf(a).getResultCode());
    }

    @Test
    public void editingOnesOwnAccountUpdatesTheSession() throws Exception {
        AddAccountActivity a = edit(Customer.userId);
        View v = a.getWindow().getDecorView();
        assertEquals("编辑资料 - 示例汽车金融", text(v, R.id.header_title) + " " + text(v, R.id.top_user) + " " + text(v, R.id.account_name));
        assertEquals(View.GONE, a.findViewById(R.id.add_item).getVisibility());
        // Only the name is retyped; the login and password fields keep what the edit screen
        // loaded.
        submit(a, "示例金融");
        waitFor(a::isFinishing);
        assertEquals("编辑成功！", ShadowToast.getTextOfLatestToast());
        // The edited name reaches both the static session name and the User returned in the
        // result's "data" extra.
        assertEquals("示例金融", Customer.customer);
        assertEquals(104, shadowOf(a).getResultCode());
        assertEquals("示例金融", shadowOf(a).getResultIntent().<User>getParcelableExtra("data").customer);
    }

    @Test
    public void editingASubAccountNeedsOnlyTheNameAndLeavesTheSession() throws Exception {
        // Id "3" is not Customer.userId, so the header still shows the session's own name and the
        // session stays untouched.
        AddAccountActivity a = edit("3");
        assertEquals("示例汽车金融", text(a.getWindow().getDecorView(), R.id.top_user));
        assertEquals("必须输入账户名称！", submit(a, ""));
        submit(a, "望京二店");
        waitFor(a::isFinishing);
        assertEquals("示例汽车金融", Customer.customer);
        // Fetching id "3" again shows the stored name, proving the edit reached the server.
        assertEquals("望京二店", edit("3").<TextView>findViewById(R.id.account_name).getText().toString());
    }
}
