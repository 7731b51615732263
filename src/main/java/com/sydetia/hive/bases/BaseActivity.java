/*
 * Base screen for the app's activities. onCreate binds annotated views and click handlers with
 * xUtils, locks the screen to portrait, looks up a map view and adds the activity to the static
 * runActivities list. The lifecycle callbacks pass pause, resume and destroy on to that map, keep
 * Customer.isForeground and currentActivity in step, and take the activity out of the list on
 * destroy. Subclasses set up the shared header through the protected title and right-button
 * helpers, and move between screens with the gotoActivity and back overloads. exitSystem finishes
 * every activity still in the list.
 */
package com.sydetia.hive.bases;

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
import com.sydetia.hive.R;
import com.sydetia.hive.models.Customer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaseActivity extends AppCompatActivity {

    public final static int SWITCH_RQ = 100;
    public final static int SWITCH_RS = 101;
    /**
     * Static list of live screens, shared by every subclass. An activity is added in onCreate and
     * removed in onDestroy or by exitSystem, and the list holds a strong reference to it until
     * then.
     */
    public static List<Activity> runActivities = new ArrayList<Activity>();
    /**
     * The most recently resumed screen. Only onResume assigns it and nothing clears it, so it
     * keeps pointing at a destroyed screen until another one resumes.
     */
    public static Activity currentActivity = null;

    @ViewInject(R.id.header_title)
    private TextView title;
    @ViewInject(R.id.header_down_btn)
    private ImageView header_dropdown;
    @ViewInject(R.id.header_right_btn)
    private RelativeLayout right_btn;
    @ViewInject(R.id.header_right_btn_real)
    private ImageView right_btn_real;
    @ViewInject(R.id.header_right_label)
    private TextView right_label;

    /**
     * Protected so that subclasses can reach it; lostFocus hides it.
     */
    @ViewInject(R.id.right_menu)
    protected LinearLayout rmenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Set in this base class, so every subclass gets the portrait lock.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout is in place once inject has run, so its map view is found once here.
        screenMap = mapIn(getWindow().getDecorView());

        // The check stops the same instance from being listed twice.
        if (runActivities.indexOf(this) == -1)
            runActivities.add(this);

    }

    /**
     * The map view that the screen shows, or null. It gets the screen's resume, pause and
     * destroy, as the map SDK asks.
     */
    private MapView screenMap;

    @Override
    protected void onPause() {
        // The map is paused before super.onPause, resumed after super.onResume and destroyed
        // before super.onDestroy, so it only runs while the activity itself is active.
        if (screenMap != null)
            screenMap.onPause();
        super.onPause();
        // When moving from screen A to screen B, A's pause sets this to false and B's resume sets
        // it back to true.
        Customer.isForeground = false;
    }

    @Override
    protected void onResume() {
        Customer.isForeground = true;
        super.onResume();
        currentActivity = this;
        if (screenMap != null)
            screenMap.onResume();
    }

    @Override
    protected void onDestroy() {
        if (screenMap != null)
            screenMap.onDestroy();
        super.onDestroy();
        // Removal happens here, so a screen leaves the list only once it is actually destroyed,
        // not when it starts finishing.
        if (runActivities.indexOf(this) != -1)
            runActivities.remove(this);
    }

    /** The map view that a screen shows, found in its view tree, or null. */
    private static MapView mapIn(View v) {
        if (v instanceof MapView)
            return (MapView) v;
        // The ViewGroup test sits in the loop condition, so a leaf that is not a MapView runs zero
        // iterations and returns null. The search is depth-first, and the first match in child
        // order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MapView map = mapIn(((ViewGroup) v).getChildAt(i));
            if (map != null)
                return map;
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean rs = false;
        // The test reads the static currentActivity rather than this instance, and compares simple
        // class names only, so a class named MainActivity in any package matches.
        if ((keycode == KeyEvent.KEYCODE_BACK)
                && ("MainActivity".equals(currentActivity.getClass().getSimpleName()))) {
            AlertDialog isExit = new AlertDialog.Builder(this)
                    // 设置对话框标题
                    .setTitle("\u7cfb\u7edf\u63d0\u793a")
                    .setNegativeButton("\u786e\u5b9a",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Finishes only this activity; the other screens in
                                    // runActivities stay open.
                                    back();
                                }
                            })
                    .setNeutralButton("\u53d6\u6d88",
                            new DialogInterface.OnClickListener() {
                                // The handler is empty; the dialog closes itself when the button
                                // is pressed.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u5417?")
                            // 创建对话框
                    .create();
            // 显示对话框
            isExit.show();
            // Returns false after showing the dialog, else what the default handling returns.
            rs = false;
        } else {
            rs = super.onKeyDown(keycode, event);
        }
        return rs;
    }

    /**
     * xUtils registers this as the focus-change listener of auLayout, so the right menu is hidden
     * as soon as that layout loses focus.
     */
    @Event(type = View.OnFocusChangeListener.class, value = R.id.auLayout)
    private void lostFocus(View v, boolean hasFocus) {
        if (!hasFocus) {
            rmenu.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * This overloads Activity.setTitle(CharSequence). A String argument selects this version,
     * which writes the header text view and not the window title.
     */
    protected void setTitle(String title) {
        this.title.setText(title);
    }

    protected String getTitle2() {
        return this.title.getText().toString();
    }

    /**
     * The parameter is a boxed Boolean, so passing null throws when it is unboxed.
     */
    protected void enableDown(Boolean down) {
        this.header_dropdown.setVisibility(down ? ImageView.VISIBLE : ImageView.GONE);
    }

    /**
     * Toggles the container and the label together; the inner image keeps whatever visibility it
     * already had.
     */
    protected void enableRight(Boolean enable) {
        this.right_btn.setVisibility(enable ? ImageView.VISIBLE : ImageView.GONE);
        this.right_label.setVisibility(enable ? ImageView.VISIBLE : ImageView.GONE);
    }

    /**
     * Always makes the button and label visible, even after enableRight(false).
     */
    protected void setRightBtnLabel(String label) {
        this.right_btn.setVisibility(ImageView.VISIBLE);
        this.right_label.setVisibility(ImageView.VISIBLE);
        this.right_label.setText(label);
    }

    /**
     * Shows the container and its inner image; the label's visibility is left unchanged.
     */
    protected void setRightBtnBg(int res) {
        this.right_btn.setVisibility(ImageView.VISIBLE);
        this.right_btn_real.setVisibility(ImageView.VISIBLE);
        this.right_btn_real.setImageResource(res);
    }

    @Event(R.id.header_back_btn)
    private void clickBack(View view) {
        this.back();
    }

    protected void gotoActivity(Class toActivity) {
        Intent intent = new Intent(this, toActivity);
        startActivity(intent);
    }

    /**
     * The overloads that take a bundle copy its extras into the intent. The ones that take a
     * requestCode use startActivityForResult, so the result comes back to this activity's
     * onActivityResult.
     */
    protected void gotoActivity(Class toActivity, Bundle bundle) {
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
     * setResult must come before finish so that the caller receives this code.
     */
    protected void back(int rscode) {
        setResult(rscode);
        finish();
    }

    /**
     * cact is removed first, so the loop never finishes it and the caller stays responsible for
     * it. Entries that are already finishing are skipped and stay in the list until their
     * onDestroy runs. Example: with [A, B, C], exitSystem(C) removes C, then finishes A and B and
     * removes them.
     */
    protected void exitSystem(Activity cact) {
        runActivities.remove(cact);
        // iterate over a copy, the list is modified inside the loop
        for (Activity act : new ArrayList<Activity>(runActivities))
            if (act != null && !act.isFinishing()) {
                act.finish();
                BaseActivity.runActivities.remove(act);
            }
    }

    /**
     * The bundle travels back as extras on the result intent.
     */
    protected void back(int rscode, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(rscode, intent);
        finish();
    }
}
