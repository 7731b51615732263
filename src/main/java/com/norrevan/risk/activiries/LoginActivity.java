/*
 * Handles sign-in with optional remembered credentials and automatic login, both kept in Model's
 * stored values. onCreate refills the fields when remember was stored. On the first window focus,
 * a stored autologin flag starts a login with the stored username and password, unless the Intent
 * carries logout true. A manual login saves or clears the stored credentials and flags from the
 * two checkboxes, registers the username as the JPush alias, then opens MainActivity and closes
 * this screen. The checkbox handler turns remember on with autologin and turns autologin off with
 * remember.
 */
package com.norrevan.risk.activiries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;

import java.util.Set;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.account)
    private TextView account;
    @ViewInject(R.id.passwd)
    private TextView passwd;
    @ViewInject(R.id.remember_checkbox)
    private ImageView remember_checkbox;
    @ViewInject(R.id.autologin_checkbox)
    private ImageView autologin_checkbox;

    /**
     * Both flags mirror the checkbox images and are stored only when a manual login succeeds.
     */
    private boolean remember = false;// 记住密码
    private boolean autologin = false;// 自动登录

    private boolean isStart = true;// 标记首次获取焦点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored credentials are refilled only when remember was saved as true; the autologin
        // checkbox is restored later, in onWindowFocusChanged.
        if (Model.getBool("remember")) {
            remember = true;
            remember_checkbox.setBackgroundResource(R.drawable.icon_login_checked);
            account.setText(Model.getStr("username"));
            passwd.setText(Model.getStr("passwd"));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart) {
            isStart = false;
            // Automatic login is skipped when the Intent carries logout true, as
            // ChangePasswdActivity sets after a password change.
            if (Model.getBool("autologin") &&
                    !(getIntent() != null && getIntent().getBooleanExtra("logout", false))) {
                autologin = true;
                autologin_checkbox.setBackgroundResource(R.drawable.icon_login_checked);
                new Customer().login(
                        Model.getStr("username"),
                        Model.getStr("passwd"),
                        new Model.Result() {
                            @Override
                            public void result(JSONObject rs) {
                                // Automatic login neither rewrites the stored values nor sets the
                                // push alias; it only loads the customer data and moves on.
                                Customer.loadData(rs);
                                gotoActivity(MainActivity.class);
                                back();
                            }
                        });

            }
        }
    }

    @Event(R.id.loginBtn)
    private void loginClick(View view) {
        new Customer().login(
                account.getText().toString(),
                passwd.getText().toString(),
                new Model.Result() {
                    @Override
                    public void result(JSONObject rs) {
                        // Stored values are written only after the server accepts the login, and
                        // they use the fields' current text.
                        Customer.loadData(rs);
                        // 设置账号记录状态
                        if (remember) {
                            Model.saveData("username", account.getText().toString());
                            Model.saveData("passwd", passwd.getText().toString());
                            Model.saveData("remember", true);
                        } else {
                            // With remember unchecked, the stored username and password are
                            // blanked, so onCreate leaves the fields empty next time.
                            Model.saveData("username", "");
                            Model.saveData("passwd", "");
                            Model.saveData("remember", false);
                        }
                        // 设置自动登录
                        if (autologin) {
                            Model.saveData("autologin", true);
                        } else {
                            Model.saveData("autologin", false);
                        }
                        // Only a manual login registers the push alias.
                        setAlias(account.getText().toString());
                        gotoActivity(MainActivity.class);
                        back();
                    }
                });

    }

    /**
     * 设置推送账号，失败码6002时30秒后重试
     */
    private void setAlias(final String alias) {

        // Tags are passed as null, so only the alias is set.
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, new TagAliasCallback() {

            @Override
            public void gotResult(int code, final String alias, Set<String> tags) {
                switch (code) {
                    case 6002:
                        // The retry calls setAlias again with the alias from the callback, so it
                        // repeats every 30 seconds for as long as 6002 comes back; any other code
                        // ends it.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAlias(alias);
                            }
                        }, 1000 * 30);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * 显示帮助
     */
    @Event(R.id.showHelp)
    private void showHelpClick(View view) {
        // Shows information only; the 确定 button just closes the dialog.
        new AlertDialog.Builder(this).setMessage("如果您的登陆密码忘记了，请联系服务部门修改密码！")
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Event({R.id.remember, R.id.autologin})
    private void checkBox(View view) {
        switch (view.getId()) {
            case R.id.remember:
                // Changes here only update the flags and the icons; nothing is stored until a
                // login succeeds.
                if (remember) {
                    remember = false;
                    remember_checkbox.setBackgroundResource(R.drawable.icon_login_unchecked);
                    // 自动登录需要记住密码
                    autologin = false;
                    autologin_checkbox.setBackgroundResource(R.drawable.icon_login_unchecked);
                } else {
                    remember = true;
                    remember_checkbox.setBackgroundResource(R.drawable.icon_login_checked);
                }
                break;
            case R.id.autologin:
                if (autologin) {
                    autologin = false;
                    autologin_checkbox.setBackgroundResource(R.drawable.icon_login_unchecked);
                } else {
                    autologin = true;
                    autologin_checkbox.setBackgroundResource(R.drawable.icon_login_checked);
                    // 记住密码为必选项
                    remember = true;
                    remember_checkbox.setBackgroundResource(R.drawable.icon_login_checked);
                }
                break;
        }
    }
}
