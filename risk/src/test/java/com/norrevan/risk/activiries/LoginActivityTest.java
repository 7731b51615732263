/*
 * Robolectric tests for the login screen. They extend AppTest directly, and the @Before hook turns
 * off the saved remember and auto-login flags, so each test starts with an empty form and no
 * automatic sign-in. The tests cover the application's setup, a correct login opening the main
 * screen with the customer's name, a wrong password showing the server's message, auto-login with
 * remembered credentials being skipped when opened with logout, and the help dialog.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.CApplication;
import com.norrevan.risk.models.Model;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import testing.AppTest;

public class LoginActivityTest extends AppTest {

    @Before
    public void forgetTheAccount() {
        Model.saveData("remember", false);
        Model.saveData("autologin", false);
    }

    private LoginActivity login(String user, String password) throws Exception {
        LoginActivity a = start(LoginActivity.class, null);
        ((TextView) a.findViewById(R.id.account)).setText(user);
        ((TextView) a.findViewById(R.id.passwd)).setText(password);
        // login returns right after the click. The server's reply arrives later, so callers wait
        // on finishing or on a toast.
        click(a, R.id.loginBtn);
        return a;
    }

    @Test
    public void applicationSetsUpTheSdks() {
        // These asserts run on whatever the application object holds once the test starts. Both
        // service fields must already be set by then.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CApplication);
        assertTrue(((CApplication) RuntimeEnvironment.getApplication()).locationService != null);
        assertTrue(((CApplication) RuntimeEnvironment.getApplication()).mOffline != null);
    }

    @Test
    public void rightPasswordOpensMainWithTheCustomer() throws Exception {
        LoginActivity a = login("demo", "123456");
        waitFor(a::isFinishing);
        MainActivity main = next(a);
        assertEquals("张经理", text(main.getWindow().getDecorView(), R.id.login_fname));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity a = login("demo", "bad");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast());
        // A refused login starts no other screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rememberedAccountLogsInByItselfUnlessLoggedOut() throws Exception {
        LoginActivity a = start(LoginActivity.class, null);
        // Ticking auto-login before submitting makes the screen keep the account and password for
        // the next start.
        click(a, R.id.autologin);
        ((TextView) a.findViewById(R.id.account)).setText("demo");
        ((TextView) a.findViewById(R.id.passwd)).setText("123456");
        click(a, R.id.loginBtn);
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // With logout=true the form is pre-filled with the saved account, but no login is
        // attempted.
        LoginActivity out = start(LoginActivity.class, new Intent().putExtra("logout", true));
        assertEquals("demo", text(out.getWindow().getDecorView(), R.id.account));
        assertNull(shadowOf(out).getNextStartedActivity());
        LoginActivity again = start(LoginActivity.class, null);
        // Without the extra, the saved password is filled in and the screen logs in and finishes
        // without any click.
        assertEquals("123456", text(again.getWindow().getDecorView(), R.id.passwd));
        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsTheDialog() throws Exception {
        LoginActivity a = start(LoginActivity.class, null);
        click(a, R.id.showHelp);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("密码忘记"));
    }
}
