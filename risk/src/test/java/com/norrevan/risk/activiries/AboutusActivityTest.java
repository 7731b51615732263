/*
 * Opens the about screen and checks the text of its header title.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;

import com.norrevan.risk.R;

import org.junit.Test;
import testing.AppTest;

public class AboutusActivityTest extends AppTest {

    @Test
    public void showsItsTitle() {
        assertEquals("关于恒远", text(start(AboutusActivity.class, null).getWindow().getDecorView(), R.id.header_title));
    }
}
