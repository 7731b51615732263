/*
 * Loads the server's display options for car fields into a list shown by FieldAdapter, and saves
 * the whole list back. Each entry of data is a map with field, selected and label keys, filled
 * from DataList on the first window focus. Saving wraps every map as a JSON object in a DataList
 * array and sends it as a string to ModifyAPP_DisplayOption.
 */
package com.norrevan.risk.activiries;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.norrevan.risk.R;
import com.norrevan.risk.adapters.FieldAdapter;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.App;
import com.norrevan.risk.models.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 字段显示控制
 */
@ContentView(R.layout.activity_fields)
public class FieldsActivity extends BaseActivity {
    @ViewInject(R.id.field_list)
    private ListView listView;
    public FieldAdapter sa;
    private boolean isStart = true;

    /**
     * 显示字段集合
     */
    public List<Map<String, Object>> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("车辆显示设置");
        setRightBtnLabel("保存");

        // The adapter is given data, which getData later clears and refills in place before
        // notifying it.
        sa = new FieldAdapter(data);
        listView.setAdapter(sa);
    }

    /**
     * 点击保存按钮
     */
    @Event(R.id.rightBtn)
    private void SaveData(View view) {
        try {
            JSONObject param = new JSONObject();
            JSONArray arr = new JSONArray();
            // Each map becomes one JSON object with the same keys, so the saved payload has the
            // shape that getData reads.
            for (int i = 0; i < data.size(); i++) {
                Map<String, Object> map = data.get(i);
                arr.put(new JSONObject(map));
            }
            param.put("DataList", arr);
            // Sent as a string of the form {"DataList":[...]}; a JSONException stops the save
            // without any message to the user.
            new App().ModifyAPP_DisplayOption(param.toString(), new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(x.app(), "保存成功！", Toast.LENGTH_LONG).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        new App().GetAPP_DisplayOption(new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    // data is cleared only after DataList has been read, so a response without
                    // DataList leaves the current list as it was.
                    data.clear();
                    for (int i = 0; i < len; i++) {
                        Map<String, Object> map = new HashMap<>();
                        JSONObject item = arr.getJSONObject(i);
                        map.put("field",item.getString("field"));
                        // Only field, selected and label are kept, so any other keys in an entry
                        // are dropped, and a missing one throws and ends the load.
                        map.put("selected",item.getBoolean("selected"));
                        map.put("label",item.getString("label"));
                        data.add(map);
                    }
                    sa.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loads on the first focus gain only, as isStart is cleared before loading.
        if (hasFocus && isStart) {
            isStart = false;
            getData();
        }
    }
}
