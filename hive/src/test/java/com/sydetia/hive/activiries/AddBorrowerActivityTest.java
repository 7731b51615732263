/*
 * Covers the borrower form in three cases. First, adding a borrower and then its car from the list
 * screen, with results 202 and 201 passed back by hand so the list reloads with a third row.
 * Second, editing a borrower whose fields come from the server, with result 203 updating the
 * borrower screen. Third, the order of the form's checks, where no failed check lets the screen go
 * on.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AddBorrowerActivityTest extends HiveTest {

    private static void fill(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String save(AddBorrowerActivity a, String name, String type, String id, String phone) throws Exception {
        fill(a, R.id.borrower_fname, name);
        fill(a, R.id.idtype, type);
        fill(a, R.id.idnumber, id);
        fill(a, R.id.phone, phone);
        // The right header label must read as the save action before the toast from this tap is
        // returned.
        assertEquals("保存", tapRightLabel(a));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addsABorrowerThenItsCarAndTheListShowsThem() throws Exception {
        BorrowerListActivity l = start(BorrowerListActivity.class, null);
        ListView rows = l.findViewById(R.id.carlist);
        waitFor(() -> rows.getCount() == 2);
        tapRightLabel(l);
        AddBorrowerActivity b = next(l);
        save(b, "赵敏", "身份证", "11010119900101123X", "13900000003");
        // A valid save starts the car form for the new borrower and carries the borrower's name as
        // the fname extra.
        waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        AddCarActivity c = next(b);
        assertEquals("赵敏", c.getIntent().getStringExtra("fname"));
        fill(c, R.id.car_sn, "京C11111");
        fill(c, R.id.car_value, "50000");
        fill(c, R.id.car_run_length, "1000");
        fill(c, R.id.start_date, "2025-1-1");
        fill(c, R.id.end_date, "2026-1-1");
        tapRightLabel(c);
        waitFor(c::isFinishing);
        // Feeding the car form's result back with request 202 makes the borrower screen finish
        // too, so both screens close after one save.
        shadowOf(b).callOnActivityResult(202, shadowOf(c).getResultCode(), null);
        assertTrue(b.isFinishing());
        shadowOf(l).callOnActivityResult(201, shadowOf(b).getResultCode(), null);
        waitFor(() -> rows.getCount() == 3);
        View r = rows.getAdapter().getView(2, null, rows);
        // The end date was typed without padding but comes back zero-padded in the list row.
        assertEquals("赵敏 京C11111/ ￥50000 2026-01-01", text(r, R.id.pfname) + " " + text(r, R.id.car_sn) + " "
                + text(r, R.id.price) + " " + text(r, R.id.bing_date));
    }

    @Test
    public void editsABorrowerFilledFromTheServer() throws Exception {
        BorrowerListActivity l = start(BorrowerListActivity.class, null);
        ListView rows = l.findViewById(R.id.carlist);
        waitFor(() -> rows.getCount() == 2);
        Thread.sleep(310);
        rows.performItemClick(null, 0, 0);
        BorrowerActivity p = next(l);
        click(p, R.id.user_header);
        AddBorrowerActivity a = next(p);
        assertEquals("编辑借款人", text(a.getWindow().getDecorView(), R.id.header_title));
        waitFor(() -> "王伟".equals(text(a.getWindow().getDecorView(), R.id.borrower_fname)));
        View v = a.getWindow().getDecorView();
        assertEquals("身份证 110101198001011234 13900000001 王芳 北京市朝阳区建国路88号", text(v, R.id.idtype) + " "
                + text(v, R.id.idnumber) + " " + text(v, R.id.phone) + " " + text(v, R.id.contact) + " " + text(v, R.id.addr));
        fill(a, R.id.borrower_fname, "王伟强");
        tapRightLabel(a);
        waitFor(a::isFinishing);
        // Request 203 hands the edited record back, and the borrower screen's name label takes the
        // new value.
        shadowOf(p).callOnActivityResult(203, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("借款人：王伟强", text(p.getWindow().getDecorView(), R.id.fname));
        // A fresh form started with pid 1 loads the borrower from the server again, which proves
        // the rename was stored.
        AddBorrowerActivity again = start(AddBorrowerActivity.class, new Intent().putExtra("pid", "1"));
        waitFor(() -> "王伟强".equals(text(again.getWindow().getDecorView(), R.id.borrower_fname)));
    }

    @Test
    public void checksNameTypeIdNumberAndPhone() throws Exception {
        AddBorrowerActivity a = start(AddBorrowerActivity.class, null);
        assertEquals("姓名必须输入！", save(a, "", "身份证", "110101199001011234", "1"));
        assertEquals("证件类型必须输入！", save(a, "赵敏", "", "110101199001011234", "1"));
        // A lowercase x as the last character and a 16-digit number are both rejected; the
        // 15-digit number below passes, so the phone check is reached.
        assertEquals("必须输入有效的身份证号码！", save(a, "赵敏", "身份证", "11010119900101123x", "1"));
        assertEquals("必须输入有效的身份证号码！", save(a, "赵敏", "身份证", "1101011990010112", "1"));
        assertEquals("电话号码必须输入！", save(a, "赵敏", "身份证", "110101900101123", ""));
        // No failed check may start the car form.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
