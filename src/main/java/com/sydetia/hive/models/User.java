/*
 * Parcelable account record. It is filled from a JSON reply whose top-level keys and nested
 * "Response_Customer" object are copied into String fields when they are present and non-null,
 * while every other field keeps its default. passwd, mainAccount, token and mainUserId are never
 * read from JSON, so whoever builds the object must set them directly. The Parcel constructor and
 * writeToParcel move all fourteen strings in one fixed order, which must stay identical on both
 * sides.
 */
package com.sydetia.hive.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class User implements Parcelable {

    public String userName = "";
    //用户名
    public String passwd = "";
    //密码
    public String mainAccount = "";
    //主账户
    public String token = "";
    public String userId = "";
    //ID
    public String mainUserId = "";
    //主账户ID
    public String tempQty = "";
    public String system = "";
    public String aleaQty = "";
    public String mobile = "";
    //电话
    public String contact = "";
    //联系人
    public String address = "";
    //地址
    public String customer = "";
    //客户名
    public String customerType = "";
    //客户类型

    protected User(Parcel in) {
        // Reads must follow writeToParcel's order one for one, because Parcel strings carry no
        // keys.
        userName = in.readString();
        passwd = in.readString();
        mainAccount = in.readString();
        token = in.readString();
        userId = in.readString();
        mainUserId = in.readString();
        tempQty = in.readString();
        system = in.readString();
        aleaQty = in.readString();
        mobile = in.readString();
        contact = in.readString();
        address = in.readString();
        customer = in.readString();
        customerType = in.readString();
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

    /**
     * Each key is checked with isNull before it is read, so absent or JSON-null values keep the
     * field's default instead of throwing.
     */
    public User(JSONObject rs){
        // An exception here stops copying, so fields read before the failure keep their values and
        // the rest keep their defaults.
        try{
            if(!rs.isNull("Response_Customer")){
                // Only address, contact, customer, customerType and mobile come from this nested
                // object.
                JSONObject json = rs.getJSONObject("Response_Customer");
                if(!json.isNull("Address"))address = json.getString("Address");
                if(!json.isNull("ContactPerson"))contact = json.getString("ContactPerson");
                if(!json.isNull("CustomerName"))customer = json.getString("CustomerName");
                if(!json.isNull("CustomerType"))customerType = json.getString("CustomerType");
                if(!json.isNull("MobilePhone"))mobile = json.getString("MobilePhone");
            }
            // These keys are read from the top level of the reply. getString also accepts numeric
            // JSON values and returns them as text.
            if(!rs.isNull("AleaQty"))aleaQty = rs.getString("AleaQty");
            if(!rs.isNull("System"))system = rs.getString("System");
            if(!rs.isNull("TempQty"))tempQty = rs.getString("TempQty");
            if(!rs.isNull("UserID"))userId = rs.getString("UserID");
            if(!rs.isNull("UserName"))userName = rs.getString("UserName");
        }catch (Exception e){
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly. Adding a field means adding it
        // at the same position on both sides.
        dest.writeString(userName);
        dest.writeString(passwd);
        dest.writeString(mainAccount);
        dest.writeString(token);
        dest.writeString(userId);
        dest.writeString(mainUserId);
        dest.writeString(tempQty);
        dest.writeString(system);
        dest.writeString(aleaQty);
        dest.writeString(mobile);
        dest.writeString(contact);
        dest.writeString(address);
        dest.writeString(customer);
        dest.writeString(customerType);
    }
}
