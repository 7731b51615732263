/*
 * Collects alarm query filters (start and end time, alarm type and a toggle sent as showChild) and
 * returns the matching warnings to the caller. Alarm types come from the server once and fill a
 * bottom popup whose first entry means all types; tapping an entry writes its name into the type
 * label. The confirm button checks both times and queries GetAlarmsByUser. On success it finishes
 * with result code 102 and the Warning list under "data".
 */
package com.norrevan.risk.activiries;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.components.DateTimePickDialogUtil;
import com.norrevan.risk.models.Alarm;
import com.norrevan.risk.models.Model;
import com.norrevan.risk.models.Warning;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_warning)
public class WarningActivity extends BaseActivity {
	@ViewInject(R.id.warning_show_child)
	private ImageView iv;
	@ViewInject(R.id.warning_start)
	private TextView startTimeLabel;
	@ViewInject(R.id.warning_end)
	private TextView endTimeLabel;
	@ViewInject(R.id.waring_type_label)
	private TextView warningTypeLabel;
	@ViewInject(R.id.warning_main)
	private LinearLayout main;

	/**
	 * Stays null until generatePopup runs from the alarm-type response; showType and the popup's
	 * own handlers check it before use.
	 */
	private PopupWindow pw;
	/**
	 * Holds the popup rows, each a map with "name" and "code". Index 0 is the added all-types row
	 * with integer code 0, and later rows hold the server's Name and Code strings.
	 */
	private List<Map<String, Object>> typeData = new ArrayList<Map<String,Object>>();
	
	private boolean isStart=true;
	/**
	 * Tracks the show-children checkbox. The checkbox handler flips this flag and the icon
	 * together, and warningSure sends it as the string "true" or "false".
	 */
	private boolean ischecked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("预警");
	}

	@Override 
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Alarm types are fetched once, on the first focus gain. pw stays null until the response
		// builds the popup, so showType shows a toast until then.
		if(hasFocus&&isStart){
			isStart = false;
			Alarm a = new Alarm();
			a.GetAlarmType(new Model.Result(){
				@Override
				public void result(JSONObject rs) {
					try{
						JSONArray arr = rs.getJSONArray("DataList");
						int len = arr.length();
						// A new list replaces the field before it is filled, and generatePopup
						// builds its adapter from this new reference.
						typeData = new ArrayList<Map<String, Object>>();
						// Added first so the popup offers an all-types choice even when DataList
						// is empty.
						Map<String,Object> map_ = new HashMap<String, Object>();
						map_.put("name", "全部类型");
						map_.put("code", 0);
						typeData.add(map_);
						for(int i=0;i<len;i++){
							Map<String,Object> map = new HashMap<String, Object>();
							map.put("name", arr.getJSONObject(i).getString("Name"));
							map.put("code", arr.getJSONObject(i).getString("Code"));
							typeData.add(map);
						}
						generatePopup();
					}catch(JSONException e){
						e.printStackTrace();
					}
					
				}
				
			});
		}
	}
	
	@Event(R.id.waring_type)
	private void showType(View view){
		if(pw!=null){
			pw.showAtLocation(main, Gravity.BOTTOM, 0, 0);
		}else {
			Toast.makeText(this, "未获取到任何警报类型", Toast.LENGTH_LONG).show();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void generatePopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_warning_type, null);
		SimpleAdapter adapter = new SimpleAdapter(this,	typeData, R.layout.item_warning_type, new String[] {"name"},
				new int[] { R.id.text_content });
		ListView lv = (ListView) popupView.findViewById(R.id.listView);
		lv.setAdapter(adapter);
		// The popup fills the parent in both directions and takes focus, and the 0xb0000000 color
		// gives it a translucent dark backdrop.
		pw = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
		pw.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		pw.setBackgroundDrawable(dw);
		pw.setAnimationStyle(R.style.mypopwindow_anim_style);
		lv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The position indexes typeData directly, because the adapter shows that list in
				// order; only the name is copied to the label, and the code is not kept.
				Map<String, Object> map = typeData.get(position);
				if(map!=null){
					warningTypeLabel.setText((String) map.get("name"));
					if(pw!=null){
						pw.dismiss();
					}
				}
			}
		});
		popupView.findViewById(R.id.warning_cancel_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(pw!=null){
					pw.dismiss();
				}
			}
			
		});
	}
	
	@Event(R.id.warn_notify)
	private void checkbox(View view){
		if(ischecked){
			ischecked = false;
			iv.setImageResource(R.drawable.icon_checkbox_unselected);
		}else {
			ischecked = true;
			iv.setImageResource(R.drawable.icon_checkbox_selected);
		}
	}

	@Event({R.id.warning_start,R.id.warning_end})
	private void dateTimeClick(View view){
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		switch(view.getId()){
		case R.id.warning_start:
			// Only the start default is moved back one day, so the end default stays at the
			// current time. Each default applies only while its label is empty; otherwise the
			// picker starts from the label's current text.
			calendar.add(calendar.DATE, -1);// 默认开始时间为前一天
			DateTimePickDialogUtil dtpd;
			if("".equals(startTimeLabel.getText().toString())){
				dtpd = new DateTimePickDialogUtil(this,(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(calendar.getTime()));
			}else{
				dtpd = new DateTimePickDialogUtil(this,startTimeLabel.getText().toString());
			}
			dtpd.dateTimePickDialog(startTimeLabel);
			break;
		case R.id.warning_end:
			// dtpd is declared in the first case, but its scope is the whole switch block, so this
			// case can assign and use it.
			if("".equals(endTimeLabel.getText().toString())){
				dtpd = new DateTimePickDialogUtil(this,(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(calendar.getTime()));
			}else{
				dtpd = new DateTimePickDialogUtil(this,endTimeLabel.getText().toString());
			}
			dtpd.dateTimePickDialog(endTimeLabel);
			break;
		}
		
		
	}

	@Event(R.id.warning_sure_btn)
	private void warningSure(View view){
		String stime = startTimeLabel.getText().toString();
		String etime = endTimeLabel.getText().toString();
		String type = warningTypeLabel.getText().toString();
		String showChild;
		if(ischecked){
			showChild = "true";
		} else {
			showChild = "false";
		}
		// Both labels must be filled, and compareTo compares them as plain strings. For
		// fixed-width, year-first text such as the yyyy-MM-dd HH:mm:ss defaults, character order
		// matches time order, so an end that is equal to or earlier than the start is rejected.
		if("".equals(stime)||"".equals(etime)){
			Toast.makeText(this, "开始时间和结束时间必须填写", Toast.LENGTH_LONG).show();
		}else if(stime.compareTo(etime)>=0){
			Toast.makeText(this, "结束时间必须大于开始时间", Toast.LENGTH_LONG).show();
		}else{
			// The type label's current text is sent as the type filter, together with the times as
			// they were entered.
			new Alarm().GetAlarmsByUser(type, showChild, stime, etime,new Model.Result(){

				@Override
				public void result(JSONObject rs) {
					List<Warning> data = new ArrayList<Warning>();
					try {
						JSONArray arr = rs.getJSONArray("DataList");
						int len = arr.length();
						for(int i = 0 ; i < len ; i++){
							data.add(new Warning(arr.getJSONObject(i)));
						}
						// On a JSONException no result is set and the screen stays open with an error
						// toast.
						Intent intent = new Intent();
						intent.putParcelableArrayListExtra("data",(ArrayList<? extends Parcelable>) data);
						// The caller reads back code 102 and the "data" extra; finish runs only
						// after the whole list has parsed.
						setResult(102, intent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(WarningActivity.this, "服务器返回数据格式错误！", Toast.LENGTH_LONG).show();
					}
				}
				
			});
		}
		
	}
}
