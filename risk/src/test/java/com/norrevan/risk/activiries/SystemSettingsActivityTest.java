/*
 * Checks the settings screen. Three rows each start their own screen. Logging out finishes every
 * open screen and starts login marked with "logout". noAutoLoginForLaterTests stores false for
 * "autologin" after each test, since the logout test stores true.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norrevan.risk.R;
import com.norrevan.risk.RiskTest;
import com.norrevan.risk.models.Model;

import org.junit.After;
import org.junit.Test;

public class SystemSettingsActivityTest extends RiskTest {

    @After
    public void noAutoLoginForLaterTests() {
        Model.saveData("autologin", false);
    }

    @Test
    public void rowsOpenFieldsAboutAndPassword() throws Exception {
        SystemSettingsActivity a = start(SystemSettingsActivity.class, null);
        int[] rows = {R.id.car_field_settings, R.id.about_us_line, R.id.change_password_line};
        Class<?>[] to = {FieldsActivity.class, AboutusActivity.class, ChangePasswdActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(a, rows[i]);
            // Each call takes the next started intent, so each pass sees only the screen its own
            // click opened.
            assertEquals(to[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logOutClosesTheScreensAndOpensLoginWithoutAutoLogin() throws Exception {
        Model.saveData("autologin", true);
        AccountSettingsActivity other = start(AccountSettingsActivity.class, null);
        SystemSettingsActivity a = start(SystemSettingsActivity.class, null);
        click(a, R.id.logout_btn);
        assertTrue(other.isFinishing() && a.isFinishing());
        LoginActivity login = next(a);
        assertTrue(login.getIntent().getBooleanExtra("logout", false));
        // Even with autologin stored as true, a login started with "logout" must not go on to
        // another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
