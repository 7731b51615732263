/*
 * Searches the user's vehicle positions by the keyword typed in the edit box and shows the
 * matching Cars in a list. The search fires from the keyboard action, and tapping a result returns
 * that Car to the calling screen with result code 303. An empty reply shows a "no results" message
 * instead of the list.
 */
package com.norrevan.risk.activiries;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.adapters.CarAdapter;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {
	
	@ViewInject(R.id.listView)
	private ListView listView;
	private CarAdapter adapter;
	private List<Car> listData = new ArrayList<Car>();
	
	
	@ViewInject(R.id.editText)
	private EditText editText;
	/**
	 * Created on the first editor action and then reused, so its isrunning flag can be checked on
	 * later searches.
	 */
	private Customer customer;
	@ViewInject(R.id.alert_msg)
	private TextView msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editText.setOnEditorActionListener(this);
		adapter = new CarAdapter(listData);
		listView.setAdapter(adapter);
	}
	
	@Event(value =R.id.go_back,type = View.OnClickListener.class)
	private void cancelSearch(View view){
		back();
	}
	
	@Event(value = R.id.listView, type = AdapterView.OnItemClickListener.class)
	private void listviewItemClick(AdapterView<?> parent, View view, 
				int position, long id){
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", listData.get(position));
		// Sends the picked Car back as a parcel under "data" with code 303, then leaves the
		// screen.
		back(303, bundle);
	}

	@Override
	public boolean onEditorAction(TextView v,
			int actionId, KeyEvent event) {
		if(customer==null){
			customer = new Customer();
		}
		// Under Java precedence this reads as (not running and the action is SEARCH) or (a key
		// event with keycode ENTER); the Enter branch does not check isrunning.
		if ((!customer.isrunning)
				&& (actionId == EditorInfo.IME_ACTION_SEARCH)
				|| (event != null)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String keyword = v.getText().toString();
			customer.getDevicePositionByUserID(Customer.userId,keyword,new Model.Result(){

				@Override
				public void result(JSONObject rs) {
					try {
						// The list is cleared before parsing, so a malformed reply leaves it empty
						// or partly filled, and the catch still refreshes the adapter to match.
						listData.clear();
						JSONArray arr = rs.getJSONArray("DataList");
						int len = arr.length();
						for(int i = 0 ; i < len ; i++){
							Car car = new Car(arr.getJSONObject(i));
							listData.add(car);
						}
						
						adapter.notifyDataSetChanged();
						if(listData.size()>0){
							msg.setVisibility(View.GONE);
						}else{
							msg.setText("没有搜索结果！");
							msg.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
					}
				}
				
			});
			// Returning false in both branches leaves the event unconsumed, so the system's
			// default handling for the action still runs.
			return false;
		}

		return false;
	}

}
