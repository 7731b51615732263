/*
 * Serves both adding a sub-account and editing an existing user, chosen by whether a User arrives
 * under the "data" extra. With one, the login and password rows are hidden and the fields are
 * prefilled. The confirm button validates input, then calls Customer.ModifyUserInfo or
 * Customer.AddChildUser. Edits also update the static Customer profile when the logged-in user
 * edited their own account, and send the changed User back with code 104; adds return with code
 * 103.
 */
package com.norrevan.risk.activiries;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;
import com.norrevan.risk.models.User;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_account)
public class AddAccountActivity extends BaseActivity {

    @ViewInject(R.id.top_user)
    private TextView topUser;

    @ViewInject(R.id.account_name)
    private EditText accountName;

    @ViewInject(R.id.add_item)
    private LinearLayout addItem;

    @ViewInject(R.id.login_account)
    private EditText loginAccount;

    @ViewInject(R.id.passwd)
    private EditText passwd;

    @ViewInject(R.id.passwd2)
    private EditText passwd2;

    @ViewInject(R.id.contact)
    private EditText contact;

    @ViewInject(R.id.phone)
    private EditText phone;

    @ViewInject(R.id.address)
    private EditText address;

    @ViewInject(R.id.remark)
    private EditText remark;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // With no "data" extra user stays null, which selects add mode everywhere below.
            user = getIntent().getParcelableExtra("data");
        }
        setTitle("新增账户");
        setRightBtnLabel("确认");
        topUser.setText(Customer.customer);
        if (user != null) {
            setTitle("编辑资料");
            // Editing one's own account shows "-" as the parent user.
            if (Customer.userId.equals(user.userId)) {
                topUser.setText("-");
            }
            addItem.setVisibility(View.GONE);

            accountName.setText(user.customer);
            contact.setText(user.contact);
            phone.setText(user.mobile);
            address.setText(user.address);
        }
    }

    @Event(R.id.header_right_btn)
    private void changeClick(View view) {
        String name = accountName.getText().toString();
        // These three are filled only inside the checks below, and only in add mode; in edit mode
        // they stay null and are never read.
        String account = null;
        String passwd_str = null;
        String passwd2_str = null;
        String contact_name = contact.getText().toString();
        String phone_str = phone.getText().toString();
        String addr = address.getText().toString();
        String remark_str = remark.getText().toString();

        // The checks run in order and stop at the first failure; each later password test reads a
        // variable that an earlier branch assigned while its condition was evaluated.
        if ("".equals(name)) {
            Toast.makeText(this, "必须输入账户名称！", Toast.LENGTH_LONG).show();
        } else if (user == null && "".equals(account = loginAccount.getText().toString())) {
            Toast.makeText(this, "必须输入登录账户！", Toast.LENGTH_LONG).show();
        } else if (user == null && "".equals(passwd_str = passwd.getText().toString())) {
            Toast.makeText(this, "必须输入密码！", Toast.LENGTH_LONG).show();
        } else if (user == null && passwd_str.length() < 6) {
            Toast.makeText(this, "密码不能少于6个字符！", Toast.LENGTH_LONG).show();
        } else if (user == null && !(passwd_str.equals(passwd2_str = passwd2.getText().toString()))) {
            Toast.makeText(this, "两次密码不一致，请确认！", Toast.LENGTH_LONG).show();
        } else if (user == null) {
            //新增账户
            Customer customer = new Customer();
            // Code 103 matches the request code AccountSettingsActivity uses to open this screen
            // for adding.
            customer.AddChildUser(account, passwd_str, name, contact_name, phone_str, addr, remark_str, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(AddAccountActivity.this, "添加成功！", Toast.LENGTH_LONG).show();
                    back(103);
                }
            });
        } else {
            //编辑账户
            Customer customer = new Customer();
            customer.ModifyUserInfo(user.userId, name, contact_name, phone_str, addr, remark_str, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(AddAccountActivity.this, "编辑成功！", Toast.LENGTH_LONG).show();
                    // The static Customer fields feed other screens' headers, so they change only
                    // when the edited user is the logged-in one.
                    if (user.userId.equals(Customer.userId)) {
                        Customer.customer = name;
                        Customer.contact = contact_name;
                        Customer.mobile = phone_str;
                        Customer.address = addr;
                    }
                    // The returned User gets the new values so AccountDetailActivity can repaint
                    // without another request; remark is sent to the server but not stored here.
                    user.contact = contact_name;
                    user.customer = name;
                    user.mobile = phone_str;
                    user.address = addr;

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", user);
                    back(104, bundle);
                }
            });
        }
    }
}
