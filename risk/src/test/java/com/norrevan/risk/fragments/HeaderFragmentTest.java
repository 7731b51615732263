/*
 * Hosts HeaderFragment in a bare AppCompatActivity, added with commitNow so its view exists at
 * once. It then checks that setTitle fills header_title and that the left button finishes the
 * host.
 */
package com.norrevan.risk.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import com.norrevan.risk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import testing.AppTest;

public class HeaderFragmentTest extends AppTest {

    @Test
    public void showsTheHeaderItsTitleAndBackFinishesTheScreen() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HeaderFragment f = new HeaderFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.setTitle("车辆信息");
        assertEquals("车辆信息", text(f.getView(), R.id.header_title));
        click(host, R.id.header_left_btn);
        assertTrue(host.isFinishing());
    }
}
