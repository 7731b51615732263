/*
 * Header bar fragment whose layout and views are bound through xUtils annotations; its left button
 * closes the hosting activity, and callers set the title text through either setter, both of which
 * write the same view.
 */
package com.norrevan.risk.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseFragment;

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

	@Event(R.id.header_left_btn)
	private void back(View v) {
		// Finishes the whole host activity, not just this fragment, so the header's left button
		// leaves the current screen.
		getActivity().finish();
	}

	public void setTitle(String _title) {
		title.setText(_title);
	}

	public void setTitle2(String _title) {
		title.setText(_title);
	}
}
