/*
 * Builds an alarm query and returns its results to the caller. On first window focus it fetches
 * the alarm types and builds a popup list headed by an all-types entry; choosing an entry only
 * sets the type label. Start and end times come from date-time pickers, and a checkbox toggles
 * ischecked. Confirming checks the two times, sends the type label text, the checkbox state and
 * the times to GetAlarmsByUser, and finishes with result code 102 and the parsed Warning list.
 */
package com.sydetia.hive.activiries;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.components.DateTimePickDialogUtil;
import com.sydetia.hive.models.Alarm;
import com.sydetia.hive.models.Model;
import com.sydetia.hive.models.Warning;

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
    @ViewInject(R.id.warning_start)
    private TextView startTimeLabel;
    @ViewInject(R.id.warning_end)
    private TextView endTimeLabel;
    @ViewInject(R.id.waring_type_label)
    private TextView warningTypeLabel;
    @ViewInject(R.id.warning_show_child)
    private ImageView iv;
    @ViewInject(R.id.warning_main)
    private LinearLayout main;

    /**
     * Stays null until the types have loaded; showType uses that null to tell the user no types
     * are available.
     */
    private PopupWindow pw;
    /**
     * Each entry holds name and code. Position 0 is the all-types entry whose code is the Integer
     * 0, while fetched codes are Strings.
     */
    private List<Map<String, Object>> typeData = new ArrayList<>();
    /**
     * isStart limits the type fetch to the first focus gain; ischecked mirrors the checkbox image.
     */
    private boolean isStart = true, ischecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("预警");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && isStart) {
            isStart = false;
            new Alarm().GetAlarmType(new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    try {
                        JSONArray arr = rs.getJSONArray("DataList");
                        int len = arr.length();
                        // A new list replaces the old one, so the popup adapter has to be built
                        // afterwards, which is why generatePopup runs after the loop.
                        typeData = new ArrayList<Map<String, Object>>();
                        Map<String, Object> map_ = new HashMap<>();
                        map_.put("name", "全部类型");
                        map_.put("code", 0);
                        typeData.add(map_);
                        for(int i = 0; i < len; i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("name", arr.getJSONObject(i).getString("Name"));
                            map.put("code", arr.getJSONObject(i).getString("Code"));//代码
                            typeData.add(map);
                        }
                        // The popup only exists once the types have parsed; a JSONException leaves
                        // pw null.
                        generatePopup();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Event(R.id.warning_type_container)
    private void showType(View view) {
        if(pw != null) {
            // The popup fills the window with a semi-transparent background, so anchoring it at
            // the bottom of main covers the page.
            pw.showAtLocation(main, Gravity.BOTTOM, 0, 0);
        } else {
            Toast.makeText(this, "未获取到任何警报类型", Toast.LENGTH_LONG).show();
        }
    }

    //设置预警类型
    private void generatePopup() {
        //布局和适配器
        View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_warning_type, null);
        SimpleAdapter adapter = new SimpleAdapter(this, typeData, R.layout.item_warning_type,
                new String[]{ "name" }, new int[]{ R.id.text_content });
        ListView lv = (ListView) popupView.findViewById(R.id.listView);
        lv.setAdapter(adapter);
        //窗口
        pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        pw.setBackgroundDrawable(dw);
        pw.setAnimationStyle(R.style.mypopwindow_anim_style);
        //选项点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches typeData because the adapter was built over that same list.
                Map map = typeData.get(position);
                if(map != null) {
                    // Only the name is shown; warningSure later sends this label text, not the
                    // code, as the type.
                    warningTypeLabel.setText(((String)map.get("name")));
                    if(pw != null) pw.dismiss();
                }
            }
        });
        //取消
        popupView.findViewById(R.id.warning_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pw != null) pw.dismiss();
            }
        });
    }

    @Event(R.id.warning_check)
    private void checkbox(View view) {
        // Flips the flag and swaps the image together so the two stay in step.
        if(ischecked) {
            ischecked = false;
            iv.setImageResource(R.drawable.icon_checkbox_unselected);
        } else {
            ischecked = true;
            iv.setImageResource(R.drawable.icon_checkbox_selected);
        }
    }

    @Event({R.id.warning_start, R.id.warning_end})
    private void dateTimeClick(View view) {
        Calendar calendar = new GregorianCalendar();//日历对象
        Date date = new Date();//此时时间
        calendar.setTime(date);
        DateTimePickDialogUtil dtpd;
        switch(view.getId()) {
            case R.id.warning_start:
                //开始时间
                calendar.add(Calendar.DAY_OF_MONTH, -1);//默认为前一天
                // An empty label means no time has been picked yet, so the picker opens at the
                // default; otherwise it reopens at the label's current text.
                if("".equals(startTimeLabel.getText().toString())) {
                    dtpd = new DateTimePickDialogUtil(this, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
                } else {
                    dtpd = new DateTimePickDialogUtil(this, startTimeLabel.getText().toString());
                }
                dtpd.dateTimePickDialog(startTimeLabel);
                break;

            case R.id.warning_end:
                //结束时间
                if("".equals(endTimeLabel.getText().toString())) {
                    // calendar is not shifted in this branch, so the default end time is now.
                    dtpd = new DateTimePickDialogUtil(this, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
                } else {
                    dtpd = new DateTimePickDialogUtil(this, endTimeLabel.getText().toString());
                }
                dtpd.dateTimePickDialog(endTimeLabel);
                break;
        }
    }

    @Event(R.id.warning_you_sure)
    private void warningSure(View view) {
        String stime = startTimeLabel.getText().toString(),//开始时间
        etime = endTimeLabel.getText().toString();//结束时间
        String type = warningTypeLabel.getText().toString();//警报类型
        boolean showChild = ischecked;//忽略已处理警报状态
        // Both times are required before any request is sent.
        if("".equals(stime) || "".equals(etime)) {
            Toast.makeText(this, "开始时间和结束时间必须填写", Toast.LENGTH_LONG).show();
        } else if(stime.compareTo(etime) >= 0) {
            Toast.makeText(this, "结束时间必须大于开始时间", Toast.LENGTH_LONG).show();
        } else {
            new Alarm().GetAlarmsByUser(type, showChild, stime, etime, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    // Collected locally and handed back only after every entry has parsed.
                    List<Warning> data = new ArrayList<Warning>();
                    try {
                        JSONArray arr = rs.getJSONArray("DataList");
                        int len = arr.length();
                        for(int i = 0; i < len; i++) {
                            data.add(new Warning(arr.getJSONObject(i)));
                        }
                        Intent intent = new Intent();
                        // data is built as an ArrayList, so the cast holds.
                        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) data);
                        // Result code 102 with the data extra goes back to the caller. finish runs
                        // only after a full parse, so a format error keeps the screen open and
                        // shows a toast.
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
