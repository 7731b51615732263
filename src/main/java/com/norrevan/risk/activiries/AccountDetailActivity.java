/*
 * Shows one account's profile and the devices bound to it. The User arrives as a Parcelable under
 * the "data" extra and fills the text views in onCreate. The header button sends that User to
 * AddAccountActivity for editing, and onActivityResult repaints the same fields from the User sent
 * back. The device list is loaded once, when the window first gains focus, through
 * Customer.GetDeviceInfoByUser, and each returned car becomes one row of a SimpleAdapter.
 */
package com.norrevan.risk.activiries;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;
import com.norrevan.risk.models.User;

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

@ContentView(R.layout.activity_account_detail)
public class AccountDetailActivity extends BaseActivity {

    @ViewInject(R.id.top_user)
    private TextView topUser;

    @ViewInject(R.id.account_name)
    private TextView accountName;

    @ViewInject(R.id.login_account)
    private TextView loginAccount;

    @ViewInject(R.id.bind_num)
    private TextView bindNum;

    @ViewInject(R.id.contact)
    private TextView contact;

    @ViewInject(R.id.phone)
    private TextView phone;

    @ViewInject(R.id.address)
    private TextView address;

    @ViewInject(R.id.listview)
    private ListView listView;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("账户详情");
        setRightBtnLabel("编辑资料");

        // The caller must put a User under "data"; it is dereferenced at once, so a missing extra
        // fails on the next line.
        user = getIntent().getParcelableExtra("data");
        // Shows "-" when this user is the one in Customer.mainUserId, otherwise the name held
        // statically in Customer.customer.
        topUser.setText(user.userId.equals(Customer.mainUserId) ? "-" : Customer.customer);
        accountName.setText(user.customer);
        loginAccount.setText(user.userName);
        // Joins the two counts with a slash, e.g. 3 and 10 give "3/10".
        bindNum.setText(user.aleaQty + "/" + user.tempQty);
        contact.setText(user.contact);
        phone.setText(user.mobile);
        address.setText(user.address);
    }

    @Event(R.id.header_right_btn)
    private void rightClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", user);
        // Request code 104 matches the code AddAccountActivity passes to back together with the
        // edited User.
        gotoActivity(AddAccountActivity.class, 104, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored; any returned Intent is read as carrying the edited
        // User under "data", and without one the screen stays unchanged.
        if (data != null) {
            user = data.getParcelableExtra("data");
            topUser.setText(user.userId.equals(Customer.mainUserId) ? "-" : Customer.customer);
            accountName.setText(user.customer);
            loginAccount.setText(user.userName);
            bindNum.setText(user.aleaQty + "/" + user.tempQty);
            contact.setText(user.contact);
            phone.setText(user.mobile);
            address.setText(user.address);
        }
    }

    /**
     * Guards getData so the device list is fetched on the first focus gain only, not on every
     * return to this screen.
     */
    private boolean isStart = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart) {
            isStart = false;
            getData();
        }
    }

    private void getData() {
        // The rows are built inside the callback, so the list stays empty until it runs.
        Customer customer = new Customer(false);
        customer.GetDeviceInfoByUser(user.userId, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    List<Map<String, Object>> list = new ArrayList<>();
                    Map<String, Object> map;

                    // A response without DataList throws JSONException, caught below, and the list
                    // view then gets no adapter.
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        Car car = new Car(arr.getJSONObject(i));
                        map = new HashMap<>();
                        // Map keys here must match the from array given to the adapter; online
                        // cars get the normal icon, others the gray one.
                        map.put("img", car.IsOnline ? R.drawable.icon_car : R.drawable.icon_car_gray);
                        map.put("car_num_inner", car.CarNumber + "/" + car.InternalNum);
                        map.put("model", car.Model);
                        map.put("bind", car.IsBindCar);
                        list.add(map);
                    }

                    final SimpleAdapter sa = new SimpleAdapter(AccountDetailActivity.this, list, R.layout.item_device
                            , new String[]{"img", "car_num_inner", "model", "bind"}
                            , new int[]{R.id.car_icon, R.id.device_sn_name, R.id.model, R.id.id_recome});
                    // A custom binder turns the Boolean bind value into a label and colour instead
                    // of default binding.
                    sa.setViewBinder(new SimpleAdapter.ViewBinder() {
                        @Override
                        public boolean setViewValue(View view, Object data, String textRepresentation) {
                            if (view.getId() == R.id.id_recome) {
                                // True gives the gray label 不可回收 (not recyclable), false the dark
                                // label 可回收 (recyclable).
                                if ((Boolean) data) {
                                    ((TextView) view).setTextColor(Color.GRAY);
                                    ((TextView) view).setText("不可回收");
                                } else {
                                    ((TextView) view).setTextColor(Color.parseColor("#333333"));
                                    ((TextView) view).setText("可回收");
                                }
                            } else if (view instanceof TextView) {
                                // Every other text view is assumed to receive a String; a value of
                                // another type fails this cast.
                                sa.setViewText((TextView) view, (String) data);
                            } else if (view instanceof ImageView) {
                                if (data instanceof Integer) {
                                    sa.setViewImage((ImageView) view, (int) data);
                                } else {
                                    sa.setViewImage((ImageView) view, (String) data);
                                }
                            }
                            // Returning true tells SimpleAdapter the view is already bound, so its
                            // default binding is skipped.
                            return true;
                        }
                    });

                    listView.setAdapter(sa);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
