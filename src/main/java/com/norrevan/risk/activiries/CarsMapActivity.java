/*
 * Shows one car at a time on a Baidu map and lets the user step through the car list from the
 * starting Intent, or switch to another account's cars. onCreate reads the list and the title,
 * then initCarPosition draws the first car. The previous and next buttons move currentIndex and
 * redraw a single marker. On first window focus the account tree is fetched into accountList, and
 * confirming a switch there calls getDevices, which replaces cars and redraws from index 0. A
 * marker tap toggles an info window for the car at currentIndex, and tapping that window opens the
 * car detail screen.
 */
package com.norrevan.risk.activiries;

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
import com.norrevan.risk.R;
import com.norrevan.risk.adapters.TreeAdapter;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Account;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;
import com.zhy.tree.bean.Node;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 地图显示车辆位置界面
 */
@ContentView(R.layout.activity_cars_map)
public class CarsMapActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener {
    @ViewInject(R.id.mapview)
    private MapView mapView;
    @ViewInject(R.id.accounts)
    private ListView accountList;// 账户树

    /**
     * Cars shown on the map, in stepping order; the whole list is replaced by the Intent extra or
     * by getDevices.
     */
    private ArrayList<Car> cars = new ArrayList<>();
    /**
     * Index into cars of the car drawn on the map; initCarPosition resets it to 0, and addMarker
     * moves it one step at a time.
     */
    private int currentIndex = 0;
    private List<Account> accounts = new ArrayList<>();// 账户管理的数据
    /**
     * Guards onWindowFocusChanged so the account tree is requested only on the first focus gain,
     * not each time the window regains focus.
     */
    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("示例测试账号");
        enableDown(true);
        // Marker taps are handled by this activity's onMarkerClick.
        mapView.getMap().setOnMarkerClickListener(this);
        if (getIntent() != null) {
            cars = getIntent().getParcelableArrayListExtra("list");
            setTitle(getIntent().getStringExtra("title"));
            initCarPosition();
        }
    }

    /**
     * Both arrow buttons share this handler and are told apart by view id.
     */
    @Event({R.id.nextBtn, R.id.leftBtn})
    private void addMarker(View view) {
        Car car;
        if (view.getId() == R.id.leftBtn) {
            // The index is moved first and restored if it leaves the list, so a press past either
            // end keeps the current car on screen and only shows a toast. E.g. with 3 cars at
            // index 0, left makes it -1, which is below 0, so it goes back to 0 and returns.
            currentIndex--;
            if (currentIndex < 0 ){
                currentIndex = 0;
                Toast.makeText(this, "已经是第一个了", Toast.LENGTH_LONG).show();
                return;
            }
            car = cars.get(currentIndex);
        } else {
            // E.g. with 3 cars at index 2, next makes it 3, which is greater than 2, so it is set
            // back to 2 and nothing is redrawn.
            currentIndex++;
            if (currentIndex > cars.size() - 1){
                currentIndex = cars.size() - 1;
                Toast.makeText(this, "已经是最后一个了", Toast.LENGTH_LONG).show();
                return;
            }
            car = cars.get(currentIndex);
        }
        // Clearing first keeps only the newly chosen car's marker on the map.
        mapView.getMap().clear();
        LatLng ll = new LatLng(car.BLat, car.BLng);
        // Online cars get the online icon and others the static one; initCarPosition builds its
        // marker the same way.
        OverlayOptions options = new MarkerOptions().position(ll).
                icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1))
                .zIndex(0);

        mapView.getMap().addOverlay(options);
        // Centres the map on the car with an animated move.
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
    }

    /**
     * 初始化车辆位置
     */
    private void initCarPosition() {
        // Resetting the index keeps currentIndex on the car that is drawn, which onMarkerClick
        // relies on.
        currentIndex = 0;
        mapView.getMap().clear();
        // With no cars the map stays empty and only a toast is shown.
        if (cars.size() > 0) {
            Car car = cars.get(currentIndex);
            LatLng ll = new LatLng(car.BLat, car.BLng);
            OverlayOptions options = new MarkerOptions().position(ll).
                    icon(BitmapDescriptorFactory.fromResource(car.IsOnline ? R.drawable.car_online1 : R.drawable.car_static1))
                    .zIndex(0);

            mapView.getMap().addOverlay(options);
            mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
        } else {
            Toast.makeText(this, "该账户没有任何可用车辆", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 获取设备列表
     */
    private void getDevices(final String uid) {
        // The callback runs when the positions for uid arrive, and it builds a new list instead of
        // clearing the old one.
        new Customer().getDevicePositionByUserID(uid, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    cars = new ArrayList<>();
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        // Only entries whose Status is 0 become cars and the rest are skipped, so
                        // the map may offer fewer cars than DataList holds.
                        if (arr.getJSONObject(i).getInt("Status") == 0) {
                            Car car = new Car(arr.getJSONObject(i));
                            cars.add(car);
                        }
                    }
                    // Redraws from the first car of the newly chosen account.
                    initCarPosition();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The map is redrawn from what was read, not left on the last account's car.
                    initCarPosition();
                    Toast.makeText(CarsMapActivity.this, "服务器返回数据格式错误！", Toast.LENGTH_LONG).show();
                }
                // Hides the account tree after success or error, so the map is visible again.
                accountList.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain; isStart is cleared before the request, so later
        // focus changes do not fetch again.
        if (hasFocus && isStart) {
            isStart = false;
            new Customer().GetRecursiveUserByUserID(new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    accounts = new ArrayList<>();
                    // The static Account.currentId is reset to 1 before Account.add rebuilds the
                    // accounts list from the response.
                    Account.currentId = 1;
                    Account.add(accounts, rs, 1, 0);
                    TreeAdapter adapter = new TreeAdapter<>(accountList, CarsMapActivity.this, accounts, 1, new TreeAdapter.SwitchListener() {
                        @Override
                        public void switchClick(final Node n) {
                            // Asks for confirmation first. Only the 是 button sets the title to the
                            // node's titleStr and loads that user's cars; 否 just closes the
                            // dialog.
                            new AlertDialog.Builder(CarsMapActivity.this).setNegativeButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setTitle(n.titleStr);
                                    getDevices(n.userId);
                                }
                            }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setMessage("是否切换账户" + n.titleStr + "？").create().show();
                        }
                    });
                    accountList.setAdapter(adapter);
                }
            });
        }
    }

    @Event(R.id.headerBtn)
    private void headerDownClick(View view) {
        // Toggles the account tree between shown and gone.
        if (accountList.isShown()) {
            accountList.setVisibility(View.GONE);
        } else {
            accountList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Acts only when currentIndex lies inside cars. The marker is used only to place the
        // window; the car comes from currentIndex.
        if (cars.size()>=currentIndex+1) {
            final Car car = cars.get(currentIndex);
            // ishowInfo on the Car records whether its window is open, so a second tap on the
            // marker hides it.
            if (car.ishowInfo) {
                car.ishowInfo = false;
                mapView.getMap().hideInfoWindow();
            } else {
                TextView textView = new TextView(this);
                String infoText = "车牌号：" + car.CarNumber + "\r\n" +
                        "借款人：" + car.PledgerName + "\r\n" +
                        "电  量：" + car.BL + "%\r\n" +
                        "点击查看详情";
                textView.setBackgroundResource(R.drawable.bg_search_shape);
                textView.setLineSpacing(10, 1);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(infoText);
                textView.setTextSize(16);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The car is passed to CarDetailMapActivity as the data parcelable.
                        bundle.putParcelable("data", car);
                        gotoActivity(CarDetailMapActivity.class, bundle);
                    }
                });
                // The window is anchored at the marker's position with a y offset of -60.
                InfoWindow window = new InfoWindow(textView, marker.getPosition(), -60);
                car.ishowInfo = true;
                mapView.getMap().showInfoWindow(window);
            }
        }
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }
}
