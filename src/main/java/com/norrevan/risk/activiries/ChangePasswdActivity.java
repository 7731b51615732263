/*
 * Checks the old, new and repeated new password on the device, and when all checks pass sends the
 * change through Customer.SetPwd. In the server callback it shows a success toast, calls
 * exitSystem, opens the login screen with a logout flag and closes itself.
 */
package com.norrevan.risk.activiries;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改密码界面
 */
@ContentView(R.layout.activity_change_password)
public class ChangePasswdActivity extends BaseActivity {
    @ViewInject(R.id.old_passwd)// 旧密码
    private EditText oldPasswd;
    @ViewInject(R.id.passwd)// 新密码
    private EditText passwd;
    @ViewInject(R.id.passwd2)// 确认新密码
    private EditText passwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改密码");
    }

    /**
     * 修改密码
     */
    @Event(R.id.changeBtn)
    private void changeClick(View view) {
        final String oldPasswd_str = oldPasswd.getText().toString();
        final String passwd_str = passwd.getText().toString();
        final String passwd2_str = passwd2.getText().toString();
        // The checks run in order and stop at the first failure: empty old password, a new
        // password under 6 characters, then a mismatch with the confirmation. E.g. a new password
        // of 'abc12' fails the length check before any comparison is made.
        if("".equals(oldPasswd_str)){
            Toast.makeText(this,"必须输入老密码！",Toast.LENGTH_LONG).show();
        }else if(passwd_str.length()<6){
            Toast.makeText(this,"新密码不能少于6个字符！",Toast.LENGTH_LONG).show();
        }else if(!passwd_str.equals(passwd2_str)){
            Toast.makeText(this,"两次密码不一致，请确认！",Toast.LENGTH_LONG).show();
        }else{
            // The new password is passed first and the old one second.
            new Customer().SetPwd(passwd_str, oldPasswd_str, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(ChangePasswdActivity.this,"密码修改成功,请重新登录！",Toast.LENGTH_LONG).show();
                    Bundle bundle = new Bundle();
                    // LoginActivity skips its automatic login when its Intent carries logout true,
                    // so the user has to sign in again.
                    bundle.putBoolean("logout", true);
                    exitSystem( ChangePasswdActivity.this);
                    gotoActivity(LoginActivity.class,bundle);
                    ChangePasswdActivity.this.back();
                }
            });
        }
    }
}
