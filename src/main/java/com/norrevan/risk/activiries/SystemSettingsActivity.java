/*
 * Routes each settings row tap to its screen by view id and handles logout. Logout calls
 * exitSystem, opens LoginActivity with a "logout" flag set to true, and then closes this screen.
 */
package com.norrevan.risk.activiries;

import android.os.Bundle;
import android.view.View;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_system_settings)
public class SystemSettingsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("系统设置");
	}
	
	/**
	 * One handler serves all four views, and the switch on the clicked view's id picks the target.
	 */
	@Event({ R.id.change_password_line, R.id.about_us_line,
				R.id.car_field_settings, R.id.logout_btn})
	private void settingsClick(View view){
		switch(view.getId()){
		case R.id.change_password_line:// 密码修改
			gotoActivity(ChangePasswdActivity.class);
			break;
		case R.id.about_us_line:// 关于我们
			gotoActivity(AboutusActivity.class);
			break;
		case R.id.car_field_settings:// 车辆字段设置
			gotoActivity(FieldsActivity.class);
			break;
		case R.id.logout_btn:// 退出
			Bundle bundle = new Bundle();
			bundle.putBoolean("logout", true);
			exitSystem(this);
			gotoActivity(LoginActivity.class,bundle);
			back();
			break;
		}
	}
	
}
