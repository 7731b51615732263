/*
 * Creates a child account or edits an existing one, depending on whether a User arrives under
 * "data". In edit mode the add_item section is hidden and name, contact, phone and address are
 * prefilled. The confirm button validates, then calls Customer.AddChildUser or
 * Customer.ModifyUserInfo. After an edit, the changed fields are written into the User and, when
 * it is the logged-in account, into Customer's static fields, and the User is handed back to the
 * caller.
 */
package com.sydetia.hive.activiries;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;
import com.sydetia.hive.models.User;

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

    @ViewInject(R.id.add_item)
    private LinearLayout addItem;

    /**
     * Null means add mode, non-null means edit mode; changeClick picks its checks and its call
     * from this.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            // getParcelableExtra gives null when no "data" extra exists, which leaves the screen
            // in add mode.
            user = getIntent().getParcelableExtra("data");
        }
        setTitle("新增账户");
        setRightBtnLabel("确认");
        topUser.setText(Customer.customer);
        if(user != null){
            setTitle("编辑资料");
            // Editing one's own account shows "-" as the parent.
            if(Customer.userId.equals(user.userId)){
                topUser.setText("-");
            }
            // The login-account and password checks in changeClick also apply only in add mode.
            addItem.setVisibility(View.GONE);
            accountName.setText(user.customer);
            contact.setText(user.contact);
            phone.setText(user.mobile);
            address.setText(user.address);
        }
    }

    @Event({R.id.header_right_btn})
    private void changeClick(View v) {
        // The values the edit callback writes back are final so the anonymous Result can capture
        // them.
        final String name = accountName.getText().toString();
        String account = loginAccount.getText().toString();
        String passwd_str = passwd.getText().toString();
        String passwd2_str = passwd2.getText().toString();
        final String contact_name = contact.getText().toString();
        final String phone_str = phone.getText().toString();
        final String addr = address.getText().toString();
        String remark_str = remark.getText().toString();

        // Only the first failing check shows its toast and nothing is sent; an empty name is
        // rejected in both modes.
        if("".equals(name)){
            Toast.makeText(this,"必须输入账户名称！",Toast.LENGTH_LONG).show();
        }else if(user == null && "".equals(account)){
            Toast.makeText(this,"必须输入登录账户！",Toast.LENGTH_LONG).show();
        }else if(user == null && "".equals(passwd_str)){
            Toast.makeText(this,"必须输入密码！",Toast.LENGTH_LONG).show();
        }else if(user == null && passwd_str.length() < 6){
            Toast.makeText(this,"密码不能少于6个字符！",Toast.LENGTH_LONG).show();
        }else if(user == null && !passwd_str.equals(passwd2_str)){
            Toast.makeText(this,"两次密码不一致，请确认！",Toast.LENGTH_LONG).show();
        }else if(user == null){
            // The reply is not read; any callback counts as success and closes the screen.
            new Customer().AddChildUser(account, passwd_str, name, contact_name, phone_str, addr, remark_str, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(AddAccountActivity.this,"添加成功！",Toast.LENGTH_LONG).show();
                    // AccountSettingsActivity starts this screen with 103 and reloads its tree on
                    // any return.
                    back(103);
                }
            });
        }else{
            new Customer().ModifyUserInfo(user.userId, name, contact_name, phone_str, addr, remark_str, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(AddAccountActivity.this,"编辑成功！",Toast.LENGTH_LONG).show();
                    // Keeps the statics in step so screens reading Customer, such as the settings
                    // name label, show the new values.
                    if(user.userId.equals(Customer.userId)){
                        Customer.customer = name;
                        Customer.contact = contact_name;
                        Customer.mobile = phone_str;
                        Customer.address = addr;
                    }
                    // Login name and device counts are not touched; only the four edited fields
                    // change before the User goes back to AccountDetailActivity.
                    user.contact = contact_name;
                    user.customer =name;
                    user.mobile = phone_str;
                    user.address = addr;
                    Bundle data = new Bundle();
                    data.putParcelable("data",user);
                    back(104,data);
                }
            });
        }
    }
}
