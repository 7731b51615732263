package com.zhy.tree.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the tree. id and pId link it to its parent; TreeListViewAdapter fills parent and
 * children from them.
 */
public class Node {
    int id;
    int pId;
    private String name;
    public String userId;
    public String titleStr;
    Node parent;
    List<Node> children = new ArrayList<Node>();
    boolean expanded;

    public void setId(int id) {
        this.id = id;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 0 for a root, one more than the parent otherwise.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * -1 for a leaf; otherwise an arrow showing whether a click expands or collapses the node.
     */
    public int getIcon() {
        if (children.isEmpty())
            return -1;
        return expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float;
    }
}
