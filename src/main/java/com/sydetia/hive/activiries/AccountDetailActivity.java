/*
 * Shows one account's profile, passed in as a parcelable User under "data", and lists the devices
 * tied to that account. onCreate fills the text fields from the User. The header right button
 * opens AddAccountActivity with the same User for editing, and onActivityResult redraws the fields
 * from the edited copy handed back. The device list is fetched once, on first window focus,
 * through Customer.GetDeviceInfoByUser. Each JSON entry becomes a Car and then a row map for a
 * SimpleAdapter with a custom binder.
 */
package com.sydetia.hive.activiries;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Car;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;
import com.sydetia.hive.models.User;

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

    /**
     * Set from the intent and replaced by the edited copy on return; rightClick and getData both
     * read it, so the device list is always fetched for the User that arrived first.
     */
    private User user;

    /**
     * Makes the device load run only on the first focus gain; focus returning after the edit
     * screen closes does not reload the list.
     */
    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("账户详情");
        setRightBtnLabel("编辑资料");
        user = getIntent().getParcelableExtra("data");
        // Shows "-" when this account is the main user; any other account shows the logged-in
        // customer's name as its parent.
        topUser.setText(user.userId.equals(Customer.mainUserId) ? "-" : Customer.customer);
        accountName.setText(user.customer);
        loginAccount.setText(user.userName);
        // Shown as two counts joined by a slash, e.g. aleaQty 3 and tempQty 5 give "3/5".
        bindNum.setText(user.aleaQty + "/" + user.tempQty);
        contact.setText(user.contact);
        phone.setText(user.mobile);
        address.setText(user.address);
    }

    @Event(R.id.header_right_btn)
    private void rightClick(View v) {
        Bundle data = new Bundle();
        data.putParcelable("data",user);
        // Handing over a non-null User is what makes AddAccountActivity open in edit mode.
        gotoActivity(AddAccountActivity.class,104,data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned data is accepted without checking requestCode or resultCode; a return with
        // no data keeps the current fields.
        if(data != null)
        {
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && isStart)
        {
            isStart = false;
            getData();
        }
    }

    private void getData(){
        new Customer(false).GetDeviceInfoByUser(user.userId, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try{
                    List<Map<String,Object>> list = new ArrayList<>();
                    // getJSONArray throws when "DataList" is absent; the catch below then prints
                    // the trace and no adapter is set, so the list stays empty.
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    for(int i = 0; i < len; i++){
                        Car car = new Car(arr.getJSONObject(i));
                        Map<String,Object> map = new HashMap<>();
                        // Stores a drawable resource id as an Integer, which the binder sends to
                        // the ImageView branch.
                        map.put("img",car.IsOnline?R.drawable.icon_car:R.drawable.icon_car_gray);
                        // Joins plate and internal number, e.g. "A123" and "7" become "A123/7".
                        map.put("car_num_inner",car.CarNumber+"/"+car.InternalNum);
                        map.put("model",car.Model);
                        // Kept as a Boolean because the binder casts it to Boolean for the
                        // id_recome cell.
                        map.put("bind",car.IsBindCar);
                        list.add(map);
                    }
                    // The key and view-id arrays pair by position, so img goes to car_icon and
                    // bind goes to id_recome; reordering one array without the other mislabels the
                    // cells.
                    SimpleAdapter sa = new SimpleAdapter(AccountDetailActivity.this,list,R.layout.item_device,
                            new String[]{"img","car_num_inner","model","bind"},
                            new int[]{R.id.car_icon,R.id.device_sn_name,R.id.model,R.id.id_recome});
                    sa.setViewBinder(new SimpleAdapter.ViewBinder() {
                        @Override
                        public boolean setViewValue(View view, Object data, String textRepresentation) {
                            // Bound cars get the first label in gray; unbound ones get the second
                            // label in #333333.
                            if(view.getId() == R.id.id_recome){
                                if((Boolean)data){
                                    ((TextView)view).setTextColor(Color.GRAY);
                                    ((TextView)view).setText("不可回收");
                                }else{
                                    ((TextView)view).setTextColor(Color.parseColor("#333333"));
                                    ((TextView)view).setText("可回收");
                                }
                                return true;
                            }else if(view instanceof TextView){
                                // Text cells receive String values here; a non-String value in a
                                // text cell would fail the cast.
                                sa.setViewText((TextView)view,(String)data);
                            }else if(view instanceof ImageView){
                                // An Integer is a drawable resource id; anything else is passed to
                                // the String overload.
                                if(data instanceof Integer){
                                    sa.setViewImage((ImageView)view,(Integer)data);
                                }else{
                                    sa.setViewImage((ImageView)view,(String)data);
                                }
                            }
                            // Every branch returns true, so SimpleAdapter's default binding never
                            // runs; a view that is neither TextView nor ImageView is left as
                            // inflated.
                            return true;
                        }
                    });
                    listView.setAdapter(sa);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
}
