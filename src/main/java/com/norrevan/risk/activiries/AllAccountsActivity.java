/*
 * Shows the account tree under the main user and lets the user switch to one of its accounts. The
 * tree is fetched once, the first time the window gains focus; Account.add turns the reply into
 * accounts, which a TreeAdapter then shows. The adapter's switch callback asks for confirmation,
 * then loads the chosen user's info into Customer's static state, retitles the screen and goes
 * back.
 */
package com.norrevan.risk.activiries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrevan.risk.R;
import com.norrevan.risk.adapters.TreeAdapter;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Account;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;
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

    private boolean isStart;
    private List<Account> accounts;

    /**
     * isStart begins true so that the first focus gain triggers the load.
     */
    public AllAccountsActivity() {
        isStart = true;
        accounts = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title shows the current user name held statically in Customer.
        this.setTitle("切换账号(" + Customer.userName + ")");
    }

    @Event(value = R.id.account_list, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus also returns after dialogs close, so isStart is cleared at once to keep the tree
        // from being fetched again.
        if (hasFocus && isStart) {
            isStart = false;
            final Customer customer = new Customer();
            customer.GetRecursiveUserByUserID(Customer.mainUserId, new Model.Result() {
                @Override
                public void result(JSONObject jsonObject) {
                    accounts = new ArrayList<>();
                    // Resets Account's static counter to 1 before the list is rebuilt from the
                    // reply.
                    Account.currentId = 1;
                    Account.add(accounts, jsonObject, 1, 0);
                    TreeAdapter adapter = new TreeAdapter<>(listView, AllAccountsActivity.this, accounts, 1, new TreeAdapter.SwitchListener() {
                        @Override
                        public void switchClick(final Node node) {
                            AlertDialog alertDialog = new AlertDialog.Builder(AllAccountsActivity.this)
                                    .setNegativeButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final Customer customer = new Customer();
                                            customer.GetUserInfoByUserID(node.userId, new Model.Result() {
                                                @Override
                                                public void result(JSONObject jsonObject) {
                                                    // Replaces Customer's static user data with the
                                                    // reply, retitles the screen with the new name, then
                                                    // leaves it.
                                                    Customer.reLoadData(jsonObject);
                                                    AllAccountsActivity.this.setTitle("切换账号(" + Customer.userName + ")");
                                                    AllAccountsActivity.this.back();
                                                }
                                            });
                                        }
                                    }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setMessage("是否切换账户" + node.titleStr + "？").create();
                            alertDialog.show();
                        }
                    });
                    listView.setAdapter(adapter);
                }
            });
        }
    }
}
