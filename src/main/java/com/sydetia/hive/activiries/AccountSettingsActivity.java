/*
 * Lists the accounts under the logged-in customer as a tree and opens their details. The tree is
 * loaded with Customer.GetRecursiveUserByUserID on first window focus and again whenever a started
 * activity returns. Account.add fills the shared accounts list, which TreeAdapter holds and
 * redraws on refresh. Tapping a node, or the header back button, fetches that user's info and
 * opens AccountDetailActivity.
 */
package com.sydetia.hive.activiries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydetia.hive.R;
import com.sydetia.hive.adapters.TreeAdapter;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Account;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;
import com.sydetia.hive.models.User;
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

    private boolean isStart = true;

    /**
     * The adapter holds this same list, so reloads must clear and refill it in place rather than
     * assign a new list.
     */
    private List<Account> accounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("账户管理");
        setRightBtnLabel("新增账户");
        nameLabel.setText(Customer.customer);
        // The switch listener receives the tapped Node and opens details for its userId.
        adapter = new TreeAdapter<Account>(listView, this, accounts, 1, new TreeAdapter.SwitchListener() {
            @Override
            public void switchClick(Node n) {
                viewDetail(n.userId);
            }
        });
        listView.setAdapter(adapter);
    }

    private void viewDetail(String uid){
        // Only after the user info arrives is the detail screen opened, with the User as a
        // parcelable under "data" and request code 105.
        new Customer().GetUserInfoByUserID(uid, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                User user = new User(rs);
                Bundle data = new Bundle();
                data.putParcelable("data",user);
                gotoActivity(AccountDetailActivity.class,105,data);
            }
        });
    }

    /**
     * The 查看 button beside the current account's name (header_back) is routed here too, and it
     * opens the logged-in user's own details.
     */
    @Event({R.id.header_back,R.id.header_right_btn})
    private void rightClick(View v) {
        if(v.getId() == R.id.header_right_btn)
            gotoActivity(AddAccountActivity.class,103);
        else
            viewDetail(Customer.userId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-reads the static name because an edit of the logged-in account in AddAccountActivity
        // updates Customer.customer; the tree reloads after every return, whatever the codes.
        nameLabel.setText(Customer.customer);
        new Customer().GetRecursiveUserByUserID(Customer.userId, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                accounts.clear();
                // Resets the shared static counter so each rebuild starts Account.add from the
                // same value.
                Account.currentId = 1;
                Account.add(accounts,rs,1,0);
                // Drops the first entry Account.add put in, so that entry is never shown as a row.
                accounts.remove(0);
                adapter.refresh();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain loads the tree; later refreshes come from onActivityResult.
        if(hasFocus && isStart)
        {
            isStart = false;
            new Customer().GetRecursiveUserByUserID(Customer.userId, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    accounts.clear();
                    Account.currentId = 1;
                    Account.add(accounts,rs,1,0);
                    accounts.remove(0);
                    adapter.refresh();
                }
            });
        }
    }
}
