/*
 * Shows a list of warnings in a ListView through a SimpleAdapter that reads the shared `data`
 * list. The list is filled once from an Alarm request when the window first gains focus. It is
 * replaced by the parcelable list returned from WarningActivity, and a tapped row opens
 * WarningDetailMapActivity with that row's warning. Each change to `data` is followed by
 * notifyDataSetChanged so the adapter redraws.
 */
package com.sydetia.hive.activiries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Alarm;
import com.sydetia.hive.models.Model;
import com.sydetia.hive.models.Warning;
import com.sydetia.hive.models.WarningParcel;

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
     * The adapter keeps a reference to this exact list, so it is cleared and refilled in place and
     * never reassigned; a new list would leave the adapter showing the old one.
     */
    private List<Warning<String,Object>> data = new ArrayList<>();
    private SimpleAdapter adapter;
    /**
     * Guards the one-time load in onWindowFocusChanged.
     */
    private boolean isStart=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("预警列表");
        setRightBtnLabel("筛选");
        // Each row reads three keys from its warning, in order: PositionTime goes to
        // warning_datetime, carNumAndInter to warning_content, and AlarmType to warning_type.
        adapter=new SimpleAdapter(this,
                data, R.layout.item_warning, new String[]{
                "PositionTime","carNumAndInter","AlarmType"}, new int[]{
                R.id.warning_datetime,R.id.warning_content,R.id.warning_type});
        warningList.setAdapter(adapter);
    }

    @Event(R.id.header_right_btn)
    private void rightClick(View v)
    {
        // The result comes back through onActivityResult, which acts on any non-null Intent and
        // does not check this request code.
        gotoActivity(WarningActivity.class,101);
    }

    // Loads the alarm list only on the first time the window gains focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus&&isStart)
        {
            isStart=false;
            // The query runs from the fixed start time to the current moment, formatted as
            // yyyy-MM-dd HH:mm:ss to match the start string.
            new Alarm().GetAlarmsByUser("",false,"2015-12-5 0:0:0",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),new Model.Result()
            {

                @Override
                public void result(JSONObject rs) {
                    // If parsing stops partway, the rows already added stay in the list and the
                    // adapter is told of them in the catch.
                    data.clear();
                    try {
                        // If the response has no DataList array, the JSONException lands in the
                        // catch with the list already cleared, so the screen shows no rows.
                        JSONArray arr = rs.getJSONArray("DataList");
                        int len = arr.length();
                        for(int i=0;i<len;i++)
                        {
                            // Each JSON element becomes one Warning row, in the same order as the
                            // array.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as returned when the child screen closes without setting a result, leaves
        // the current list untouched.
        if(data!=null) {
            this.data.clear();
            // `this.` is needed because the parameter named data hides the field.
            this.data.addAll(data.getParcelableArrayListExtra("data"));
            adapter.notifyDataSetChanged();
        }

    }

    @Event(value = R.id.warning_list,
            type = AdapterView.OnItemClickListener.class)
    private void listviewItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The position indexes data directly, so the list must stay in step with what the
        // adapter shows.
        bundle.putParcelable("data", new WarningParcel(data.get(position)));
        gotoActivity(WarningDetailMapActivity.class, bundle);
    }
}
