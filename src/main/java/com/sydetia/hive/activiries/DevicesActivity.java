/*
 * Lists the geofences returned by GetGeoFenceByUserID and lets the user open one for editing, add
 * one, or delete one with a swipe menu. Each fence becomes a Pen in penData, and its map goes into
 * data at the same index, so a list position always finds its Pen. The list loads on the first
 * window focus, after each delete, and whenever any started screen returns.
 */
package com.sydetia.hive.activiries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Alarm;
import com.sydetia.hive.models.Model;
import com.sydetia.hive.models.Pen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pen)
public class DevicesActivity extends BaseActivity {

    @ViewInject(R.id.pen_list)
    private SwipeMenuListView dataList;

    private SimpleAdapter sa;
    private boolean isStart = true;
    /**
     * Holds the rows for SimpleAdapter and runs parallel to penData; both lists are cleared and
     * filled together so their indexes stay equal.
     */
    private List<Map<String, Object>> data=new ArrayList<>();
    private List<Pen> penData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("绑定设备");
        // Binds the "AreaName" and "typeStr" values of each row map to the name and type_and_round
        // views of item_pen.
        sa = new SimpleAdapter(this, data, R.layout.item_pen, new String[]{"AreaName", "typeStr"}, new int[]{R.id.name, R.id.type_and_round});
        dataList.setAdapter(sa);
    }

    @Event(R.id.pen_map)
    private void gotoAdd(View view) {
        // Opens the fence editor with no fence and request code 202.
        gotoActivity(AddPenMapActivity.class, 202);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart) {
            isStart = false;

            getData();
        }
    }

    private void getData(){
        new Alarm().GetGeoFenceByUserID(new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    // Clearing happens after getJSONArray, so a reply without "DataList" leaves
                    // the previous rows in place.
                    data.clear();
                    penData.clear();
                    for (int i = 0; i < len; i++) {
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

    /**
     * 点击打开围栏编辑
     */
    @Event(value = R.id.pen_list, type = AdapterView.OnItemClickListener.class)
    private void listviewItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle=new Bundle();
        Pen pen=penData.get(position);
        bundle.putParcelable("data", pen);
        // The same editor opens with the tapped Pen under "data" and the same request code 202.
        gotoActivity(AddPenMapActivity.class, 202, bundle);
    }

    /**
     * 删除
     */
    @Event(value = R.id.pen_list, type = SwipeMenuListView.OnMenuItemClickListener.class)
    private void menusClick(int position, SwipeMenu menu, int index) {
        Pen pen=penData.get(position);
        if(pen!=null){
            new Alarm().DeleteGeoFence(pen.ID, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(x.app(), "删除成功！", Toast.LENGTH_SHORT).show();
                    // Reloading from the server instead of removing the row locally keeps data and
                    // penData aligned.
                    getData();
                }
            });
        }else
            Toast.makeText(x.app(), "删除项不存在！", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads on every return, whatever the request or result code.
        getData();
    }
}
