/*
 * Exercises the car search screen: a keyword sent by the keyboard's search action or by Enter, the
 * empty-result message, the rules for picking a result, and cancel. search types the keyword,
 * submits it and waits until the list has exactly the expected rows and is shown. pick clicks a
 * row by position, and the result code and toasts tell which case was taken.
 */
package com.sydetia.hive.activiries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sydetia.hive.HiveTest;
import com.sydetia.hive.R;
import com.sydetia.hive.models.Car;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends HiveTest {

    private SearchActivity search(String keyword, int rows) throws Exception {
        SearchActivity a = start(SearchActivity.class, null);
        EditText edit = a.findViewById(R.id.editText);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits on both the row count and the list being shown before the caller reads rows.
        waitFor(() -> list(a).getCount() == rows && a.findViewById(R.id.listView).isShown());
        return a;
    }

    private static ListView list(SearchActivity a) {
        return a.findViewById(R.id.listView);
    }

    private static void pick(SearchActivity a, int i) throws InterruptedException {
        // Sleeps 310 ms before each click, so picks in a row are spaced out in real time.
        Thread.sleep(310);
        // A null view and id 0 are passed; only the position i selects the car.
        list(a).performItemClick(null, i, 0);
    }

    @Test
    public void imeSearchListsMatchingCars() throws Exception {
        SearchActivity a = search("李娜", 1);
        assertEquals("京B67890", text(list(a).getAdapter().getView(0, null, list(a)), R.id.car_sn));
        assertEquals(View.GONE, a.findViewById(R.id.alert_msg).getVisibility());
    }

    @Test
    public void enterKeySearchesAndNothingFoundSaysSo() throws Exception {
        SearchActivity a = start(SearchActivity.class, null);
        EditText edit = a.findViewById(R.id.editText);
        edit.setText("京Z");
        // Only an ACTION_DOWN of Enter is sent, and that is enough to start the search.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> a.findViewById(R.id.alert_msg).isShown());
        assertEquals("没有搜索结果！", text(a.getWindow().getDecorView(), R.id.alert_msg));
        assertEquals(0, list(a).getCount());
    }

    @Test
    public void pickedCarGoesBackWith303UnlessExpiredOrUnlocated() throws Exception {
        // An empty keyword lists five cars, which the picks below index into.
        SearchActivity a = search("", 5);
        // Rows 2 and 3 are refused with a toast and leave the screen open; only row 4 ends it with
        // result 303 and the car whose DeviceID is 1005.
        pick(a, 2);
        assertEquals("此设备已过期！", ShadowToast.getTextOfLatestToast());
        pick(a, 3);
        assertEquals("此设备暂无定位！", ShadowToast.getTextOfLatestToast());
        pick(a, 4);
        assertEquals(303, shadowOf(a).getResultCode());
        assertEquals("1005", ((Car) shadowOf(a).getResultIntent().getParcelableExtra("data")).DeviceID);
    }

    @Test
    public void cancelCloses() throws Exception {
        SearchActivity a = start(SearchActivity.class, null);
        click(a, R.id.cancel);
        assertTrue(a.isFinishing());
    }
}
