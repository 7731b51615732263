/*
 * Lists the user's geofences and lets each one be opened, deleted or given devices. The list loads
 * the first time the window gains focus and again whenever a result comes back to this activity.
 * Each load rebuilds two parallel lists, data as adapter rows and penData as Pen objects, in the
 * same order, so one row position indexes both. A row tap or the header button opens
 * AddPenMapActivity with request code 202. The swipe menu deletes the fence at index 0 and opens
 * the device-binding screen for any other index.
 */
package com.sydetia.hive.activiries;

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
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//围栏列表
@ContentView(R.layout.activity_pen)
public class PenActivity extends BaseActivity {
    @ViewInject(R.id.pen_list)
    private SwipeMenuListView dataList;
    private SimpleAdapter sa;
    /**
     * Only the first focus gain triggers getData; later focus changes do not reload.
     */
    private boolean isStart = true;

    /**
     * Adapter rows keyed by AreaName and typeStr, kept index-aligned with penData.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    private List<Pen> penData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("围栏列表");
        setRightBtnLabel("添加围栏");

        // The adapter holds this same data list, so getData refills it in place and calls
        // notifyDataSetChanged instead of building a new adapter.
        sa = new SimpleAdapter(this, data, R.layout.item_pen, new String[]{ "AreaName", "typeStr" },
                new int[]{  R.id.name, R.id.type_and_round });
        dataList.setAdapter(sa);

        // Items are added delete first, then devices, which gives them the indexes 0 and 1 that
        // menusClick switches on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(x.app());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtil.dip2px(80));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(16);
                deleteItem.setTitle("删除");
                menu.addMenuItem(deleteItem);

                SwipeMenuItem bindItem = new SwipeMenuItem(x.app());
                bindItem.setBackground(new ColorDrawable(Color.rgb(0x0, 0xFF, 0x0)));
                bindItem.setWidth(DensityUtil.dip2px(80));
                bindItem.setTitleColor(Color.WHITE);
                bindItem.setTitleSize(16);
                bindItem.setTitle("设备");
                menu.addMenuItem(bindItem);
            }
        };
        dataList.setMenuCreator(creator);
    }

    @Event(R.id.header_right_btn)
    private void gotoAdd(View view) {
        gotoActivity(AddPenMapActivity.class, 202);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading waits until the window has focus, and clearing isStart first stops repeat loads.
        if(hasFocus && isStart) {
            isStart = false;
            getData();
        }
    }

    private void getData() {
        new Alarm().GetGeoFenceByUserID(new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    // getJSONArray runs before the clears, so if DataList is missing the exception
                    // leaves the old rows on screen.
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    // Both lists are cleared before filling, so a reload replaces the rows instead
                    // of appending to them.
                    data.clear();
                    penData.clear();
                    for(int i = 0; i < len; i++){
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

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.pen_list)
    private void listviewItemClick(AdapterView<?> parent, View view, final int position, long id) {
        Bundle bundle = new Bundle();
        // position indexes penData directly because penData is filled in the same order as the
        // adapter rows.
        Pen pen = penData.get(position);
        bundle.putParcelable("data", pen);
        gotoActivity(AddPenMapActivity.class, 202, bundle);
    }

    @Event(type = SwipeMenuListView.OnMenuItemClickListener.class, value = R.id.pen_list)
    private void menusClick(int position, SwipeMenu menu, int index) {
        Pen pen = penData.get(position);
        if(pen != null) {
            // Index 0 is the first item the creator added (delete); every other index opens the
            // binding screen.
            if (index == 0) {
                new Alarm().DeleteGeoFence(pen.ID, new Model.Result() {
                    @Override
                    public void result(JSONObject rs) {
                        // rs is not inspected; the toast and the reload run for any result the
                        // callback receives.
                        Toast.makeText(x.app(), "删除成功！", Toast.LENGTH_SHORT).show();
                        getData();
                    }
                });
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", pen);
                gotoActivity(BindDevicesActivity.class, bundle);
            }
        } else {
            Toast.makeText(x.app(), "删除项不存在！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever requestCode or resultCode is, so any result delivered here, such as one
        // from the 202 request, refreshes the list.
        getData();//刷新界面
    }
}
