/*
 * Extends the tree library's list adapter to show Account nodes as item_account rows, reusing rows
 * through a tagged ViewHolder. Only nodes whose icon is not -1 get an expand icon. Taps on each
 * row's switch button go to an optional SwitchListener along with that row's Node. Rows shown
 * inside account_listview get a different button label.
 */
package com.sydetia.hive.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetia.hive.R;
import com.sydetia.hive.models.Account;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TreeAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * Left null by the four-argument constructor; the click handler checks for null before
     * calling.
     */
    private SwitchListener switchListener;

    public TreeAdapter(ListView mTree, Context context, List<Account> datas,
                       int defaultExpandLevel, SwitchListener sc) {
        super(mTree, context, datas, defaultExpandLevel);
        this.switchListener = sc;
    }
    public TreeAdapter(ListView mTree, Context context, List<Account> datas,
                       int defaultExpandLevel) {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(final Node node, final int position,
                               View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // Recycled rows skip inflation and injection and reuse the holder stored in their tag on
        // first use.
        if (convertView == null) {
            // Passing parent with false applies the parent's layout params without attaching the
            // row to it.
            convertView = mInflater.inflate(
                    R.layout.item_account, parent, false);
            viewHolder = new ViewHolder();
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An icon of -1 means no expand icon; both branches set visibility because a recycled row
        // may carry the other state.
        if (node.getIcon() == -1) {
            viewHolder.downClick.setVisibility(View.GONE);
        } else {
            viewHolder.downClick.setVisibility(View.VISIBLE);
            viewHolder.downIcon.setImageResource(node.getIcon());
        }
        // The listener is replaced on every bind so a recycled row reports its current node, not
        // the one it was first created for.
        viewHolder.switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TreeAdapter.this.switchListener != null) {
                    TreeAdapter.this.switchListener.switchClick(node);
                }
            }
        });
        // Only rows in account_listview get this label; rows in other lists keep the layout's
        // text.
        if(parent.getId()==R.id.account_listview){
            viewHolder.switchBtn.setText("查看");
        }
        viewHolder.pfname.setText(node.getName());


        return convertView;
    }

    private final class ViewHolder {
        @ViewInject(R.id.pfname)
        public TextView pfname;
        /**
         * The outer adapter can still reach this private field, because ViewHolder is nested
         * inside it.
         */
        @ViewInject(R.id.switch_btn)
        private TextView switchBtn;
        @ViewInject(R.id.down_click)
        public RelativeLayout downClick;
        @ViewInject(R.id.down_icon)
        public ImageView downIcon;
    }

    /**
     * Receives the Node whose switch button was tapped.
     */
    public interface SwitchListener {
        public void switchClick(Node node);
    }
}
