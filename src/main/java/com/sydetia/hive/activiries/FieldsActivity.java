/*
 * Loads the display options for car fields on the first window focus into data, one map per option
 * with "field", "selected" and "label", and shows them through FieldAdapter. The right button,
 * labelled "保存", sends every map back as a "DataList" array through ModifyAPP_DisplayOption. The
 * adapter and the list are public fields, and data is refilled in place, so the adapter keeps
 * seeing the same list object.
 */
package com.sydetia.hive.activiries;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.sydetia.hive.R;
import com.sydetia.hive.adapters.FieldAdapter;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.App;
import com.sydetia.hive.models.Model;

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

@ContentView(R.layout.activity_fields)
public class FieldsActivity extends BaseActivity {

    @ViewInject(R.id.field_list)
    private ListView listView;

    public FieldAdapter sa;
    private boolean isStart = true;
    public List<Map<String, Object>> data=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("车辆显示设置");
        // The right button, labelled here, is the pen_map view bound to SaveData.
        setRightBtnLabel("保存");

        sa = new FieldAdapter(data);
        listView.setAdapter(sa);
    }

    @Event(R.id.pen_map)
    private void SaveData(View view){
        try {
            JSONObject param=new JSONObject();
            JSONArray arr=new JSONArray();
            // Each map becomes one JSON object with the same keys, so the saved list has the
            // loaded shape plus any changes made to the maps.
            for(int i=0;i<data.size();i++){
                Map<String, Object> map=data.get(i);
                arr.put(new JSONObject(map));
            }
            param.put("DataList", arr);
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

    private void getData(){
        new App().GetAPP_DisplayOption(new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    // Clearing happens after getJSONArray, so a reply without "DataList" keeps the
                    // old rows.
                    data.clear();
                    for (int i = 0; i < len; i++) {
                        Map<String, Object> map = new HashMap<>();
                        JSONObject item=arr.getJSONObject(i);
                        map.put("field", item.getString("field"));
                        // "selected" is stored as a Boolean; a missing or non-boolean value throws
                        // and stops the load, leaving the rows filled so far without notifying the
                        // adapter.
                        map.put("selected", item.getBoolean("selected"));
                        map.put("label", item.getString("label"));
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
        // Runs the load only on the first focus gain.
        if (hasFocus && isStart) {
            isStart = false;

            getData();
        }
    }
}
