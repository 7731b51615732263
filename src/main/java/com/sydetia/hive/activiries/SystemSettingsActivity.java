/*
 * Settings menu whose four entries share one click handler that routes by view id. Three entries
 * open their own screens. Logout clears data through exitSystem, opens LoginActivity with a logout
 * flag and closes this screen.
 */
package com.sydetia.hive.activiries;

import android.os.Bundle;
import android.view.View;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

//设置列表
@ContentView(R.layout.activity_system_settings)
public class SystemSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("系统设置");
    }

    //字段设置，关于我们, 密码修改，退出登陆
    @Event({R.id.car_field_settings, R.id.about_us_line, R.id.change_password_line, R.id.logout_btn})
    private void settingsClick(View view) {
        switch(view.getId()) {
            //字段设置
            case R.id.car_field_settings:
                gotoActivity(FieldsActivity.class);
                break;
            //关于我们
            case R.id.about_us_line:
                gotoActivity(AboutusActivity.class);
                break;
            //修改密码
            case R.id.change_password_line:
                gotoActivity(ChangePasswdActivity.class);
                break;
            //退出登陆
            case R.id.logout_btn:
                // The logout flag travels in the bundle passed to LoginActivity.
                Bundle bundle = new Bundle();
                bundle.putBoolean("logout", true);
                // exitSystem runs before LoginActivity is started, so the data is cleared before
                // the login screen opens; back() comes last to close this page.
                exitSystem(this);//清除数据
                gotoActivity(LoginActivity.class, bundle);
                back();//关闭当前页面
                break;
        }
    }
}
