/*
 * Lists a user's cars and filters them into all, online and offline views with a segmented
 * control. The first focus loads the current user through getDevices, and switchAccount reloads
 * the list for another id. Each response rebuilds the filtered lists and the counts in the segment
 * labels. useData is the single list the adapter shows, and onCheckedChanged refills it from the
 * chosen source list. Tapping a car, or getting a 303 result back from the search screen, returns
 * the chosen car to the caller with code 303.
 */
package com.norrevan.risk.activiries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.norrevan.risk.R;
import com.norrevan.risk.adapters.CarAdapter;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Account;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 车辆列表
 */
@ContentView(R.layout.activity_cars)
public class CarsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.segmented)
    private SegmentedGroup segmented;
    @ViewInject(R.id.all_data)
    private RadioButton allDataButton;
    @ViewInject(R.id.online_data)
    private RadioButton onlineDataButton;
    @ViewInject(R.id.offline_data)
    private RadioButton offlineDataButton;
    @ViewInject(R.id.car_list_view)
    private ListView allList;
    @ViewInject(android.R.id.tabs)
    private TabWidget tabs;
    private boolean isStart = true;
    private CarAdapter allAdapter;
    private List<Car> allData = new ArrayList<Car>();
    /**
     * Only cars with Status 0; this list, not allData, is what map mode receives.
     */
    private List<Car> allMapData = new ArrayList<Car>();
    private List<Car> onlineData = new ArrayList<Car>();
    private List<Car> offlineData = new ArrayList<Car>();
    private List<Car> useData = new ArrayList<Car>(); //当前面板使用数据
    private List<Account> accounts = new ArrayList<Account>();
    private List<TabHost.TabSpec> tabSpecs = new ArrayList<TabHost.TabSpec>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("车辆列表");
        segmented.setOnCheckedChangeListener(this);

        // The adapter shows useData itself, so useData is only cleared and refilled, never
        // reassigned.
        allAdapter = new CarAdapter(useData);
        allList.setAdapter(allAdapter);
    }

    @Event(R.id.mini_btn)
    private void mapModel(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("title",getTitle2());
        // The cast holds because the field is created as an ArrayList and never reassigned.
        bundle.putParcelableArrayList("list", (ArrayList<Car>) allMapData);
        gotoActivity(CarsMapActivity.class,bundle);
    }

    @Event(R.id.search)
    private void search(View view) {
        // The search screen's result comes back through onActivityResult with code 303.
        gotoActivity(SearchActivity.class, 303);
    }

    /**
     * 获取设备集合
     */
    private void getDevices(String ids) {
        new Customer().getDevicePositionByUserID(ids, new Model.Result() {
            @Override
            public void result(JSONObject json) {
                // The counts start at 0, so if a count key is missing, getInt throws and that
                // count and any read after it keep 0 in the labels.
                int allBindCount = 0;
                int allCount = 0;
                int onLineBindCount = 0;
                int onLineCount = 0;
                int offLineBindCount = 0;
                int offLineCount = 0;
                try {
                    allBindCount = json.getInt("allBindCount");
                    allCount = json.getInt("allCount");
                    onLineBindCount = json.getInt("onLineBindCount");
                    onLineCount = json.getInt("onLineCount");
                    offLineBindCount = json.getInt("offLineBindCount");
                    offLineCount = json.getInt("offLineCount");

                    // Clearing first makes a reload, such as an account switch, replace the lists
                    // rather than append to them.
                    useData.clear();
                    allData.clear();
                    onlineData.clear();
                    offlineData.clear();
                    allMapData.clear();

                    JSONArray arr = json.getJSONArray("DataList");
                    int len = arr.length();

                    for (int i = 0; i < len; i++) {
                        Car car = new Car(arr.getJSONObject(i));
                        allData.add(car);
                        useData.add(car);
                        // A car can be in allMapData and also in either status list.
                        if (car.Status == 0) {
                            allMapData.add(car);
                        }
                        // Each car lands in exactly one of the online and offline lists.
                        if ((car.IsOnline)) {
                            onlineData.add(car);
                        } else {
                            offlineData.add(car);
                        }
                    }
                    // The list shows what the checked segment filters, as a segment tap does.
                    onCheckedChanged(segmented, segmented.getCheckedRadioButtonId());
                    allAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Labels show bound over total, e.g. allBindCount 3 and allCount 10 give
                // "全部(3/10)".
                allDataButton.setText("全部("+allBindCount+"/"+allCount+")");
                onlineDataButton.setText("在线("+onLineBindCount+"/"+onLineCount+")");
                offlineDataButton.setText("离线("+offLineBindCount+"/"+offLineCount+")");
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart) {
            isStart = false;
            // The first focus loads the data for the logged-in user id.
            getDevices(Customer.userId);
        }
    }

    //在外层加载资料
    public void switchAccount(String title, String uid) {
        // The title changes at once, while the list refreshes only when the response arrives.
        setTitle(title);
        getDevices(uid);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that matches no segment, such as -1 when nothing is checked, leaves the list
        // empty.
        useData.clear();
        switch (checkedId) {
            case R.id.all_data:
                for (Car car:allData) {
                    useData.add(car);
                }
            break;
            case R.id.online_data:
                for (Car car:onlineData) {
                    useData.add(car);
                }
            break;
            case R.id.offline_data:
                for (Car car:offlineData) {
                    useData.add(car);
                }
            break;
        }
        allAdapter.notifyDataSetChanged();
    }

    @Event(type = AdapterView.OnItemClickListener.class,value = R.id.car_list_view)
    private void listviewItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The position indexes useData, the list the adapter currently shows.
        bundle.putParcelable("data", useData.get(position));
        back(303, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked; a 303 result with data is passed back unchanged, and any
        // other result is ignored.
        if (resultCode == 303 && data != null) {
            back(303,data.getExtras());
        }
    }
}
