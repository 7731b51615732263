/*
 * Tests the password-change form's checks and what follows a successful change. change fills the
 * old, new and repeated passwords in that order, presses next and returns the newest toast. For
 * the server's old-password check that toast comes later, so the test waits instead of using the
 * return value. The second test logs in on the screen it lands on, showing that the old password
 * then fails and the new one works.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;
import com.sydetia.hive.models.Model;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswdActivityTest extends HiveTest {

    /**
     * The success test saves autologin as true, which would otherwise make later login screens
     * sign in by themselves.
     */
    @After
    public void noAutoLoginForLaterTests() {
        Model.saveData("autologin", false);
    }

    private static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++)
            ((TextView) a.findViewById(ids[i])).setText(values[i]);
    }

    private static String change(ChangePasswdActivity a, String... values) throws Exception {
        fill(a, new int[]{R.id.old_passwd, R.id.passwd, R.id.passwd2}, values);
        click(a, R.id.next);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checksTheFormAndTheOldPassword() throws Exception {
        ChangePasswdActivity a = start(ChangePasswdActivity.class, null);
        // The local checks fire in order: an empty old password, a new one under six characters
        // (five here), then a repeat that differs.
        assertEquals("必须输入老密码！", change(a, "", "654321", "654321"));
        assertEquals("新密码不能少于6个字符！", change(a, "123456", "65432", "65432"));
        assertEquals("两次密码不一致，请确认！", change(a, "123456", "654321", "654320"));
        change(a, "111111", "654321", "654321");
        waitFor(() -> "原密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void newPasswordAloneLogsInAgain() throws Exception {
        // Autologin is on before the change, yet the login screen opened afterwards starts
        // nothing. It is opened with the logout flag, which the last line checks.
        Model.saveData("autologin", true);
        ChangePasswdActivity a = start(ChangePasswdActivity.class, null);
        change(a, "123456", "654321", "654321");
        waitFor(a::isFinishing);
        assertEquals("密码修改成功,请重新登录！", ShadowToast.getTextOfLatestToast());
        LoginActivity login = next(a);
        assertNull(shadowOf(login).getNextStartedActivity());
        int[] form = {R.id.account, R.id.passwd};
        fill(login, form, "demo", "123456");
        click(login, R.id.login);
        waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        fill(login, form, "demo", "654321");
        click(login, R.id.login);
        waitFor(login::isFinishing);
        assertTrue(login.getIntent().getBooleanExtra("logout", false));
    }
}
