/*
 * Searches the user's devices by keyword and hands the chosen one back to the caller. The
 * keyboard's search action, or an Enter key event, sends the text through a Customer instance
 * created on first use. The callback rebuilds listData, refreshes CarAdapter and shows a
 * no-results message when nothing came back. Tapping a row either warns that the device is expired
 * or has no position (Status 1 or 2) or returns the Car with result code 303.
 */
package com.sydetia.hive.activiries;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydetia.hive.R;
import com.sydetia.hive.adapters.CarAdapter;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Car;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {
    @ViewInject(R.id.editText)
    private EditText editText;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.alert_msg)
    private TextView msg;

    private List<Car> listData = new ArrayList<>();
    private CarAdapter adapter;
    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this activity the editor listener, so onEditorAction receives the keyboard's
        // search action.
        editText.setOnEditorActionListener(this);//设置完成搜索事件

        adapter = new CarAdapter(listData);
        listView.setAdapter(adapter);
    }

    //取消搜索并返回
    @Event(R.id.cancel)
    private void cancelSearch(View view) {
        back();
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.listView)
    private void listviewItemClick(AdapterView<?> parent, View view, int position, long id) {
        Car car = listData.get(position);
        // Status 1 and 2 index strs directly; 0 and anything from 3 up fall through and return the
        // car. For example, Status 2 shows the no-position message.
        if(car.Status > 0 && car.Status < 3) {
            String[] strs = {"", "已过期！", "暂无定位！"};
            Toast.makeText(this, "此设备" + strs[car.Status], Toast.LENGTH_LONG).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", car);
            // Result code 303 and the Car parcel go back to the screen that opened the search.
            back(303, bundle);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Created on the first search and reused, so later searches check isrunning on that same
        // instance.
        if(customer == null) {
            customer = new Customer();//网络请求类
        }
        // A search action is skipped while customer.isrunning is true, but an Enter key event
        // passes whatever that flag is.
        if ((!customer.isrunning && actionId == EditorInfo.IME_ACTION_SEARCH)
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            String keyword = v.getText().toString();//取得搜索内容
            customer.getDevicePositionByUserID(Customer.userId, keyword, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    try {
                        // Cleared before parsing, so if DataList is missing the catch refreshes an
                        // empty list.
                        listData.clear();
                        JSONArray arr = rs.getJSONArray("DataList");
                        int len = arr.length();
                        for (int i = 0; i < len; i++) {
                            Car car = new Car(arr.getJSONObject(i));
                            listData.add(car);
                        }
                        adapter.notifyDataSetChanged();
                        if (listData.size() > 0) {
                            msg.setVisibility(View.GONE);
                        } else {
                            msg.setText("没有搜索结果！");
                            msg.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        return false;//返回true，保持软键盘显示，否则关闭
    }
}
