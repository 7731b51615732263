/*
 * Base screen for the app's activities. onCreate injects annotated views and handlers, locks
 * portrait, finds any map view in the layout and records the screen in the shared static
 * runActivities list. onDestroy removes it from that list again, and exitSystem uses the list to
 * finish the other open screens. The lifecycle overrides forward pause, resume and destroy to that
 * map view and keep the static currentActivity and Customer.isForeground in step with the screen
 * on top. Subclasses drive the shared header through setTitle, enableRight and the right-button
 * setters, and move between screens with the gotoActivity and back overloads.
 */
package com.norrevan.risk.bases;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.norrevan.risk.R;
import com.norrevan.risk.models.Customer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static registry of live screens, shared by all subclasses; each instance is added once in
     * onCreate and removed in onDestroy or by exitSystem.
     */
    public static List<Activity> runActivities = new ArrayList<Activity>();

    public static final int SWITCH_RQ = 100;
    public static final int SWITCH_RS = 101;

    /**
     * Last screen to reach onResume; it is not cleared on pause or destroy, so it can still point
     * at a screen that is no longer in front.
     */
    public static Activity currentActivity = null;

    @ViewInject(R.id.header_title)
    private TextView title;

    @ViewInject(R.id.header_right_btn)
    private RelativeLayout right_btn;

    @ViewInject(R.id.header_right_label)
    private TextView right_label;

    @ViewInject(R.id.header_right_btn_real)
    private ImageView right_btn_real;

    @ViewInject(R.id.header_down_btn)
    private ImageView header_dropdown;

    @ViewInject(R.id.right_menu)
    protected LinearLayout rmenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds the @Event handlers, so the header methods below
        // only work after this call.
        x.view().inject(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout is in place once inject has run, so its map view is found once here.
        screenMap = mapIn(getWindow().getDecorView());

        // indexOf guards against adding the same instance twice.
        if (runActivities.indexOf(this) == -1) {
            runActivities.add(this);
        }
    }

    /**
     * The map view that the screen shows, or null. It gets the screen's resume, pause and
     * destroy, as the map SDK asks.
     */
    private MapView screenMap;

    @Override
    protected void onPause() {
        // The map is paused before super.onPause and, in onResume, resumed after super.onResume,
        // so it runs only while the screen is resumed.
        if (screenMap != null)
            screenMap.onPause();
        super.onPause();
        Customer.isForeground = false;
    }

    @Override
    protected void onResume() {
        Customer.isForeground = true;
        super.onResume();
        // Set on every resume, so onKeyDown reads the most recently resumed screen.
        currentActivity = this;
        if (screenMap != null)
            screenMap.onResume();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, the mirror of the resume order.
        if (screenMap != null)
            screenMap.onDestroy();
        super.onDestroy();
        if (runActivities.indexOf(this) != -1) {
            runActivities.remove(this);
        }

    }

    /** The map view that a screen shows, found in its view tree, or null. */
    private static MapView mapIn(View v) {
        // Depth-first search: a MapView is returned at once, otherwise each child of a ViewGroup
        // is searched in index order and the first hit wins; a leaf view that is not a map gives
        // null.
        if (v instanceof MapView)
            return (MapView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MapView map = mapIn(((ViewGroup) v).getChildAt(i));
            if (map != null)
                return map;
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean isBack = true;
        // Back asks before leaving only when the last resumed screen's class is named
        // MainActivity; the test reads currentActivity, not this instance.
        if (keycode == KeyEvent.KEYCODE_BACK && "MainActivity".equals(currentActivity.getClass().getSimpleName())) {

            AlertDialog isExit = new AlertDialog.Builder(this)
                    .setTitle("系统提示")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming finishes only this screen; other entries in runActivities
                            // stay open.
                            back();
                        }
                    })
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setMessage("确定要退出吗?").create(); // 创建对话框

            isExit.show(); // 显示对话框

            // super.onKeyDown is skipped for this press, so Back does not take its default path
            // and only the dialog can close the screen.
            isBack = false;
        }else{
            // Other keys, and Back on any other screen, get the platform's handling.
            isBack = super.onKeyDown(keycode,event);
        }
        return isBack;
    }

    /**
     * xUtils binds this to focus changes of the view with id content; losing focus hides the
     * right-side menu, and gaining it changes nothing.
     */
    @Event(type = View.OnFocusChangeListener.class, value = R.id.content)
    private void lostFocus(View v, boolean hasFocus) {
        if(!hasFocus){
            rmenu.setVisibility(View.GONE);
        }
    }


    /**
     * Writes the header text view; Activity's own setTitle(CharSequence) is a separate overload
     * and is not called.
     */
    protected void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Reads back the header text that setTitle wrote.
     */
    protected String getTitle2() {
        return title.getText().toString();
    }

    protected void enableDown(Boolean down) {
        header_dropdown.setVisibility(down ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the right button and its label together; the image view set by setRightBtnBg
     * is left as it is.
     */
    protected void enableRight(Boolean enable) {
        right_btn.setVisibility(enable ? View.VISIBLE : View.GONE);
        right_label.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes the button and label visible whatever enableRight last set.
     */
    protected void setRightBtnLabel(String label) {
        right_btn.setVisibility(View.VISIBLE);
        right_label.setVisibility(View.VISIBLE);
        right_label.setText(label);
    }

    protected void setRightBtnBg(int res) {
        right_btn.setVisibility(View.VISIBLE);
        right_btn_real.setVisibility(View.VISIBLE);
        right_btn_real.setImageResource(res);
    }

    @Event(R.id.header_back_btn)
    private void clickBack(View view) {
        back();
    }

    /**
     * Overloads without a request code expect no result; those with one deliver the target's
     * setResult code to this screen's onActivityResult, and the Bundle versions copy its entries
     * into the intent extras.
     */
    protected void gotoActivity(Class toActivity) {
        Intent intent = new Intent(this, toActivity);
        startActivity(intent);
    }

    protected void gotoActivity(Class toActivity,Bundle bundle) {
        Intent intent = new Intent(this, toActivity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void gotoActivity(Class toActivity, int requestCode) {
        Intent intent = new Intent(this, toActivity);
        startActivityForResult(intent, requestCode);
    }

    protected void gotoActivity(Class toActivity, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, toActivity);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    protected void back() {
        this.finish();
    }

    /**
     * Result code with no data intent, so the caller's onActivityResult receives null data.
     */
    protected void back(int rscode) {
        setResult(rscode);
        this.finish();
    }

    /**
     * cact is removed first so the loop skips it and leaves it running; with runActivities [A, B,
     * C], exitSystem(B) finishes A and C and empties the list, while a screen already finishing is
     * skipped and stays listed until its onDestroy removes it.
     */
    protected void exitSystem(Activity cact) {
        runActivities.remove(cact);
        // iterate over a copy, since entries are removed inside the loop
        for (Activity act : new ArrayList<Activity>(runActivities)) {
            if(act != null && !act.isFinishing()){
                act.finish();
                runActivities.remove(act);
            }
        }
    }

    /**
     * The bundle rides in a fresh intent that becomes the result data.
     */
    protected void back(int rscode, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(rscode, intent);
        this.finish();
    }

}
