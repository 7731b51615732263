/*
 * Tests the car form in its add and edit modes. Brand, series and model are spinners whose items
 * are maps, and each is filled in turn as the choice before it loads the next list; the model
 * choice sets the version text. Dates come from a date picker dialog. Saved cars are then checked
 * on the borrower screens reached from the borrower list, with results 202 and 204 fed back by
 * hand. One test loads the brand catalogue again after the car's data has arrived, to check that
 * the chosen brand survives.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AddCarActivityTest extends HiveTest {

    private static Spinner spin(Activity a, int id) {
        return a.findViewById(id);
    }

    private static Object chosen(Activity a, int id, String key) {
        // Spinner items are maps, so a choice is read by a key such as brand_name or series_name.
        return ((Map<?, ?>) spin(a, id).getSelectedItem()).get(key);
    }

    private static String text(Activity a, int id) {
        // An Activity form of the inherited text helper that reads from the window's decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    private static void fill(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Opens the date picker of the field, checks the date it starts on, and picks y-m-d (m from 0). */
    private static void pick(Activity a, int id, Calendar starts, int y, int m, int d) throws Exception {
        click(a, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker p = dialog.getDatePicker();
        // Both sides use zero-based months, the picker's getMonth and Calendar.MONTH alike, so no
        // conversion is needed.
        assertEquals(starts.get(Calendar.YEAR) + "-" + starts.get(Calendar.MONTH) + "-" + starts.get(Calendar.DAY_OF_MONTH),
                p.getYear() + "-" + p.getMonth() + "-" + p.getDayOfMonth());
        dialog.updateDate(y, m, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks posted by the click, so the field holds the
        // picked date by the time the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addsACarFromTheCatalogueWithPickedDates() throws Exception {
        AddCarActivity a = start(AddCarActivity.class, new Intent().putExtra("id", "1"));
        assertEquals("绑定车辆", text(a, R.id.header_title));
        waitFor(() -> spin(a, R.id.car_model).getCount() == 3);
        // Choosing brand index 2 reloads the series, which in turn reloads the models, here down
        // to two entries.
        spin(a, R.id.car_brand).setSelection(2);
        waitFor(() -> "卡罗拉".equals(chosen(a, R.id.series_list, "series_name")) && spin(a, R.id.car_model).getCount() == 2);
        spin(a, R.id.car_model).setSelection(1);
        waitFor(() -> "2017款 1.2T 自动GL 13.58万".equals(text(a, R.id.carVersion)));
        pick(a, R.id.start_date, Calendar.getInstance(), 2025, 1, 5);
        // Month index 1 is shown as month 2, with no zero padding in the form field.
        assertEquals("2025-2-5", text(a, R.id.start_date));
        Calendar picked = Calendar.getInstance();
        picked.set(2025, 1, 5);
        // Reopening the start field must put the picker on the date just chosen rather than today,
        // while the end field below still opens on today.
        pick(a, R.id.start_date, picked, 2025, 1, 5);
        pick(a, R.id.end_date, Calendar.getInstance(), 2027, 1, 5);
        fill(a, R.id.car_sn, "京C00001");
        fill(a, R.id.car_value, "88000");
        fill(a, R.id.car_run_length, "1200");
        assertEquals("保存", tapRightLabel(a));
        waitFor(a::isFinishing);
        assertEquals("绑定车辆成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(202, shadowOf(a).getResultCode());
        BorrowerListActivity l = start(BorrowerListActivity.class, null);
        ListView rows = l.findViewById(R.id.carlist);
        // The borrower list now has a third row; row 1 leads to the borrower that received the new
        // car, and its dates show zero-padded.
        waitFor(() -> rows.getCount() == 3);
        Thread.sleep(310);
        rows.performItemClick(null, 1, 1);
        View b = next(l).getWindow().getDecorView();
        assertEquals("京C00001 丰田 ￥88000 2025-02-05 2027-02-05", text(b, R.id.carsn) + " " + text(b, R.id.brand) + " "
                + text(b, R.id.value) + " " + text(b, R.id.stime) + " " + text(b, R.id.etime));
    }

    @Test
    public void editsACarFilledFromTheServerAndTheBorrowerShowsTheChanges() throws Exception {
        BorrowerListActivity l = start(BorrowerListActivity.class, null);
        ListView rows = l.findViewById(R.id.carlist);
        waitFor(() -> rows.getCount() == 2);
        Thread.sleep(310);
        rows.performItemClick(null, 0, 0);
        BorrowerActivity b = next(l);
        click(b, R.id.edit_car);
        AddCarActivity a = next(b);
        assertEquals("编辑车辆", text(a, R.id.header_title));
        // The end date, the brand and the model are filled by separate replies, so all three are
        // awaited before the version text is checked.
        waitFor(() -> "2026-03-01".equals(text(a, R.id.end_date)) && "大众".equals(chosen(a, R.id.car_brand, "brand_name"))
                && spin(a, R.id.car_model).getSelectedItem() != null);
        ShadowLooper.idleMainLooper();
        assertEquals("2015款 1.6L 自动舒适版 12.99万", text(a, R.id.carVersion));
        assertEquals("京A12345 LSVAA4182E2123456 轿车 白色 3 35000 100000 2024-03-01", text(a, R.id.car_sn) + " " + text(a, R.id.car_vin)
                + " " + spin(a, R.id.car_type).getSelectedItem() + " " + text(a, R.id.car_color) + " " + text(a, R.id.car_usetime)
                + " " + text(a, R.id.car_run_length) + " " + text(a, R.id.car_value) + " " + text(a, R.id.start_date));
        fill(a, R.id.car_sn, "京A54321");
        fill(a, R.id.car_value, "120000");
        tapRightLabel(a);
        waitFor(a::isFinishing);
        assertEquals("修改车辆成功！", ShadowToast.getTextOfLatestToast());
        shadowOf(b).callOnActivityResult(204, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        View v = b.getWindow().getDecorView();
        // The value typed as 120000 comes back on the borrower screen as 120000.0.
        assertEquals("京A54321 大众 ￥120000.0 2024-03-01", text(v, R.id.carsn) + " " + text(v, R.id.brand) + " "
                + text(v, R.id.value) + " " + text(v, R.id.stime));
    }

    @Test
    public void editKeepsTheCarsBrandWhenTheCatalogueAnswersLast() throws Exception {
        AddCarActivity a = start(AddCarActivity.class, new Intent().putExtra("id", "2").putExtra("cid", "2"));
        waitFor(() -> "丰田".equals(chosen(a, R.id.car_brand, "brand_name")));
        // Setting the placeholder brand first makes it visible whether the late catalogue reply
        // restores the car's brand.
        spin(a, R.id.car_brand).setSelection(0);
        // getDeclaredMethod finds the non-public getBrand, and setAccessible lets the test call it
        // to load the catalogue again after the car's data.
        Method getBrand = AddCarActivity.class.getDeclaredMethod("getBrand");
        getBrand.setAccessible(true);
        getBrand.invoke(a);
        waitFor(() -> spin(a, R.id.car_brand).getSelectedItem() != null
                && !"未选择品牌".equals(chosen(a, R.id.car_brand, "brand_name")));
        assertEquals("丰田", chosen(a, R.id.car_brand, "brand_name"));
    }

    @Test
    public void checksPlateValueMileageAndBothDates() throws Exception {
        AddCarActivity a = start(AddCarActivity.class, new Intent().putExtra("id", "1"));
        int[] ids = {R.id.car_sn, R.id.car_value, R.id.car_run_length, R.id.start_date, R.id.end_date};
        String[] says = {"车牌号", "借款金额", "里程数", "借款开始日期", "借款结束日期"};
        // Each tap fails on the first empty field in order, and filling that field with 1 lets the
        // next tap reach the next check.
        for (int i = 0; i < ids.length; i++) {
            tapRightLabel(a);
            assertEquals(says[i] + "不能为空", ShadowToast.getTextOfLatestToast());
            fill(a, ids[i], "1");
        }
        // The loop never taps after its last fill, so the screen must still be open.
        assertFalse(a.isFinishing());
    }
}
