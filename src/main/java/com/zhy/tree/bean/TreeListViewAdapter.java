package com.zhy.tree.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the nodes of a flat list as a tree. A node whose pId matches no id in the list is a root.
 * Nodes above defaultExpandLevel start expanded, so level 1 shows the roots and their children.
 * Only the rows of expanded branches are shown; a click on a row with children toggles it.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    private List<? extends Node> mDatas;
    private int defaultExpandLevel;
    private List<Node> roots = new ArrayList<Node>();
    private List<Node> visible = new ArrayList<Node>();

    public TreeListViewAdapter(ListView mTree, Context context, List<? extends Node> datas,
                               int defaultExpandLevel) {
        mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
        this.defaultExpandLevel = defaultExpandLevel;
        refresh();
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = visible.get(position);
                if (!node.children.isEmpty()) {
                    node.expanded = !node.expanded;
                    show();
                }
            }
        });
    }

    /**
     * Rebuilds the tree from the list given to the constructor, which the caller may have changed.
     */
    public void refresh() {
        build();
        show();
    }

    private void build() {
        Map<Integer, Node> byId = new HashMap<Integer, Node>();
        for (Node n : mDatas) {
            n.parent = null;
            n.children.clear();
            byId.put(n.id, n);
        }
        roots.clear();
        for (Node n : mDatas) {
            Node p = byId.get(n.pId);
            if (p == null || p == n) {
                roots.add(n);
            } else {
                n.parent = p;
                p.children.add(n);
            }
        }
        for (Node n : mDatas)
            n.expanded = n.getLevel() < defaultExpandLevel;
    }

    private void addVisible(Node n) {
        visible.add(n);
        if (n.expanded)
            for (Node c : n.children)
                addVisible(c);
    }

    private void show() {
        visible.clear();
        for (Node n : roots)
            addVisible(n);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = visible.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // Indents each level by 20dp.
        int indent = (int) (20 * convertView.getResources().getDisplayMetrics().density);
        convertView.setPadding(node.getLevel() * indent, convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
