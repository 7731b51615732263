/*
 * Shows one loan record, read as a Borrower from the intent, with its borrower, car and
 * tracking-device details, and lets the user change them. The car and device sections are hidden
 * when their IDs are empty. On the first window focus, the devices that can be allotted are loaded
 * into a slide-down panel; tapping one binds it to the car and then calls back(). The header and
 * section buttons either open child screens with request codes 202 to 204 or, after a confirm
 * dialog, delete the car or unbind the device. onActivityResult either patches the shown labels or
 * calls back().
 */
package com.sydetia.hive.activiries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Borrower;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Loan;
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

/**
 * 借款人信息
 */
@ContentView(R.layout.activity_borrower)
public class BorrowerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.fname)
    private TextView fname;
    @ViewInject(R.id.carsn)
    private TextView carSn;
    @ViewInject(R.id.brand)
    private TextView carBrand;
    @ViewInject(R.id.type)
    private TextView carType;
    @ViewInject(R.id.value)
    private TextView carValue;
    @ViewInject(R.id.stime)
    private TextView stime;
    @ViewInject(R.id.etime)
    private TextView etime;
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
    @ViewInject(R.id.nothing_car)
    private TextView nothingCar;
    @ViewInject(R.id.nothing_txt)
    private TextView emptyDev;
    @ViewInject(R.id.phone)
    private TextView phone;
    @ViewInject(R.id.deviceList)
    private ListView deviceList;
    @ViewInject(R.id.listContent)
    private LinearLayout contentList;
    @ViewInject(R.id.device_info)
    private LinearLayout deviceInfo;
    @ViewInject(R.id.car_info)
    private LinearLayout carInfo;

    /**
     * The loan record from the "data" extra; when it is null, initData leaves every label as laid
     * out.
     */
    private Borrower borrower;

    /**
     * Rows of the allotment list, in list order; onItemClick uses the tapped position to pick the
     * device to bind.
     */
    private List<Map<String, Object>> deviceData = new ArrayList<Map<String, Object>>();
    /**
     * Makes the device load in onWindowFocusChanged happen only once, on the first focus gain.
     */
    private boolean isStart = true;
    private boolean isFirst = true;
    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("借款详情");
        setRightBtnLabel("新增车辆");
        borrower = this.getIntent().getParcelableExtra("data");
        initData();
        deviceList.setOnItemClickListener(this);

        // Slides the panel down from one of its own heights above into place over 500 ms;
        // mHiddenAction reverses this, ending one height above.
        mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                -1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        mShowAction.setDuration(500);

        mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF,
                0f, TranslateAnimation.RELATIVE_TO_SELF, -1f);
        mHiddenAction.setDuration(500);
        // The panel plays its slide-in as soon as the screen is created.
        contentList.startAnimation(mShowAction);
    }

    private void initData() {
        if (borrower != null) {
            fname.setText("借款人：" + borrower.PledgerName);
            carSn.setText(borrower.CarNumber);
            carBrand.setText(borrower.CarBrand);
            carValue.setText(borrower.formatPrice);
            stime.setText(borrower.PledgeTime);
            etime.setText(borrower.RepayTime);
            deviceName.setText(borrower.InternalNum);
            deviceSn.setText(borrower.DeviceID);
            // String concatenation turns Model into its text form before it is set on the view.
            deviceModel.setText("" + borrower.Model);
            deviceStatus.setText(borrower.BS);
            // BL is shown as a percentage; for example, 35 becomes "35%".
            deviceBl.setText(borrower.BL + "%");
            deviceAddr.setText(borrower.Address);
            // An empty CarInfoID hides the car section and shows the no-car text instead; a null
            // ID is not equal to "" and so counts as present.
            if ("".equals(borrower.CarInfoID)) {
                carInfo.setVisibility(View.GONE);
                nothingCar.setVisibility(View.VISIBLE);
            } else {
                carInfo.setVisibility(View.VISIBLE);
                nothingCar.setVisibility(View.GONE);
            }
            // The device section follows the same rule keyed on DeviceID, but has no placeholder
            // text.
            if ("".equals(borrower.DeviceID)) {
                deviceInfo.setVisibility(View.GONE);
            } else {
                deviceInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart) {
            isStart = false;
            // true is passed on to Customer for this first load only.
            getDevice(true);
        }
    }

    private void getDevice(boolean showProgress) {
        new Customer(showProgress).GetDeviceCanAllot(new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    // Cleared after DataList is read, so a response without it throws first and
                    // keeps the old rows.
                    deviceData.clear();
                    for (int i = 0; i < len; i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("DeviceID", arr.getJSONObject(i).getString("DeviceID"));
                        map.put("IMEI", arr.getJSONObject(i).getString("IMEI"));
                        map.put("InternalNum", arr.getJSONObject(i).getString("InternalNum"));
                        map.put("Model", arr.getJSONObject(i).getString("Model"));
                        map.put("ValidEnd", arr.getJSONObject(i).getString("ValidEnd"));
                        map.put("ValidFrom", arr.getJSONObject(i).getString("ValidFrom"));
                        // The display label joins three fields with dashes; for example,
                        // InternalNum A01, Model M2 and IMEI 123 give "A01-M2-123".
                        map.put("showinfo", map.get("InternalNum") + "-" + map.get("Model") + "-" + map.get("IMEI"));
                        deviceData.add(map);
                    }
                    // A new adapter is set on each load rather than notifying an old one.
                    SimpleAdapter sa = new SimpleAdapter(BorrowerActivity.this, deviceData, android.R.layout.simple_spinner_dropdown_item, new String[]{"showinfo"}, new int[]{android.R.id.text1});
                    deviceList.setAdapter(sa);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so even after a parse error the empty text or the list
                // is shown to match whatever rows deviceData holds.
                if (deviceData.size() == 0) {
                    emptyDev.setVisibility(View.VISIBLE);
                    deviceList.setVisibility(View.GONE);
                } else {
                    emptyDev.setVisibility(View.GONE);
                    deviceList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Event({R.id.bind_device, R.id.del_car, R.id.del_device, R.id.edit_car, R.id.header_right_btn, R.id.user_header})
    private void rightClick(View view) {
        // Every id in the @Event list has a case here; the three buttons that open child screens
        // use request codes that onActivityResult tells apart.
        switch (view.getId()) {
            case R.id.header_right_btn:
                Bundle bundle = new Bundle(); // 带入借款单Id
                bundle.putString("id", borrower.PledgementID);
                gotoActivity(AddCarActivity.class, 202, bundle);
                break;
            case R.id.bind_device:
                // Opens the allotment panel with the slide-in animation.
                contentList.startAnimation(mShowAction);
                contentList.setVisibility(View.VISIBLE);
                break;
            case R.id.del_car:
                // Confirm is wired to the negative button and cancel to the neutral one; cancel's
                // handler is empty, so that choice just closes the dialog.
                new AlertDialog.Builder(BorrowerActivity.this).setMessage("你是否确定要删除该车辆？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The car is deleted by CarInfoID; on success, its section is hidden and
                        // back() is called.
                        new Loan().DelCar(borrower.CarInfoID, new Model.Result() {
                            @Override
                            public void result(JSONObject rs) {
                                Toast.makeText(x.app(), "删除成功！", Toast.LENGTH_LONG).show();
                                carInfo.setVisibility(View.GONE);
                                back();
                            }
                        });
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setTitle("提示").create().show();
                break;
            case R.id.edit_car:// 带入借款单Id和车辆Id
                Bundle b = new Bundle();
                // Editing passes both the car and loan IDs; the reply under code 204 refills the
                // car labels.
                b.putString("cid", borrower.CarInfoID);
                b.putString("id", borrower.PledgementID);
                gotoActivity(AddCarActivity.class, 204, b);
                break;
            case R.id.del_device:
                new AlertDialog.Builder(BorrowerActivity.this).setMessage("你是否确定要删除该设备？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The device is unbound by CarDeviceID, not DeviceID; on success, its
                        // section is hidden and back() is called.
                        new Loan().SetCarUnBindDevice(borrower.CarDeviceID, new Model.Result() {
                            @Override
                            public void result(JSONObject rs) {
                                Toast.makeText(x.app(), "删除成功！", Toast.LENGTH_LONG).show();
                                deviceInfo.setVisibility(View.GONE);
                                back();
                            }
                        });
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setTitle("提示").create().show();
                break;
            case R.id.user_header: // 添加借款人
                Bundle b1 = new Bundle();
                // The child screen gets the loan ID under "pid", and its result comes back with
                // request code 203.
                b1.putString("pid", borrower.PledgementID);
                gotoActivity(AddBorrowerActivity.class, 203, b1);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode is checked, so the labels update whenever data is non-null, whatever
        // the result code.
        if (requestCode == 203) {
            if (data != null) {
                fname.setText("借款人：" + data.getStringExtra("fname"));
            }
        } else if (requestCode == 204) {
            if (data != null) {
                carSn.setText(data.getStringExtra("CarNumber"));
                carBrand.setText(data.getStringExtra("brand"));
                carValue.setText(data.getStringExtra("price"));
                stime.setText(data.getStringExtra("stime"));
                etime.setText(data.getStringExtra("etime"));
            }
        } else {
            // Any other code, including 202 from adding a car, calls back() without looking at
            // data.
            back();
        }
    }

    @Event(R.id.closeWin)
    private void closeWin(View view) {
        // Reverses the bind_device action, sliding the panel up and hiding it.
        contentList.startAnimation(mHiddenAction);
        contentList.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a position beyond the current rows, since each load refills deviceData.
        if (deviceData.size() > position) {
            final Map<String, Object> map = deviceData.get(position);
            if (map != null) {
                // Binds the chosen DeviceID to this loan's car; success shows a toast and calls
                // back().
                new Loan().CarBindDevice(borrower.CarInfoID, (String) map.get("DeviceID"), new Model.Result() {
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
