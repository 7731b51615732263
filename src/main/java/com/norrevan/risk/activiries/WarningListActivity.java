/*
 * Shows a list of warnings for the user. The first time the window gains focus, it requests alarms
 * from a fixed start time up to the current time, turns each entry of the response's DataList into
 * a Warning, and refreshes a SimpleAdapter bound to the shared data list. The filter button opens
 * WarningActivity for a result, and any list returned replaces the contents of that same data
 * list. Tapping a row wraps that Warning in a WarningParcel and opens WarningDetailMapActivity
 * with it.
 */
package com.norrevan.risk.activiries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Alarm;
import com.norrevan.risk.models.Model;
import com.norrevan.risk.models.Warning;
import com.norrevan.risk.models.WarningParcel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_warning_list)
public class WarningListActivity extends BaseActivity {
    @ViewInject(R.id.warning_list)
    private ListView warningList;
    /**
     * Backing list shared by the adapter, the network callback and onActivityResult. It is only
     * changed in place and never reassigned, so the adapter created in onCreate keeps seeing it.
     * SimpleAdapter needs map rows, so each Warning is read by the keys given there.
     */
    private List<Warning<String, Object>> data = new ArrayList<Warning<String, Object>>();
    private SimpleAdapter adapter;
    private boolean isStart = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("预警列表");
        setRightBtnLabel("筛选");

        // Each key in the String array fills the view id at the same index: PositionTime goes to
        // the date view, carNumAndInter to the content view, and AlarmType to the type view.
        adapter = new SimpleAdapter(this,data,R.layout.item_warning,
                new String[]{"PositionTime","carNumAndInter","AlarmType"},new int[]{R.id.warning_datetime,R.id.warning_content,R.id.warning_type});
        warningList.setAdapter(adapter);
    }

    @Event(R.id.right_btn)
    private void rightClick(View v){
        gotoActivity(WarningActivity.class, 101);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // isStart limits the load to the first time the window gains focus, so later focus
        // changes, such as coming back from another activity, do not reload.
        if(hasFocus && isStart){
            isStart = false;
            new Alarm().GetAlarmsByUser("","true", "2015-12-5 0:0:0",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    // The list is cleared first so that it holds only the latest response. On a
                    // JSONException the list may be left partly filled; the adapter still shows it.
                    data.clear();
                    JSONArray arr = null;
                    try {
                        arr = rs.getJSONArray("DataList");
                        int len = arr.length();
                        for(int i=0; i<len; i++){
                            data.add(new Warning(arr.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent rsdata) {
        super.onActivityResult(requestCode, resultCode, rsdata);
        // Any non-null result replaces the list whatever requestCode it came with, while a null
        // Intent leaves the current list in place.
        if(rsdata != null){
            data.clear();
            data.addAll(rsdata.getParcelableArrayListExtra("data"));
            adapter.notifyDataSetChanged();
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.warning_list)
    private void listviewItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // position indexes data directly, because the adapter shows the rows in list order.
        bundle.putParcelable("data", new WarningParcel(data.get(position)));
        gotoActivity(WarningDetailMapActivity.class, bundle);
    }
}
