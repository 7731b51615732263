/*
 * Starts the about screen with no intent and checks that the header title view shows its fixed
 * heading text.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;

import com.sydetia.hive.R;

import org.junit.Test;
import testing.AppTest;

public class AboutusActivityTest extends AppTest {

    @Test
    public void showsItsTitle() {
        assertEquals("关于示例", text(start(AboutusActivity.class, null).getWindow().getDecorView(), R.id.header_title));
    }
}
