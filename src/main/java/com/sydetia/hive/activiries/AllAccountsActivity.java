/*
 * Shows the main user's account hierarchy as a tree and lets the user switch to another account
 * after a confirmation. The tree is fetched once, on the first window focus. The response is
 * turned into the `accounts` list, which feeds a `TreeAdapter` whose switch callback opens a
 * yes/no dialog. Confirming loads the chosen user's info into the global `Customer` state, updates
 * the title and calls `back(808)`.
 */
package com.sydetia.hive.activiries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydetia.hive.R;
import com.sydetia.hive.adapters.TreeAdapter;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Account;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;
import com.zhy.tree.bean.Node;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_all_accounts)
public class AllAccountsActivity extends BaseActivity {
    @ViewInject(R.id.account_list)
    private ListView listView;
    /**
     * Makes the load run only on the first focus gain, not each time focus returns, such as after
     * a dialog closes.
     */
    private boolean isStart = true;
    private List<Account> accounts = new ArrayList<Account>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title shows the current account's user name and is refreshed after a switch.
        setTitle("切换账号("+Customer.userName+")");
    }

    @Event(value = R.id.account_list,type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart) {
            isStart = false;
            new Customer().GetRecursiveUserByUserID(Customer.mainUserId,new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    accounts = new ArrayList<Account>();
                    // Resets the static `Account.currentId` before each rebuild of the list.
                    Account.currentId = 1;
                    Account.add(accounts,rs,1,0);
                    // The switch callback receives the tree node that was tapped, whose `userId`
                    // and `titleStr` drive the confirmation and the switch.
                    TreeAdapter adapter = new TreeAdapter<Account>(listView, AllAccountsActivity.this, accounts, 1,new TreeAdapter.SwitchListener() {
                        @Override
                        public void switchClick(final Node n) {
                            new AlertDialog.Builder(AllAccountsActivity.this)
                                    .setNegativeButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Fetches the chosen user's info, reloads the global
                                            // `Customer` state from it, then updates the title and
                                            // calls `back` with code 808.
                                            new Customer().GetUserInfoByUserID(n.userId, new Model.Result() {
                                                @Override
                                                public void result(JSONObject rs) {
                                                    Customer.reLoadData(rs);
                                                    AllAccountsActivity.this.setTitle("切换账号("+Customer.userName+")");
                                                    AllAccountsActivity.this.back(808);
                                                }
                                            });
                                        }
                                    })
                                    .setNeutralButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setMessage("是否切换账户" + n.titleStr + "？")
                                    .create().show();
                        }
                    });
                    listView.setAdapter(adapter);
                }
            });
        }
    }
}
