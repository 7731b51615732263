/*
 * Lists the user's geofences as Pen objects in a swipe-menu list and lets the user open, add or
 * delete them. The list loads on the first window focus, after each delete, and whenever a screen
 * started for a result returns. data holds the maps the SimpleAdapter draws, and penData holds the
 * matching Pen objects at the same positions, so a row's position indexes both.
 */
package com.norrevan.risk.activiries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备绑定
 */
@ContentView(R.layout.activity_pen)
public class DevicesActivity extends BaseActivity {
    @ViewInject(R.id.pen_list)
    private SwipeMenuListView dataList;// 设备列表
    /**
     * Built once in onCreate over data; each refresh changes data in place and then calls
     * notifyDataSetChanged.
     */
    private SimpleAdapter sa;
    private boolean isStart = true;

    // 数据列表
    private List<Map<String, Object>> data = new ArrayList<>();
    /**
     * Kept in step with data: entry i is the Pen whose map is data entry i.
     */
    private List<Pen> penData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("绑定设备");
        // Binds each row's AreaName and typeStr entries to the name and type_and_round views of
        // item_pen.
        sa = new SimpleAdapter(this, data, R.layout.item_pen,
                new String[]{"AreaName", "typeStr"},
                new int[]{R.id.name, R.id.type_and_round});
        dataList.setAdapter(sa);
    }

    /**
     * 添加绑定设备
     */
    @Event(R.id.rightBtn)
    private void gotoAdd(View v) {
        // Uses request code 202, so onActivityResult reloads the list when the add screen closes.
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

    /**
     * 获取围栏列表
     */
    private void getData() {
        new Alarm().GetGeoFenceByUserID(new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    // Both lists are cleared in place rather than replaced, because the adapter
                    // was built over this same data list.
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
     * 列表Item点击事件
     */
    @Event(value = R.id.pen_list, type = AdapterView.OnItemClickListener.class)
    private void listviewItemClick(AdapterView<?> parent, View v,
                                   int position, long id) {
        Bundle bundle = new Bundle();
        // The clicked row's Pen is passed as the data parcelable to the same screen and request
        // code used for adding.
        Pen pen = penData.get(position);
        bundle.putParcelable("data", pen);
        gotoActivity(AddPenMapActivity.class, 202, bundle);
    }

    @Event(value = R.id.pen_list, type = SwipeMenuListView.OnMenuItemClickListener.class)
    private void menusClick(int position, SwipeMenu menu, int index) {
        // menu and index are not read, so any item in the swipe menu deletes the row's fence.
        final Pen pen = penData.get(position);
        if (pen != null) {
            new Alarm().DeleteGeoFence(pen.ID, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(x.app(), "删除成功！", Toast.LENGTH_SHORT).show();
                    // The list is reloaded from the server rather than the row being removed
                    // locally.
                    getData();
                }
            });
        } else {
            Toast.makeText(x.app(), "删除项不存在！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any returning result, whatever the request or result code.
        getData();
    }

}
