/*
 * Shows one user's cars as a list that can be filtered to all, online or offline cars with a
 * segmented control. getDevices fills the source lists from the server reply, and onCheckedChanged
 * then copies the checked source into useData, the only list the adapter reads. Cars load once
 * when the window first gains focus and again on each switchAccount call. Tapping a car either
 * shows a toast for status 1 or 2 or hands the car back with code 303, and a search screen opened
 * from here that returns 303 is passed straight back the same way.
 */
package com.sydetia.hive.activiries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.sydetia.hive.R;
import com.sydetia.hive.adapters.CarAdapter;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Account;
import com.sydetia.hive.models.Car;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cars)
public class CarsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.car_list_view)
    private ListView allList;
    @ViewInject(R.id.all_data)
    private RadioButton allDataButton;
    @ViewInject(R.id.online_data)
    private RadioButton onlineDataButton;
    @ViewInject(R.id.offline_data)
    private RadioButton offlineDataButton;
    @ViewInject(R.id.segmented)
    private SegmentedGroup segmented;
    @ViewInject(android.R.id.tabs)
    private TabWidget tabs;

    /**
     * Set to false on the first focus gain, so the load in onWindowFocusChanged runs once per
     * activity instance.
     */
    private boolean isStart = true;
    /**
     * Holds every car from the last reply; onlineData and offlineData split it by IsOnline, so
     * each car lands in exactly one of those two.
     */
    private List<Car> allData = new ArrayList<>();
    /**
     * Keeps only cars whose Status is 0; these are the only ones the map screen receives.
     */
    private List<Car> allMapData = new ArrayList<>();
    private List<Car> onlineData = new ArrayList<>();
    private List<Car> offlineData = new ArrayList<>();

    private CarAdapter allAdapter;
    /**
     * The adapter is built on this list object, so it is cleared and refilled in place, never
     * replaced.
     */
    private List<Car> useData = new ArrayList<>();
    private List<Account> accounts = new ArrayList<>();

    private List<TabHost.TabSpec> tabSpecs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("车辆列表");

        segmented.setOnCheckedChangeListener(this);
        allAdapter = new CarAdapter(useData);
        allList.setAdapter(allAdapter);
    }

    @Event(R.id.pen_map)
    private void mapModel(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("title", getTitle2());
        // The cast holds because allMapData is created as an ArrayList; the map screen reads these
        // same keys, "title" and "list".
        bundle.putParcelableArrayList("list", (ArrayList) allMapData);
        gotoActivity(CarsMapActivity.class, bundle);
    }

    @Event(R.id.search)
    private void search(View view) {
        // Request code 303 matches the result code that onActivityResult forwards.
        gotoActivity(SearchActivity.class, 303);
    }

    private void getDevices(String uid) {
        new Customer().getDevicePositionByUserID(uid, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                // The counts start at 0; if a key is missing, the JSONException skips the rest,
                // and the labels below still show the counts read before the failure and 0 for the
                // others.
                int allBindCount = 0;
                int allCount = 0;
                int onLineBindCount = 0;
                int onLineCount = 0;
                int offLineBindCount = 0;
                int offLineCount = 0;
                try {
                    allBindCount = rs.getInt("allBindCount");
                    allCount = rs.getInt("allCount");
                    onLineBindCount = rs.getInt("onLineBindCount");
                    onLineCount = rs.getInt("onLineCount");
                    offLineBindCount = rs.getInt("offLineBindCount");
                    offLineCount = rs.getInt("offLineCount");

                    // Clearing every list first stops a second load, such as after switchAccount,
                    // from appending to the previous user's cars.
                    useData.clear();
                    allData.clear();
                    onlineData.clear();
                    offlineData.clear();
                    allMapData.clear();
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        Car car = new Car(arr.getJSONObject(i));
                        allData.add(car);
                        useData.add(car);

                        // For example, a car with Status 0 goes on the map list, while Status 1 or
                        // 2 still appears in the list but never on the map.
                        if (car.Status==0) {
                            allMapData.add(car);
                        }

                        if (car.IsOnline) {
                            onlineData.add(car);
                        } else {
                            offlineData.add(car);
                        }
                    }
                    // Refills useData for the tab that is checked, so the list matches it.
                    onCheckedChanged(segmented, segmented.getCheckedRadioButtonId());
                    allAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each label reads bound/total, so allBindCount 3 and allCount 5 give "全部(3/5)".
                allDataButton.setText("全部(" + allBindCount + "/" + allCount + ")");
                onlineDataButton.setText("在线(" + onLineBindCount + "/" + onLineCount + ")");
                offlineDataButton.setText("离线(" + offLineBindCount + "/" + offLineCount + ")");
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart) {
            isStart = false;
            getDevices(Customer.userId);
        }
    }

    /**
     * Sets a new title and reloads for another user id; after the reload, the list shows the
     * filter that is still checked.
     */
    public void switchAccount(String title, String uid) {
        setTitle(title);
        getDevices(uid);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // If checkedId matches none of the three ids, for example -1 when nothing is checked,
        // useData stays empty.
        useData.clear();
        switch (checkedId) {
            case R.id.all_data:
                for (Car car : allData) {
                    useData.add(car);
                }
                break;
            case R.id.offline_data:
                for (Car car : offlineData) {
                    useData.add(car);
                }
                break;
            case R.id.online_data:
                for (Car car : onlineData) {
                    useData.add(car);
                }
                break;
        }
        allAdapter.notifyDataSetChanged();
    }

    @Event(value = R.id.car_list_view, type = AdapterView.OnItemClickListener.class)
    private void listviewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes useData, which is exactly what the adapter displays.
        Car car = useData.get(position);
        // Status 1 or 2 indexes strs directly, so Status 2 shows "此设备暂无定位！"; every other status
        // value returns the car.
        if (car.Status > 0 && car.Status < 3) {
            String []strs={"","已过期！","暂无定位！"};
            Toast.makeText(this,"此设备" + strs[car.Status], Toast.LENGTH_LONG).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", car);
            // The car travels under the key "data" with code 303, the same code that
            // onActivityResult uses.
            back(303, bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 303 is forwarded, and the returned intent's extras pass on unchanged; a
        // null intent is ignored.
        if (resultCode == 303) {
            if (data != null) {
                back(303, data.getExtras());
            }
        }
    }
}
