/*
 * Shows a searchable list of loan records fetched through Loan.QueryLoanInfo, where each row can
 * be swiped to delete it or tapped to open its detail screen. The list loads when the window first
 * gains focus, after any child screen returns, on each edit of the search box, and after a
 * deletion. Each load rebuilds two parallel lists: Borrower objects used for clicks and deletes,
 * and field maps that the SimpleAdapter binds to the row views. A query counter lets only the
 * reply to the latest request repaint the list.
 */
package com.sydetia.hive.activiries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Borrower;
import com.sydetia.hive.models.Loan;
import com.sydetia.hive.models.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_borrower_list)
public class BorrowerListActivity extends BaseActivity
        implements TextWatcher, SwipeMenuListView.OnMenuItemClickListener {

    @ViewInject(R.id.carlist)
    private SwipeMenuListView carlist;
    @ViewInject(R.id.search_input)
    private EditText searchInput;
    /**
     * Row maps bound by the adapter; kept index-aligned with listObj so that a list position picks
     * the matching Borrower.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Borrower> listObj = new ArrayList<>();
    private SimpleAdapter adapter;
    /**
     * Guards the first load, so later focus changes, such as after a dialog closes, don't fetch
     * again.
     */
    private boolean isStart = true;
    /**
     * Numbers the queries sent, so that a reply overtaken by a later query is dropped.
     */
    private int queryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("借款人管理");
        setRightBtnLabel("新增借款");
        // The adapter holds this same list object, so getData refills it in place rather than
        // assigning a new list. Each key must match a key in the map that Borrower.getMap
        // produces.
        adapter = new SimpleAdapter(this, list,
                R.layout.item_search_borrower, new String[]{"PledgerName", "snInner", "ContractName", "formatPrice",
                "RepayTime"}, new int[]{R.id.pfname, R.id.car_sn, R.id.company,
                R.id.price, R.id.bing_date});
        carlist.setAdapter(adapter);
        searchInput.addTextChangedListener(this);
        // Every row gets a single delete item, so onMenuItemClick ignores the item index.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(x.app());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(DensityUtil.dip2px(80));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(16);
                deleteItem.setTitle("删除");
                menu.addMenuItem(deleteItem);
            }
        };
        searchInput.clearFocus();
        carlist.setMenuCreator(creator);
        carlist.setOnMenuItemClickListener(this);
    }

    @Event(R.id.headright)
    private void addBorrowerClick(View view) {
        // Started for a result so that onActivityResult reloads the list when the add screen
        // closes.
        gotoActivity(AddBorrowerActivity.class, 201);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isStart) {
            isStart = false;
            getData("", true);
        }
    }

    @Event(value = R.id.carlist, type = AdapterView.OnItemClickListener.class)
    private void listItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes listObj directly because listObj mirrors the adapter's list.
        Borrower borrower = listObj.get(position);
        if (borrower != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", borrower);
            gotoActivity(BorrowerActivity.class, 201, bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are not checked, so any return, including a cancelled one,
        // reloads the unfiltered list with the flag true, even if search text remains.
        getData("", true);
    }

    private void getData(String keyword, boolean isbar) {
        Loan loanModel = new Loan(isbar);
        // Each call takes a new number. For example, typing "a" then "ab" sends queries 1 and 2;
        // if reply 1 arrives after query 2 was sent, 1 != 2 and that reply is dropped.
        final int query = ++queryCount;
        loanModel.QueryLoanInfo(keyword, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                if (query != queryCount) return;
                try {
                    // If DataList is missing, the exception is thrown before the lists are
                    // cleared, so the previous rows stay on screen.
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    listObj.clear();
                    list.clear();
                    for (int i = 0; i < len; i++) {
                        Borrower borrower = new Borrower(arr.getJSONObject(i));
                        listObj.add(borrower);
                        list.add(borrower.getMap());
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit sends a query with the flag false. Replies that arrive out of order are
        // filtered by queryCount.
        getData(s.toString(), false);
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Checks the position against the current list, which a reply may have replaced since the
        // swipe began.
        if (listObj.size() > position) {
            final Borrower borrower = listObj.get(position);
            new AlertDialog.Builder(this).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes by the PledgementID captured when the menu opened. On reply it shows
                    // a toast and reloads with an empty keyword, whatever is typed in the search
                    // box.
                    new Loan().DelPledger(borrower.PledgementID, new Model.Result() {
                        @Override
                        public void result(JSONObject rs) {
                            Toast.makeText(x.app(), "删除成功！", Toast.LENGTH_LONG).show();
                            getData("", false);
                        }
                    });
                }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setMessage("你确定要删除该借款人吗？").setTitle("提示").create().show();

        }
    }
}
