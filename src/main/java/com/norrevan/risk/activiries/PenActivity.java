/*
 * Lists the user's geofences and lets each row be opened for editing, deleted or bound to devices.
 * The list loads on the first window focus and reloads after a delete, or whenever a launched
 * screen returns a result. Each server record becomes a Pen kept in penData, and its display map
 * is kept in data at the same index, so a list position picks the same fence from either list.
 * Swiping a row reveals two menu items, and their order decides the action taken in menusClick.
 */
package com.norrevan.risk.activiries;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Alarm;
import com.norrevan.risk.models.Model;
import com.norrevan.risk.models.Pen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pen)
public class PenActivity extends BaseActivity {
	private SimpleAdapter sa;
	/**
	 * Stays true until the first focus gain, so the initial load runs once and not on every return
	 * of focus.
	 */
	private boolean isStart = true;
	@ViewInject(R.id.pen_list)
	private SwipeMenuListView dataList;


	/**
	 * Backs the adapter with one map per Pen, holding the "AreaName" and "typeStr" keys; it must
	 * stay index-aligned with penData.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private List<Pen> penData = new ArrayList<Pen>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("围栏列表");
		setRightBtnLabel("添加围栏");
		sa = new SimpleAdapter(this, data, R.layout.item_pen, new String[] {"AreaName","typeStr"}, 
				new int[] {R.id.name,R.id.type_and_round});
		
		dataList.setAdapter(sa);
		
		// Menu item indexes follow the addMenuItem order: 0 is delete and 1 is devices, and
		// menusClick relies on this order.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						x.app());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(DensityUtil.dip2px(80));
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(16);
				deleteItem.setTitle("删除");
				// add to menu
				menu.addMenuItem(deleteItem);

				SwipeMenuItem bindItem = new SwipeMenuItem(
						x.app());
				// set item background
				bindItem.setBackground(new ColorDrawable(Color.rgb(00, 0xff,
						0x00)));
				// set item width
				bindItem.setWidth(DensityUtil.dip2px(80));
				bindItem.setTitleColor(Color.WHITE);
				bindItem.setTitleSize(16);
				bindItem.setTitle("设备");

				menu.addMenuItem(bindItem);

			}
		};
// set creator
		dataList.setMenuCreator(creator);
		
	}
	
	@Event(R.id.tool_right_action)
	private void gotoAdd(View v){
		// Request code 202 is used for both the add and the edit launch; onActivityResult
		// refreshes whatever the code is.
		gotoActivity(AddPenMapActivity.class,202);
	}
	
	@Override 
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus&&isStart){
			isStart = false;
			getData();
		}
	}
	
	private void getData(){
		(new Alarm()).GetGeoFenceByUserID(new Model.Result(){

			@Override
			public void result(JSONObject rs) {
				try {
					JSONArray arr = rs.getJSONArray("DataList");
					int len = arr.length();
					// Both lists are cleared together and refilled in the same loop, so a row
					// position keeps pointing at its Pen. A JSONException part way through leaves
					// only the entries parsed so far, and the adapter is not notified in that
					// case.
					data.clear();
					penData.clear();
					for(int i = 0 ; i < len ; i++){
						Pen pen = new Pen(arr.getJSONObject(i));
						data.add(pen.getMap());
						penData.add(pen);
						
					}
					sa.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	@Event(value = R.id.pen_list,type = AdapterView.OnItemClickListener.class)
	private void listviewItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		Pen pen = penData.get(position);
		bundle.putParcelable("data", pen);
		gotoActivity(AddPenMapActivity.class,
				202
	            , bundle);

	}

	@Event(value = R.id.pen_list,type = SwipeMenuListView.OnMenuItemClickListener.class)
	private void menusClick(int position, SwipeMenu menu, int index) {
		Pen pen = penData.get(position);
		if(pen!=null) {
			// Index 0 deletes the fence on the server by its ID and reloads the list in the
			// callback; any other index opens BindDevicesActivity with the Pen as a parcel.
			if (index == 0) {
				(new Alarm()).DeleteGeoFence(pen.ID, new Model.Result() {


					@Override
					public void result(JSONObject rs) {
								Toast.makeText(x.app(), "删除成功！", Toast.LENGTH_SHORT)
										.show();
								getData();
					}
				});
			} else {
				Bundle bundle = new Bundle();
				bundle.putParcelable("data", pen);
				gotoActivity(BindDevicesActivity.class
						, bundle);

			}
		}else{
			Toast.makeText(x.app(), "删除项不存在！", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Reloads on every returned result, whatever the request or result code, so changes made
		 // in AddPenMapActivity show up in the list.
		 getData();
	}
}
