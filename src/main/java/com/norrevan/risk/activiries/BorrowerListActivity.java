/*
 * Shows a searchable list of borrowers fetched by a loan query, and lets the user open, add or
 * swipe-delete them. Each reply rebuilds two parallel lists: Borrower objects in listObj and
 * display maps in list, which back the SimpleAdapter. Loads happen on first window focus, on every
 * return from a child screen, on each search edit and after a delete. queryCount tags each request
 * so that only the reply to the newest one is applied.
 */
package com.norrevan.risk.activiries;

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
import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Borrower;
import com.norrevan.risk.models.Loan;
import com.norrevan.risk.models.Model;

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
public class BorrowerListActivity extends BaseActivity implements TextWatcher,
        SwipeMenuListView.OnMenuItemClickListener {
    @ViewInject(R.id.carlist)
    private SwipeMenuListView carlist;
    @ViewInject(R.id.search_input)
    private EditText searchInput;

    /**
     * list and listObj are kept index-aligned, so row i of the adapter shows list[i] and stands
     * for listObj[i]. listItemClick and onMenuItemClick depend on this to turn a row position into
     * a Borrower.
     */
    private SimpleAdapter adapter;
    private List<Map<String, Object>> list = new ArrayList<>();
    private List<Borrower> listObj = new ArrayList<>();
    /**
     * Cleared on the first focus gain, so the initial load runs once, not on every later focus
     * change.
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

        // Each key is read from a row map and shown in the view at the same index in the id array;
        // for example, "snInner" goes to R.id.car_sn.
        adapter = new SimpleAdapter(this, list, R.layout.item_search_borrower, new String[]{
                "PledgerName", "snInner", "ContractName",
                "formatPrice", "RepayTime"
        }, new int[]{R.id.pfname, R.id.car_sn, R.id.company, R.id.price, R.id.bing_date});
        carlist.setAdapter(adapter);
        // Every edit of the search box sends a new query through afterTextChanged.
        searchInput.addTextChangedListener(this);
        //滑动删除相关事件
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Each row gets a single red delete item, 80dp wide; its index 0 is the only one
            // onMenuItemClick can receive.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        x.app());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(80));
                // set item title
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(16);
                deleteItem.setTitle("删除");
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        searchInput.clearFocus();
        carlist.setMenuCreator(creator);
        carlist.setOnMenuItemClickListener(this);
    }

    /**
     * Uses request code 201, but onActivityResult reloads whatever code comes back.
     */
    @Event(value = R.id.add_borrower_btn)
    private void addBorrowerClick(View view) {
        gotoActivity(AddBorrowerActivity.class, 201);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first load waits for focus rather than running in onCreate; it uses an empty filter
        // and passes true for isbar.
        if (hasFocus && isStart) {
            isStart = false;
            getData("", true);
        }
    }

    @Event(value = R.id.carlist, type = AdapterView.OnItemClickListener.class)
    private void listItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes straight from the adapter and indexes listObj, which holds the same order
        // as list.
        Borrower borrower = listObj.get(position);
        if (borrower != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", borrower);
            gotoActivity(BorrowerActivity.class, 201, bundle);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Ignores the request and result codes, so any return from AddBorrowerActivity or
        // BorrowerActivity reloads the unfiltered list; the search box text is left as it was.
        getData("", true);
    }

    /**
     * data is the filter text handed to QueryLoanInfo, and isbar goes to the Loan constructor: the
     * initial and post-return loads pass true, while typing and post-delete reloads pass false.
     */
    private void getData(String data, boolean isbar) {
        // Incremented before sending: typing "a" then "ab" sends queries 1 and 2, and if reply 1
        // arrives after query 2 went out, 1 != 2 and it is dropped.
        final int query = ++queryCount;
        new Loan(isbar).QueryLoanInfo(data, new Model.Result() {
            @Override
            public void result(JSONObject obj) {
                if (query != queryCount) {
                    return;
                }
                JSONArray arr;
                try {
                    // If DataList is missing, the exception is thrown before the clears, so the
                    // previous rows stay on screen.
                    arr = obj.getJSONArray("DataList");
                    int len = arr.length();
                    listObj.clear();
                    list.clear();
                    for (int i = 0; i < len; ++i) {
                        Borrower m = new Borrower(arr.getJSONObject(i));
                        listObj.add(m);
                        list.add(m.getMap());
                    }
                    // Called once, after both lists are rebuilt, so the adapter never sees them
                    // out of step.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An emptied search box sends "", the same filter as the initial load.
        getData(editable.toString(), false);
    }

    @Override
    public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // Guards against a position past the end of listObj.
        if (listObj.size() > position) {
            final Borrower borrower = listObj.get(position);
            // Only the button labelled 确定, set as the negative button, deletes; the neutral 取消
            // button just closes the dialog.
            new AlertDialog.Builder(BorrowerListActivity.this)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The Borrower is captured when the menu is tapped, so the later
                            // reload cannot change which record is deleted.
                            new Loan().DelPledger(borrower.PledgementID, new Model.Result() {
                                @Override
                                public void result(JSONObject obj) {
                                    // The reply object is not inspected; the toast and the reload
                                    // follow any result callback.
                                    Toast.makeText(x.app(), "删除成功！", Toast.LENGTH_LONG).show();
                                    getData("", false);
                                }
                            });
                        }
                    })
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                        }
                    }).setMessage("你确定要删除该借款人吗？")
                    .setTitle("提示").create()
                    .show();
        }
    }
}
