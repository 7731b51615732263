/*
 * Header fragment whose view xUtils builds from R.layout.header, binding the title, dropdown and
 * right-button views. The back button finishes the host activity, and both title setters write the
 * same title text view.
 */
package com.sydetia.hive.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.header)
public class HeaderFragment extends BaseFragment {

    @ViewInject(R.id.header_title)
    private TextView title;
    @ViewInject(R.id.header_down_btn)
    private ImageView down_btn;
    @ViewInject(R.id.header_right_btn)
    private ImageView right_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event(R.id.header_back_btn)
    private void back(View view) {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    public void setTitle(String title){
        this.title.setText(title);
    }

    public void setTitle2(String title){
        this.title.setText(title);
    }

}
