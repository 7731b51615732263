/*
 * Shows the about screen: xUtils injects the layout named in the annotation, and onCreate only
 * sets the title.
 */
package com.sydetia.hive.activiries;

import android.os.Bundle;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_aboutus)
public class AboutusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关于示例");
    }
}
