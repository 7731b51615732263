/*
 * Holds one account's display strings, filled from a JSON reply whose customer details sit in a
 * nested "Response_Customer" object, and carries them between screens as a Parcelable. Every field
 * starts as an empty string, so a key that is missing, null or never reached stays "" rather than
 * null.
 */
package com.norrevan.risk.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One account of the account tree, passed between screens as a Parcelable under "data".
 */
public class User implements Parcelable {
    public String userName = "", userId = "", tempQty = "", aleaQty = "", mobile = "", contact = "", address = "", customer = "";

    /**
     * Fills only keys that are present and non-null, from the reply and its nested
     * "Response_Customer"; the first failing read ends the filling.
     */
    public User(JSONObject rs){
        try {
            // The nested block is read first, so if it is not an object the exception also skips
            // every top-level key and the record stays all empty.
            if (!rs.isNull("Response_Customer")) {
                JSONObject c = rs.getJSONObject("Response_Customer");
                if (!c.isNull("Address")) address = c.getString("Address");
                if (!c.isNull("ContactPerson")) contact = c.getString("ContactPerson");
                if (!c.isNull("CustomerName")) customer = c.getString("CustomerName");
                if (!c.isNull("MobilePhone")) mobile = c.getString("MobilePhone");
            }
            // getString coerces non-string values, so a numeric UserID such as 12 is stored as
            // "12".
            if (!rs.isNull("AleaQty")) aleaQty = rs.getString("AleaQty");
            if (!rs.isNull("TempQty")) tempQty = rs.getString("TempQty");
            if (!rs.isNull("UserID")) userId = rs.getString("UserID");
            if (!rs.isNull("UserName")) userName = rs.getString("UserName");
        } catch (Exception ex) {
        }
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected User(Parcel in) {
        // The same eight strings in the same order as writeToParcel; reordering either side would
        // put values into the wrong fields.
        userName = in.readString();
        userId = in.readString();
        tempQty = in.readString();
        aleaQty = in.readString();
        mobile = in.readString();
        contact = in.readString();
        address = in.readString();
        customer = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(userId);
        dest.writeString(tempQty);
        dest.writeString(aleaQty);
        dest.writeString(mobile);
        dest.writeString(contact);
        dest.writeString(address);
        dest.writeString(customer);
    }
}
