/*
 * Validates the old and new password fields on the next button, sends the new and old passwords to
 * the server, and on reply calls exitSystem, opens the login screen with logout set to true, and
 * closes this screen.
 */
package com.sydetia.hive.activiries;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_password)
public class ChangePasswdActivity extends BaseActivity {
    @ViewInject(R.id.old_passwd)
    private EditText oldPasswd;
    @ViewInject(R.id.passwd)
    private EditText passwd;
    @ViewInject(R.id.passwd2)
    private EditText passwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("修改密码");
    }

    @Event(R.id.next)
    private void changeClick(View view) {
        String oldPasswd_str=oldPasswd.getText().toString();
        String passwd_str=passwd.getText().toString();
        String passwd2_str=passwd2.getText().toString();

        // The checks run in order and only the first failure shows; a new password of 5
        // characters, such as "abc12", fails the length rule.
        if ("".equals(oldPasswd_str)){
            Toast.makeText(this,"必须输入老密码！", Toast.LENGTH_LONG).show();
        }else if(passwd_str.length()<6){
            Toast.makeText(this,"新密码不能少于6个字符！", Toast.LENGTH_LONG).show();
        }else if(!passwd_str.equals(passwd2_str)){
            Toast.makeText(this,"两次密码不一致，请确认！", Toast.LENGTH_LONG).show();
        }else{
            // SetPwd takes the new password first, then the old one.
            new Customer().SetPwd(passwd_str, oldPasswd_str, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(ChangePasswdActivity.this,"密码修改成功,请重新登录！", Toast.LENGTH_LONG).show();
                    Bundle bundle=new Bundle();
                    bundle.putBoolean("logout",true);
                    exitSystem(ChangePasswdActivity.this);
                    gotoActivity(LoginActivity.class,bundle);
                    back();
                }
            });
        }
    }
}
