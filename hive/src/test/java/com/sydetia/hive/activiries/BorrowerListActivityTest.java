/*
 * Robolectric tests for the borrower list: row contents, filtering as text is typed,
 * swipe-to-delete with a confirming dialog, opening a borrower, and reloading after the add form
 * returns. list() waits for an exact row count, row() builds a fresh row view from the adapter,
 * and touch() sends one motion event at height 20.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;
import com.sydetia.hive.models.Loan;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BorrowerListActivityTest extends HiveTest {

    private BorrowerListActivity list(int rows) throws Exception {
        BorrowerListActivity a = start(BorrowerListActivity.class, null);
        waitFor(() -> rows(a).getCount() == rows);
        return a;
    }

    private static ListView rows(BorrowerListActivity a) {
        return a.findViewById(R.id.carlist);
    }

    private static View row(BorrowerListActivity a, int i) {
        return rows(a).getAdapter().getView(i, null, rows(a));
    }

    private static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 20, 0));
    }

    @Test
    public void rowsShowTheBorrowersAndTheirCars() throws Exception {
        View r = row(list(2), 0);
        assertEquals("王伟", text(r, R.id.pfname));
        assertEquals("京A12345/A001", text(r, R.id.car_sn));
        assertEquals("车辆抵押借款合同", text(r, R.id.company));
        assertEquals("￥100000", text(r, R.id.price));
        assertEquals("2026-03-01", text(r, R.id.bing_date));
    }

    @Test
    public void searchFiltersAsOneTypes() throws Exception {
        BorrowerListActivity a = list(2);
        ((EditText) a.findViewById(R.id.search_input)).setText("B678");
        // No submit is needed: setting the text alone narrows the list to the one borrower
        // matching B678.
        waitFor(() -> rows(a).getCount() == 1);
        assertEquals("李娜", text(row(a, 0), R.id.pfname));
    }

    @Test
    public void swipeDeleteAsksAndDeletes() throws Exception {
        BorrowerListActivity a = list(2);
        ListView lv = rows(a);
        // The list gets an exact 480 by 800 size and a layout, so row 0 exists as child 0 and
        // touches at y 20 land on it.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        touch(lv, MotionEvent.ACTION_DOWN, 400);
        // Dragging from x 400 to 300, 100 pixels to the left, opens row 0's swipe menu, which is
        // the row's second child.
        touch(lv, MotionEvent.ACTION_MOVE, 300);
        touch(lv, MotionEvent.ACTION_UP, 300);
        View menu = ((ViewGroup) lv.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要删除该借款人吗？", shadowOf(d).getMessage());
        // As on the borrower screen, the negative button confirms; 王伟 is removed and 李娜 moves up
        // to row 0.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> rows(a).getCount() == 1);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("李娜", text(row(a, 0), R.id.pfname));
    }

    @Test
    public void aRowOpensTheBorrower() throws Exception {
        BorrowerListActivity a = list(2);
        Thread.sleep(310);
        rows(a).performItemClick(null, 1, 1);
        BorrowerActivity b = next(a);
        assertEquals("借款人：李娜", text(b.getWindow().getDecorView(), R.id.fname));
    }

    @Test
    public void addOpensTheFormAndTheListReloadsOnReturn() throws Exception {
        BorrowerListActivity a = list(2);
        assertEquals("新增借款", tapRightLabel(a));
        assertEquals(AddBorrowerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        boolean[] gone = {false};
        // The borrower with id 1 is deleted straight through the model, so only a reload can bring
        // the list down to one row.
        new Loan(false).DelPledger("1", rs -> gone[0] = true);
        waitFor(() -> gone[0]);
        // The reload follows request code 201 even with result code 0, which is
        // Activity.RESULT_CANCELED.
        shadowOf(a).callOnActivityResult(201, 0, null);
        waitFor(() -> rows(a).getCount() == 1);
    }
}
