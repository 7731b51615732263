/*
 * Shows the about screen: the layout comes from the ContentView annotation, and onCreate only sets
 * the header title.
 */
package com.norrevan.risk.activiries;

import android.os.Bundle;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_aboutus)
public class AboutusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关于恒远");
    }
}
