/*
 * Flattens a JSON tree of customers into a flat list of tree nodes, each linked to its parent by
 * id. add() appends a node for the given object, then recurses into its children array. Each
 * child's id comes from the shared static counter currentId, so ids stay distinct across one whole
 * pass.
 */
package com.norrevan.risk.models;

import com.zhy.tree.bean.Node;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Account extends Node {
	/**
	 * Shared id counter; nothing here resets it, so ids keep growing across calls unless the
	 * caller resets it before building a new tree.
	 */
	public static int currentId = 1;
	private String desc;
	private long length;

	public Account(int _id, int _pId, String _name) {
		this.setId(_id);
		this.setpId(_pId);
		this.setName(_name);
	}

	public static void add(List<Account> accounts, JSONObject obj, int cid,
			int pid) {
		try {

			String str = "";
			// The label is built only when all three keys are present, e.g. name X, AleaQty 3,
			// TempQty 5 gives "X 3/5"; otherwise it stays empty.
			if (!obj.isNull("CustomerName") && !obj.isNull("TempQty")&& !obj.isNull("AleaQty")) {
				str = obj.getString("CustomerName") + " "
						+ obj.getString("AleaQty") +  "/"
				+ obj.getString("TempQty");

			}
			Account account = new Account(cid, pid, str);
			if (!obj.isNull("UserID")) {
				account.userId = obj.getString("UserID");
			}
			if (!obj.isNull("CustomerName")) {
				account.titleStr = obj.getString("CustomerName");
			}
			accounts.add(account);

			if (!obj.isNull("children")) {
				int len = obj.getJSONArray("children").length();
				for (int i = 0; i < len; i++) {
					// Incremented before each recursion so every child and its descendants take
					// fresh ids, while this node's cid becomes the child's parent id.
					Account.currentId = Account.currentId + 1;
					Account.add(accounts, obj.getJSONArray("children")
							.getJSONObject(i), Account.currentId, cid);
				}
			}
		} catch (JSONException e) {
			// A JSON error stops the remaining children of this object, but nodes already added
			// stay in the list.
			e.printStackTrace();
		}
	}

}
