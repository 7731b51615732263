/*
 * Shows the details of one borrower's loan (the Borrower passed under "data"): borrower name, car
 * and tracking device. From here the user can add, edit or delete the car, unbind the device, edit
 * the borrower, or bind a device picked from a slide-in list. That list of devices that can still
 * be allotted is fetched on the first window focus. Add and edit actions open other activities
 * with request codes 202, 203 and 204. onActivityResult refreshes the text fields for 203 and 204
 * and closes the screen for any other code. Successful deletes and binds also close the screen
 * through back().
 */
package com.norrevan.risk.activiries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Borrower;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Loan;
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

@ContentView(R.layout.activity_borrower)
public class BorrowerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Show slides the device list down from one of its own heights above (Y from -1 to 0); hide
     * slides it back up (0 to -1), each over 500 ms.
     */
    private TranslateAnimation mShowAction, mHiddenAction;
    @ViewInject(R.id.car_info)
    private LinearLayout carInfo;
    @ViewInject(R.id.fname)
    private TextView fname;
    @ViewInject(R.id.carsn)
    private TextView carSn;
    @ViewInject(R.id.brand)
    private TextView carBrand;
    @ViewInject(R.id.value)
    private TextView carValue;
    @ViewInject(R.id.stime)
    private TextView stime;
    @ViewInject(R.id.etime)
    private TextView etime;
    @ViewInject(R.id.type)
    private TextView carType;
    @ViewInject(R.id.name)
    private TextView deviceName;
    @ViewInject(R.id.sn)
    private TextView deviceSn;
    @ViewInject(R.id.model)
    private TextView deviceModel;
    @ViewInject(R.id.status)
    private TextView deviceStatus;
    @ViewInject(R.id.bl)
    private TextView deviceBl;
    @ViewInject(R.id.addr)
    private TextView deviceAddr;
    @ViewInject(R.id.device_info)
    private LinearLayout deviceInfo;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.nothing_car)
    private TextView nothingCar;
    @ViewInject(R.id.nothing_txt)
    private TextView emptyDev;
    @ViewInject(R.id.listContent)
    private LinearLayout contentList;
    @ViewInject(R.id.deviceList)
    private ListView deviceList;
    /**
     * Read once in onCreate; initData leaves every field at its layout default when it is null.
     */
    private Borrower borrower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("借款详情");
        setRightBtnLabel("新增车辆");

        borrower = getIntent().getParcelableExtra("data");

        initData();

        deviceList.setOnItemClickListener(this);

        mShowAction =  new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
        // The device list slides in as soon as the screen opens, and bind_device replays the same
        // animation later.
        contentList.startAnimation(mShowAction);
    }

    private void initData() {
        if(borrower != null){
            fname.setText("借款人：" + borrower.PledgerName);
            carSn.setText(borrower.CarNumber);
            carBrand.setText(borrower.CarBrand);
            carValue.setText(borrower.formatPrice);
            stime.setText(borrower.PledgeTime);
            etime.setText(borrower.RepayTime);
            deviceName.setText(borrower.InternalNum);
            deviceSn.setText(borrower.DeviceID);
            // Concatenating with an empty string hands setText a String whatever type Model has;
            // BL gets "%" the same way, so 80 shows as "80%".
            deviceModel.setText( borrower.Model + "");
            deviceStatus.setText(borrower.BS);
            deviceBl.setText(borrower.BL + "%");
            deviceAddr.setText(borrower.Address);
            // An empty CarInfoID means no car is attached, so the car panel is swapped for the
            // placeholder text; any other value, null included, shows the panel.
            if("".equals(borrower.CarInfoID)){
                carInfo.setVisibility(View.GONE);
                nothingCar.setVisibility(View.VISIBLE);
            }else{
                carInfo.setVisibility(View.VISIBLE);
                nothingCar.setVisibility(View.GONE);
            }
            // An empty DeviceID hides the device panel; there is no placeholder for a missing
            // device.
            if("".equals(borrower.DeviceID)){
                deviceInfo.setVisibility(View.GONE);
            }else {
                deviceInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    private List<Map<String, Object>> deviceData = new ArrayList<>();
    /**
     * Makes the device fetch run only on the first focus gain, after the layout is ready.
     */
    private boolean isStart = true;
    private boolean isFirst = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart) {
            isStart = false;
            getDevice(true);
        }
    }



    /**
     * Loads the allottable devices into deviceData, one map per device with a display label
     * "InternalNum-Model-IMEI" (for example "A01-GT02-123"). It then sets a new adapter and
     * toggles the empty-list text.
     */
    private void getDevice(boolean showProgress){
        new Customer(showProgress).GetDeviceCanAllot(new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    // Cleared before parsing so that a repeated fetch replaces the entries instead
                    // of appending to them.
                    deviceData.clear();
                    for(int i = 0;i < len; i++){
                        Map<String, Object> map = new HashMap<>();
                        map.put("DeviceID",arr.getJSONObject(i).getString("DeviceID"));
                        map.put("IMEI",arr.getJSONObject(i).getString("IMEI"));
                        map.put("InternalNum",arr.getJSONObject(i).getString("InternalNum"));
                        map.put("Model",arr.getJSONObject(i).getString("Model"));
                        map.put("ValidEnd",arr.getJSONObject(i).getString("ValidEnd"));
                        map.put("ValidFrom",arr.getJSONObject(i).getString("ValidFrom"));
                        map.put("showinfo", map.get("InternalNum") + "-" + map.get("Model") + "-" + map.get("IMEI"));
                        deviceData.add(map);
                    }
                    SimpleAdapter sa = new SimpleAdapter(BorrowerActivity.this, deviceData, android.R.layout.simple_spinner_dropdown_item, new String[]{"showinfo"}, new int[]{android.R.id.text1});
                    deviceList.setAdapter(sa);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the catch, so the empty-or-not toggle happens even when parsing
                // stopped part way, based on whatever was added before the error.
                if(deviceData.size() == 0){
                    emptyDev.setVisibility(View.VISIBLE);
                    deviceList.setVisibility(View.GONE);
                }else{
                    emptyDev.setVisibility(View.GONE);
                    deviceList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * One injected handler serves six buttons. Request codes 202 (add car), 204 (edit car) and 203
     * (edit borrower) tell onActivityResult which screen is returning.
     */
    @Event({R.id.header_right_btn,R.id.edit_car,R.id.del_car,R.id.del_device,R.id.bind_device,R.id.user_header})
    private void rightClick(View view){
        switch (view.getId()){
            case R.id.header_right_btn:
                Bundle bundle = new Bundle();
                bundle.putString("id", borrower.PledgementID);
                gotoActivity(AddCarActivity.class, 202, bundle);
                break;
            case R.id.del_car:
                new AlertDialog.Builder(this)
                        .setMessage("你是否确定要删除该车辆？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by CarInfoID; on success it hides the car panel and
                                // closes this screen.
                                new Loan().DelCar(borrower.CarInfoID, new Model.Result() {
                                    @Override
                                    public void result(JSONObject rs) {
                                        Toast.makeText(x.app(),"删除成功！",Toast.LENGTH_LONG).show();
                                        carInfo.setVisibility(View.GONE);
                                        back();
                                    }
                                });
                            }
                        })
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setTitle("提示")
                        .create().show();
                break;
            case R.id.del_device:
                new AlertDialog.Builder(this)
                        .setMessage("你是否确定要删除该设备？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The unbind uses CarDeviceID, the car–device link, rather than
                                // the device's own DeviceID.
                                new Loan().SetCarUnBindDevice(borrower.CarDeviceID, new Model.Result() {
                                    @Override
                                    public void result(JSONObject rs) {
                                        Toast.makeText(x.app(),"删除成功！",Toast.LENGTH_LONG).show();
                                        deviceInfo.setVisibility(View.GONE);
                                        back();
                                    }
                                });
                            }
                        })
                        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setTitle("提示")
                        .create().show();
                break;
            case R.id.edit_car:
                Bundle bundle1 = new Bundle();
                bundle1.putString("cid", borrower.CarInfoID);
                bundle1.putString("id", borrower.PledgementID);
                gotoActivity(AddCarActivity.class, 204, bundle1);
                break;
            case R.id.bind_device:
                // Reopens the device list with the same slide-in used at startup.
                contentList.startAnimation(mShowAction);
                contentList.setVisibility(View.VISIBLE);
                break;
            case R.id.user_header:
                Bundle bundle2 = new Bundle();
                bundle2.putString("pid", borrower.PledgementID);
                gotoActivity(AddBorrowerActivity.class, 203, bundle2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. For 203 and 204 a null data intent leaves the fields
        // unchanged, and any other request code, such as 202 after adding a car, closes this
        // screen.
        if(requestCode == 203){
            if(data != null){
                fname.setText("借款人：" + data.getStringExtra("fname"));
            }
        }else if(requestCode == 204){
            if(data != null){
                carSn.setText(data.getStringExtra("CarNumber"));
                carBrand.setText(data.getStringExtra("brand"));
                carValue.setText(data.getStringExtra("price"));
                stime.setText(data.getStringExtra("stime"));
                etime.setText(data.getStringExtra("etime"));
            }
        }else{
            back();
        }
    }

    @Event(R.id.close_list)
    private void closeWin(View view){
        // The hide animation starts first, then visibility is set to GONE.
        contentList.startAnimation(mHiddenAction);
        contentList.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against deviceData's current size before indexing. The chosen
        // device is then bound to the borrower's car, and the screen closes on success.
        if(deviceData.size() > position) {
            final Map<String, Object> map = deviceData.get(position);
            if(map != null){
                new Loan().CarBindDevice(borrower.CarInfoID, (String)map.get("DeviceID"), new Model.Result() {
                    @Override
                    public void result(JSONObject rs) {
                        Toast.makeText(x.app(), "绑定成功！", Toast.LENGTH_LONG).show();
                        back();
                    }
                });
            }
        }
    }
}
