/*
 * Renders rows of an account tree whose nodes and mInflater come from the TreeListViewAdapter base
 * class. Rows are recycled through a ViewHolder kept in the view tag. Each bind sets the expand
 * icon, the node name, and a click handler on the switch button that reports the node to the
 * optional SwitchListener.
 */
package com.norrevan.risk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.models.Account;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TreeAdapter<T> extends TreeListViewAdapter<T> {
    private SwitchListener switchListener;

    /**
     * Use this constructor to receive switch button clicks; the other one leaves the listener
     * null, so those clicks do nothing.
     */
    public TreeAdapter(ListView mTree, Context context, List<Account> datas, int defaultExpandLevel, SwitchListener sc){
        super(mTree, context, datas, defaultExpandLevel);
        switchListener = sc;
    }

    public TreeAdapter(ListView mTree, Context context, List<Account> datas, int defaultExpandLevel) {
        super(mTree, context, datas, defaultExpandLevel);
    }

    /**
     * Called with the tree node whose switch button was tapped.
     */
    public interface SwitchListener{
        void switchClick(Node node);
    }

    /**
     * 可以在这里监听按钮点击等状况
     */
    @Override
    public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_account, parent, false);
            viewHolder = new ViewHolder();
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An icon value of -1 means the node has no expand icon, so the whole click area is
        // hidden; otherwise it is made visible again, which matters for recycled rows.
        if (node.getIcon() == -1) {
            viewHolder.downClick.setVisibility(View.GONE);
        } else {
            viewHolder.downClick.setVisibility(View.VISIBLE);
            viewHolder.downIcon.setImageResource(node.getIcon());
        }

        // The listener is replaced on every bind because a recycled row may now show a different
        // node; the anonymous class captures the final node for this position.
        viewHolder.switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switchListener != null){
                    switchListener.switchClick(node);
                }
            }
        });
        // The button is relabelled only when the parent is the account list view; elsewhere it
        // keeps the layout's text.
        if(parent.getId() == R.id.account_listview){
            viewHolder.switchBtn.setText("查看");
        }
        viewHolder.pfname.setText(node.getName());
        return convertView;
    }

    private final class ViewHolder {
        @ViewInject(R.id.down_click)
        public RelativeLayout downClick;
        @ViewInject(R.id.down_icon)
        public ImageView downIcon;
        @ViewInject(R.id.pfname)
        public TextView pfname;
        @ViewInject(R.id.switch_btn)
        private TextView switchBtn;
    }
}
