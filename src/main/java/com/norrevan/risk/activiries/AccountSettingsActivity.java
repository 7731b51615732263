/*
 * Lists the sub-accounts under the logged-in customer as a tree and opens detail or add screens
 * from it. The accounts list is shared by reference with TreeAdapter: the load callbacks clear and
 * refill it, then call refresh. Loading happens on the first window focus and again after any
 * returned activity result. Tapping a node, or the current-user button, fetches that user's info
 * and opens AccountDetailActivity.
 */
package com.norrevan.risk.activiries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.adapters.TreeAdapter;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Account;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;
import com.norrevan.risk.models.User;
import com.zhy.tree.bean.Node;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_list_accounts)
public class AccountSettingsActivity extends BaseActivity {

    @ViewInject(R.id.account_listview)
    private ListView listView;

    @ViewInject(R.id.current_name)
    private TextView nameLabel;

    private TreeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("账户管理");
        setRightBtnLabel("新增账户");
        nameLabel.setText(Customer.customer);
        // The adapter keeps this accounts list, which already exists because field initializers
        // run before onCreate.
        adapter = new TreeAdapter(listView, this, accounts, 1, new TreeAdapter.SwitchListener() {
            @Override
            public void switchClick(Node n) {
                viewDetail(n.userId);
            }
        });

        listView.setAdapter(adapter);
    }

    private List<Account> accounts = new ArrayList<>();

    /**
     * Fetches the full User for the id, then passes it under "data" with request code 105.
     */
    private void viewDetail(String uid) {
        Customer customer = new Customer();
        customer.GetUserInfoByUserID(uid, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                User user = new User(rs);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", user);
                gotoActivity(AccountDetailActivity.class, 105, bundle);
            }
        });
    }

    @Event({R.id.current_btn, R.id.header_right_btn})
    private void rightClick(View view) {
        if (view.getId() == R.id.header_right_btn) {
            // Request code 103 matches the code AddAccountActivity returns after creating an
            // account.
            gotoActivity(AddAccountActivity.class, 103);
        } else {
            //自己
            viewDetail(Customer.userId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        nameLabel.setText(Customer.customer);
        Customer customer = new Customer();
        customer.GetRecursiveUserByUserID(Customer.userId, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                accounts.clear();
                // Node numbering restarts at 1 on each rebuild, and the first entry Account.add
                // puts in the list is removed before refresh.
                Account.currentId = 1;
                Account.add(accounts, rs, 1, 0);
                accounts.remove(0);
                adapter.refresh();
            }
        });
    }

    private boolean isStart = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loads the tree once, on the first focus gain.
        if (hasFocus && isStart) {
            isStart = false;
            Customer customer = new Customer();
            customer.GetRecursiveUserByUserID(Customer.userId, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    accounts.clear();
                    Account.currentId = 1;
                    Account.add(accounts, rs, 1, 0);
                    accounts.remove(0);
                    adapter.refresh();
                }
            });
        }
    }
}
