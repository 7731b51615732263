/*
 * Drives the borrower detail screen under Robolectric along the path a user takes. open starts the
 * borrower list, waits for its rows, clicks one and takes the BorrowerActivity that the click
 * launched. Each test then reads views, presses buttons and checks dialogs, toasts and started
 * intents. Data changed in a test stays changed for a later open in that test, and the delete and
 * unbind tests rely on this by reopening row 0 after confirming. confirm bundles the click, the
 * dialog-message check, the confirming press and the waits for the screen to close and for the
 * toast.
 */
package com.norrevan.risk.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.norrevan.risk.RiskTest;
import com.norrevan.risk.R;
import com.norrevan.risk.models.Customer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BorrowerActivityTest extends RiskTest {

    /** The borrower screen as the list opens it for row i. */
    private BorrowerActivity open(int i) throws Exception {
        BorrowerListActivity l = start(BorrowerListActivity.class, null);
        ListView rows = l.findViewById(R.id.carlist);
        // The rows load asynchronously, so this polls until the list holds more than i rows;
        // clicking sooner would hit an empty adapter. For example, i = 0 needs at least one row.
        waitFor(() -> rows.getCount() > i);
        Thread.sleep(310);
        // A null view is enough because only the position and the id, both i, reach the list's
        // item listener; next(l) then returns the activity that the listener started.
        rows.performItemClick(null, i, i);
        return next(l);
    }

    private static ListView devices(BorrowerActivity a) {
        return a.findViewById(R.id.deviceList);
    }

    private static int shown(BorrowerActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Clicks id, confirms the dialog with message, and waits for the toast and the screen to close. */
    private static void confirm(BorrowerActivity a, int id, String message) throws Exception {
        click(a, id);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage());
        // The delete goes ahead on BUTTON_NEGATIVE, and the assertions that follow expect the
        // delete to have happened after this press.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The screen finishes once the delete is done, so waiting on isFinishing keeps the toast
        // check from running before the request returns.
        waitFor(a::isFinishing);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheBorrowerTheCarAndTheDevice() throws Exception {
        View v = open(0).getWindow().getDecorView();
        assertEquals("借款人：王伟", text(v, R.id.fname));
        // The five car fields are joined with single spaces, so one assertion covers them and a
        // failure shows which field differs.
        assertEquals("京A12345 大众 ￥100000 2024-03-01 2026-03-01", text(v, R.id.carsn) + " " + text(v, R.id.brand) + " "
                + text(v, R.id.value) + " " + text(v, R.id.stime) + " " + text(v, R.id.etime));
        assertEquals("A001 1001 GT06N 正常 86%", text(v, R.id.name) + " " + text(v, R.id.sn) + " " + text(v, R.id.model) + " "
                + text(v, R.id.status) + " " + text(v, R.id.bl));
        // nothing_car is the empty-car view, and it stays hidden while the borrower has a car.
        assertEquals(View.GONE, v.findViewById(R.id.nothing_car).getVisibility());
    }

    @Test
    public void listsTheDevicesThatCanBeBound() throws Exception {
        BorrowerActivity a = open(0);
        // Waiting for all three bindable devices first means the panel opens on a full list.
        waitFor(() -> devices(a).getCount() == 3);
        click(a, R.id.bind_device);
        assertEquals(View.VISIBLE, shown(a, R.id.listContent));
        // Row 0 of the bindable list renders in text1 as three parts joined by hyphens: the
        // internal number, the model and the IMEI of a device not yet bound.
        assertEquals("A003-GT02-868120000001003", text(devices(a).getAdapter().getView(0, null, devices(a)), android.R.id.text1));
        click(a, R.id.close_list);
        assertEquals(View.GONE, shown(a, R.id.listContent));
    }

    @Test
    public void bindsADeviceAndThenHasNoneLeftToBind() throws Exception {
        Intent borrower = open(0).getIntent();
        // Customer.userId is a static field. Setting it before the restart makes the bindable list
        // load one device instead of the three seen in listsTheDevicesThatCanBeBound.
        Customer.userId = "3";
        // Reusing the intent that open(0) produced restarts the screen on the same borrower the
        // list row gave.
        BorrowerActivity a = start(BorrowerActivity.class, borrower);
        waitFor(() -> devices(a).getCount() == 1);
        devices(a).performItemClick(null, 0, 0);
        waitFor(a::isFinishing);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        BorrowerActivity again = start(BorrowerActivity.class, borrower);
        // Once the only device is bound, a fresh start shows the empty text, and the device list
        // stays hidden.
        waitFor(() -> shown(again, R.id.nothing_txt) == View.VISIBLE);
        assertEquals(View.GONE, shown(again, R.id.deviceList));
    }

    @Test
    public void deletesTheCarAfterConfirmingAndThenShowsNoCar() throws Exception {
        confirm(open(0), R.id.del_car, "你是否确定要删除该车辆？");
        // Opening again through the list makes the screen load fresh data after the delete,
        // instead of reading the finished activity.
        BorrowerActivity a = open(0);
        assertEquals(View.VISIBLE, shown(a, R.id.nothing_car));
        assertEquals(View.GONE, shown(a, R.id.car_info));
        assertEquals(View.GONE, shown(a, R.id.device_info));
    }

    @Test
    public void unbindsTheDeviceAfterConfirming() throws Exception {
        confirm(open(0), R.id.del_device, "你是否确定要删除该设备？");
        BorrowerActivity a = open(0);
        assertEquals(View.GONE, shown(a, R.id.device_info));
        assertEquals(View.VISIBLE, shown(a, R.id.car_info));
        // Unbinding puts the device back among the bindable ones, which gives four instead of the
        // three in listsTheDevicesThatCanBeBound.
        waitFor(() -> devices(a).getCount() == 4);
    }

    @Test
    public void opensTheCarFormToAddOrEditAndTheBorrowerForm() throws Exception {
        BorrowerActivity a = open(0);
        click(a, R.id.header_right_btn);
        click(a, R.id.edit_car);
        click(a, R.id.user_header);
        // the latest start comes first
        IntentForResult user = shadowOf(a).getNextStartedActivityForResult(), edit = shadowOf(a).getNextStartedActivityForResult(),
                add = shadowOf(a).getNextStartedActivityForResult();
        // For borrower 1, the add intent carries id 1 and no cid, the edit intent carries id 1 and
        // cid 1, and the borrower form gets pid 1. Each request code is pinned exactly.
        assertEquals("202 1 null", add.requestCode + " " + add.intent.getStringExtra("id") + " " + add.intent.getStringExtra("cid"));
        assertEquals("204 1 1", edit.requestCode + " " + edit.intent.getStringExtra("id") + " " + edit.intent.getStringExtra("cid"));
        assertEquals("203 1", user.requestCode + " " + user.intent.getStringExtra("pid"));
        assertTrue(add.intent.getComponent().getClassName().endsWith("AddCarActivity"));
        assertTrue(user.intent.getComponent().getClassName().endsWith("AddBorrowerActivity"));
    }
}
