/*
 * Flattens a nested JSON tree of customer records into a flat list of tree nodes, each Account
 * holding its own id and its parent's id so the tree can be rebuilt, with the shared static
 * counter handing out ids.
 */
package com.sydetia.hive.models;

import com.zhy.tree.bean.Node;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//车队数据模型
public class Account extends Node {
    public static int currentId = 1;//递归用的，记录当前ID 的最大值
    private String desc;
    private long length;

    public Account(int _id, int _pid, String _name)
    {
        super();
        this.setId(_id);
        this.setpId(_pid);
        this.setName(_name);
    }

    /**
     * Adds startTree before its children, and each child first bumps currentId and takes it as its
     * id; called with cid 1 and currentId 1, a root with two leaf children gets ids 1, 2, 3 with
     * parent ids pid, 1, 1.
     */
    public static void add(List<Account> list, JSONObject startTree, int cid, int pid) {

        try {
            String name = "";
            // The name stays empty unless all three keys are present and non-null.
            if (!startTree.isNull("CustomerName") && !startTree.isNull("TempQty") && !startTree.isNull("AleaQty"))
                name = startTree.getString("CustomerName") +" "+ startTree.getString("AleaQty")+"/" +startTree.getString("TempQty");
            Account ac = new Account(cid, pid, name);
            if (!startTree.isNull("UserID"))
                ac.userId = startTree.getString("UserID");
            if (!startTree.isNull("CustomerName"))
                ac.titleStr = startTree.getString("CustomerName");
            list.add(ac);

            if (!startTree.isNull("children")) {
                int n = startTree.getJSONArray("children").length();
                for (int i = 0; i < n; i++) {
                    currentId++;
                    Account.add(list, startTree.getJSONArray("children").getJSONObject(i), currentId, cid);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
