/*
 * Login screen that signs a customer in and can remember the credentials and log in automatically.
 * onCreate refills the fields from saved data, the first window focus may start an automatic login
 * with the saved credentials, and the login button runs a manual login whose callback saves or
 * clears the credentials and flags, registers the push alias and opens the main screen. The
 * remember and autologin flags are shared by the checkbox handler and the login callback, which
 * persists them.
 */
package com.sydetia.hive.activiries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;

import java.util.Set;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.remember_checkbox)
    private ImageView remember_checkbox;
    @ViewInject(R.id.autologin_checkbox)
    private ImageView autologin_checkbox;
    @ViewInject(R.id.account)
    private TextView account;
    @ViewInject(R.id.passwd)
    private TextView passwd;
    private boolean remember = false, autologin = false;
    /**
     * Window focus changes many times in an activity's life (dialogs, returning from other
     * screens), so this flag limits the automatic login to the first focus gain.
     */
    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the remember state is restored here; the autologin checkbox is marked checked only
        // when the automatic login actually starts on first focus.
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
            // A launching intent with the "logout" extra set to true suppresses auto-login, so a
            // user who just logged out is not signed straight back in.
            if (Model.getBool("autologin") && (getIntent() == null || !getIntent().getBooleanExtra("logout", false))) {
                autologin = true;
                autologin_checkbox.setBackgroundResource(R.drawable.icon_login_checked);
                // Uses the stored username and password rather than the text fields; unlike the
                // manual path, it neither rewrites the saved flags nor sets the push alias.
                new Customer().login(Model.getStr("username"), Model.getStr("passwd"), new Model.Result() {
                    @Override
                    public void result(JSONObject rs) {
                        Customer.loadData(rs);
                        gotoActivity(MainActivity.class);
                        back();
                    }
                });
            }
        }
    }

    @Event(R.id.login)
    private void loginClick(View view) {
        new Customer().login(account.getText().toString(), passwd.getText().toString(), new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                Customer.loadData(rs);
                // When remember is off the stored credentials are overwritten with empty strings,
                // so onCreate will not refill the fields, since it reads them only when "remember"
                // is true.
                if (remember) {
                    Model.saveData("username", account.getText().toString());
                    Model.saveData("passwd", passwd.getText().toString());
                    Model.saveData("remember", true);
                } else {
                    Model.saveData("username", "");
                    Model.saveData("passwd", "");
                    Model.saveData("remember", false);
                }
                if (autologin) {
                    Model.saveData("autologin", true);
                } else {
                    Model.saveData("autologin", false);
                }
                // The push alias is the account name as typed.
                setAlias(account.getText().toString());
                gotoActivity(MainActivity.class);
                back();
            }
        });
    }

    /**
     * Recursive on the retry path: each retry reposts itself with the alias returned in the
     * callback, so a repeated 6002 keeps retrying every 30 seconds; any other code ends it.
     */
    private void setAlias(final String alias) {
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, new TagAliasCallback() {
            @Override
            public void gotResult(int code, final String resultAlias, Set<String> tags) {
                switch (code) {
                    // retry setting the alias after 30 seconds
                    case 6002:
                        x.task().postDelayed(new Runnable() {
                            public void run() {
                                setAlias(resultAlias);
                            }
                        }, 30000);
                        break;
                }
            }
        });
    }

    @Event(R.id.showhelp)
    private void showHelpClick(View view) {
        new AlertDialog.Builder(this)
                .setMessage("如果您的登陆密码忘记了，请联系服务部门修改密码！")
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Keeps the rule that autologin implies remember: unchecking remember also clears autologin,
     * and checking autologin also sets remember. For example, with both off, tapping autologin
     * gives both on, and tapping remember then gives both off.
     */
    @Event({R.id.remember, R.id.autologin})
    private void checkBox(View view) {
        switch (view.getId()) {
            case R.id.remember:
                if (remember) {
                    remember = false;
                    remember_checkbox.setBackgroundResource(R.drawable.icon_login_unchecked);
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
                    remember = true;
                    remember_checkbox.setBackgroundResource(R.drawable.icon_login_checked);
                }
                break;
        }
    }
}
