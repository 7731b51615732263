/*
 * Shows one car at a time on a Baidu map, with left and right buttons to step through the list,
 * and can reload the cars of another account picked from an account tree. Cars first come from the
 * intent extras and later from getDevices, which keeps only Status 0 entries; both paths end in
 * initCarPosition, which resets currentIndex to 0 and draws the first car. currentIndex is the
 * shared cursor: the buttons move it and onMarkerClick uses it to choose the car whose info window
 * it toggles, recording open or shut in that car's ishowInfo flag. The account tree is fetched
 * once, on the first window focus.
 */
package com.sydetia.hive.activiries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.sydetia.hive.R;
import com.sydetia.hive.adapters.TreeAdapter;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Account;
import com.sydetia.hive.models.Car;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;
import com.zhy.tree.bean.Node;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cars_map)
public class CarsMapActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener {

    @ViewInject(R.id.mapview)
    private MapView mapView;

    /**
     * Replaced as a whole on each load instead of being edited, and indexed only through
     * currentIndex.
     */
    private ArrayList<Car> cars = new ArrayList<>();
    private int currentIndex = 0;

    @ViewInject(R.id.accounts)
    private ListView accountList;
    private List<Account> accounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This title is replaced by the "title" extra a few lines below whenever there is an
        // intent.
        setTitle("示例测试账号");
        enableDown(true);

        mapView.getMap().setOnMarkerClickListener(this);

        if (getIntent() != null) {
            // Reads the same "list" and "title" keys that the car list screen's map button writes.
            cars = getIntent().getParcelableArrayListExtra("list");
            setTitle(getIntent().getStringExtra("title"));
            initCarPosition();
        }
    }

    @Event({R.id.rightBtn, R.id.leftBtn})
    private void addMarker(View view) {
        Car car;
        // Stepping left from index 0 gives -1, which is put back to 0 with a toast, and the map is
        // left untouched.
        if (view.getId()==R.id.leftBtn) {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = 0;
                Toast.makeText(this, "已经是第一个了", Toast.LENGTH_LONG).show();
                return;
            }
            car = cars.get(currentIndex);
        } else {
            currentIndex++;
            // With 3 cars at index 2, stepping right gives 3, which is above the last index 2, so
            // the index goes back to 2 with a toast.
            if (currentIndex > cars.size() - 1) {
                currentIndex = cars.size() - 1;
                Toast.makeText(this, "已经是最后一个了", Toast.LENGTH_LONG).show();
                return;
            }
            car = cars.get(currentIndex);
        }
        // Clearing first leaves only the current car's marker on the map.
        mapView.getMap().clear();
        // clear() also removed any info window, so the car's window is shut.
        car.ishowInfo = false;
        LatLng ll = new LatLng(car.BLat, car.BLng);
        // The icon depends on IsOnline: car_online1 for online cars and car_static1 for others.
        OverlayOptions options = new MarkerOptions().
                position(ll).icon(BitmapDescriptorFactory.fromResource(car.IsOnline?R.drawable.car_online1:R.drawable.car_static1)).zIndex(0);
        mapView.getMap().addOverlay(options);
        // Centres the map on the car without changing the zoom.
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
    }


    /**
     * Resets the cursor to the first car and draws only that car; the arrow buttons then step on
     * from there.
     */
    private void initCarPosition() {
        currentIndex=0;
        mapView.getMap().clear();
        // With an empty list, the map stays cleared and a toast reports that the account has no
        // usable cars.
        if (cars.size() > 0) {
            Car car = cars.get(currentIndex);
            LatLng ll = new LatLng(car.BLat, car.BLng);
            OverlayOptions options = new MarkerOptions().
                    position(ll).icon(BitmapDescriptorFactory.fromResource(car.IsOnline?R.drawable.car_online1:R.drawable.car_static1)).zIndex(0);
            mapView.getMap().addOverlay(options);
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
        } else {
            Toast.makeText(this, "该账户没有任何可用车辆", Toast.LENGTH_LONG).show();
        }
    }

    private void getDevices(String uid) {
        new Customer().getDevicePositionByUserID(uid, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    // A new list replaces the old one, and initCarPosition puts currentIndex back to 0 for
                    // it.
                    cars = new ArrayList<>();
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        // Only Status 0 entries are kept, the same rule the car list screen uses
                        // for its map list.
                        if (arr.getJSONObject(i).getInt("Status")==0) {
                            Car car = new Car(arr.getJSONObject(i));
                            cars.add(car);
                        }
                    }
                    initCarPosition();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The account list hides after every reply, because this runs outside the try even
                // when parsing fails.
                accountList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ensures the account tree is fetched only on the first focus gain.
     */
    private boolean isStart = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart) {
            isStart = false;
            new Customer().GetRecursiveUserByUserID(new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    accounts = new ArrayList<>();
                    // Sets the static Account.currentId to 1 before Account.add fills the new
                    // accounts list from the reply, so each load starts from the same value.
                    Account.currentId = 1;
                    Account.add(accounts, rs, 1, 0);

                    // Tapping an account node in the tree asks for confirmation before that
                    // account's cars are loaded.
                    TreeAdapter adapter = new TreeAdapter(accountList, CarsMapActivity.this, accounts, 1, new TreeAdapter.SwitchListener() {
                        @Override
                        public void switchClick(Node n) {
                            new AlertDialog.Builder(CarsMapActivity.this)
                                    .setNegativeButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //切换账户
                                            setTitle(n.titleStr);
                                            getDevices(n.userId);
                                        }
                                    })
                                    .setNeutralButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setMessage("是否切换账户" + n.titleStr + "？").create().show();
                        }
                    });
                    accountList.setAdapter(adapter);
                }
            });
        }
    }

    @Event(R.id.haderDown)
    private void headerDownClick(View view) {
        // Toggles the account list between shown and gone.
        if (accountList.isShown()) {
            accountList.setVisibility(View.GONE);
        } else {
            accountList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The car is chosen by currentIndex, not by the tapped marker, which matches because only
        // the current car's marker is drawn; the check means currentIndex < size, so an empty list
        // does nothing.
        if (cars.size() >= (currentIndex + 1)) {
            final Car car = cars.get(currentIndex);
            // A second tap on the marker hides the window, and addMarker resets the flag because
            // clear also removes the window.
            if (car.ishowInfo) {
                car.ishowInfo = false;
                mapView.getMap().hideInfoWindow();
            } else {
                //创建InfoWindow展示的view
                TextView textView = new TextView(this);
                // The window text shows the plate number, borrower name and battery percentage,
                // then a prompt to tap for details.
                String str="车牌号："+car.CarNumber+"\r\n借款人："+car.PledgerName+"\r\n电  量："+car.BL+"%"+"\r\n点击查看详情";
                textView.setBackgroundResource(R.drawable.bg_search_shape);
                textView.setLineSpacing(10,1);
                textView.setPadding(10,10,10,10);
                textView.setText(str);
                textView.setTextSize(16);
                // Tapping the window opens the detail map with the car under "data".
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("data", car);
                        gotoActivity(CarDetailMapActivity.class, bundle);
                    }
                });

                //创建InfoWindow, 传入view, 地理坐标, y轴偏移量
                InfoWindow window = new InfoWindow(textView, marker.getPosition(), -60);
                car.ishowInfo = true;
                //显示InfoWindow
                mapView.getMap().showInfoWindow(window);
            }
        }
        return false;
    }
}
