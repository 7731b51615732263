// Stand-in for SwipeMenuListView: a ListView whose rows each carry the menu its creator builds, hidden
// until a left swipe on the row shows it; a right swipe or a tap elsewhere hides it again.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Menu buttons are plain TextViews placed after the row's content and shown or hidden by
 * visibility, with no sliding animation like the library's, and a swipe counts only after a fixed
 * 60-pixel horizontal move.
 */
public class SwipeMenuListView extends ListView {
    private static final int SWIPE = 60;

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private int opened = INVALID_POSITION;
    private float downX, downY;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(new BaseAdapter() {
            public int getCount() {
                return adapter.getCount();
            }

            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            public View getView(final int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
                if (row == null)
                    row = new LinearLayout(getContext());
                row.removeAllViews();
                row.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                // A fresh menu is built and handed to the creator on every getView call, including
                // recycled rows, whereas the library builds a row's menu once, when the row view
                // is first created.
                final SwipeMenu menu = new SwipeMenu();
                if (creator != null)
                    creator.create(menu);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    SwipeMenuItem item = menu.getMenuItems().get(i);
                    TextView view = new TextView(getContext());
                    view.setText(item.title);
                    view.setTextColor(item.titleColor);
                    view.setTextSize(item.titleSize);
                    view.setBackground(item.background);
                    view.setGravity(Gravity.CENTER);
                    final int index = i;
                    view.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            open(INVALID_POSITION);
                            if (listener != null)
                                listener.onMenuItemClick(position, menu, index);
                        }
                    });
                    row.addView(view, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                }
                show(row, position == opened);
                return row;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        return swiped(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && (swiped(ev) || opened != INVALID_POSITION)) {
            open(swiped(ev) && ev.getX() < downX ? pointToPosition((int) downX, (int) downY) : INVALID_POSITION);
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(ev);
    }

    private boolean swiped(MotionEvent ev) {
        float dx = ev.getX() - downX;
        return Math.abs(dx) > SWIPE && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    private void open(int position) {
        opened = position;
        for (int i = 0; i < getChildCount(); i++)
            show((ViewGroup) getChildAt(i), getFirstVisiblePosition() + i == position);
    }

    private static void show(ViewGroup row, boolean visible) {
        for (int i = 1; i < row.getChildCount(); i++)
            row.getChildAt(i).setVisibility(visible ? VISIBLE : GONE);
    }
}
