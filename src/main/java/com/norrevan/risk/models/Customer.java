/*
 * Keeps the logged-in session in static fields and builds argument maps for account and device
 * requests. loadData fills the session from a login response and reLoadData updates parts of it.
 * Each request method reads the static token, and for some userId, at call time, then passes a
 * method name, its arguments and the caller's Result to post from Model. Because the fields are
 * static, all Customer instances share one session, as do GPS and Goods through Customer.token, so
 * the token sent is whatever loadData last stored.
 */
package com.norrevan.risk.models;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer extends Model {
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static boolean isForeground = false;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    public static boolean isLogin = false;
    /**
     * mainAccount, mainUserId and token are set only by loadData, while userId and userName can
     * later change through reLoadData, so the two id pairs may differ.
     */
    public static String userName = "", passwd= "", mainAccount = "", token = "", userId = "", mainUserId = "", tempQty = "", system = "", aleaQty = "",
            mobile = "", contact = "", address = "", customer = "", customerType = "";

    /**
     * Passes true to Model, the same as Customer(true).
     */
    public Customer(){
        super(true);
    }

    public Customer(boolean isShowProgress){
        super(isShowProgress);
    }

    /**
     * The session fields are left alone here; they change only when a response is handed to
     * loadData.
     */
    public void login(String userName, String passwd, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("userName", userName);
        args.put("password", passwd);
        post("Jsonp_Login", args, res);
    }

    /**
     * Asks for page 1 with a page size of 100000 and an empty query, so one call covers up to
     * 100000 devices; the overload below differs only in passing queryString.
     */
    public void getDevicePositionByUserID(String userId, Result res) {
        Map<Object, Object> args = new HashMap<>();
        args.put("userID", userId);
        args.put("onLineType", 0);
        args.put("isbindCar", 0);
        args.put("page", 1);
        args.put("queryString", "");
        args.put("pageSize", 100000);
        args.put("tokenString", token);
        args.put("sortName", "");
        args.put("asc", "");
        post("Jsonp_GetDevicePositionByUserID", args, res);
    }

    public void getDevicePositionByUserID(String userId, String queryString, Result res) {
        Map<Object, Object> args = new HashMap<>();
        args.put("userID", userId);
        args.put("onLineType", 0);
        args.put("isbindCar", 0);
        args.put("page", 1);
        args.put("queryString", queryString);
        args.put("pageSize", 100000);
        args.put("tokenString", token);
        args.put("sortName", "");
        args.put("asc", "");
        post("Jsonp_GetDevicePositionByUserID", args, res);
    }

    /**
     * Keys are read in this order, and the first missing or null one throws a JSONException that
     * the catch swallows: fields set before it keep their new values and the rest keep their old
     * ones. For example, without System, address through mobile update but system, tempQty, token,
     * userId and userName do not. Without Response_Customer, or with a null data, nothing changes.
     */
    public static void loadData(JSONObject data){
        try {
            address =  data.getJSONObject("Response_Customer").getString("Address");
            aleaQty =  data.getString("AleaQty");
            contact =  data.getJSONObject("Response_Customer").getString("ContactPerson");
            customer =  data.getJSONObject("Response_Customer").getString("CustomerName");
            customerType =  data.getJSONObject("Response_Customer").getString("CustomerType");
            mainAccount =  data.getString("UserName");
            mainUserId =  data.getString("UserID");
            mobile =  data.getJSONObject("Response_Customer").getString("MobilePhone");
            system =  data.getString("System");
            tempQty =  data.getString("TempQty");
            token =  data.getString("Token");
            userId =  data.getString("UserID");
            userName =  data.getString("UserName");
        } catch (Exception ex){}
    }

    /**
     * Every key is optional: a missing or null key, or an absent Response_Customer, leaves its
     * fields unchanged, and token, mainAccount and mainUserId are never set here.
     */
    public static void reLoadData(JSONObject data){
        try {
            if (!data.isNull("Response_Customer")){
                JSONObject rps = data.getJSONObject("Response_Customer");
                if (!rps.isNull("Address")) address =  rps.getString("Address");
                if (!rps.isNull("ContactPerson")) contact =  rps.getString("ContactPerson");
                if (!rps.isNull("CustomerName")) customer =  rps.getString("CustomerName");
                if (!rps.isNull("CustomerType")) customerType =  rps.getString("CustomerType");
                if (!rps.isNull("MobilePhone")) mobile =  rps.getString("MobilePhone");
            }
            if (!data.isNull("AleaQty")) aleaQty =  data.getString("AleaQty");
            if (!data.isNull("System")) system =  data.getString("System");
            if (!data.isNull("TempQty")) tempQty =  data.getString("TempQty");
            if (!data.isNull("UserID")) userId =  data.getString("UserID");
            if (!data.isNull("UserName")) userName =  data.getString("UserName");
        } catch (Exception ex){
        }
    }

    /**
     * Uses the static userId; the overload below takes the id as an argument.
     */
    public void GetRecursiveUserByUserID(Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("userID", userId);
        args.put("tokenString", token);
        post("GetRecursiveUserByUserID", args, res);
    }

    public void GetRecursiveUserByUserID(String userid, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("userID", userid);
        args.put("tokenString", token);
        post("GetRecursiveUserByUserID", args, res);
    }

    /**
     * No user id is sent; the account is identified only by the token.
     */
    public void SetPwd(String newPwd, String oldPwd, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("newPwd", newPwd);
        args.put("oldPwd", oldPwd);
        args.put("tokenString", token);
        post("Jsonp_SetPwd", args, res);
    }

    public void GetUserInfoByUserID(String userID, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("userID", userID);
        args.put("tokenString", token);
        post("Jsonp_GetUserInfoByUserID", args, res);
    }
    /**
     * The new account's fields go into a nested JSON object sent as one string under Param.
     * ParentID is whichever userId loadData or reLoadData last stored, and CustomerType is always
     * 0.
     */
    public void AddChildUser(String UserName, String Password, String CustomerName, String ContactPerson, String MobilePhone, String Address, String Remark, Result res) {
        Map<Object, Object> args = new HashMap<>();
        JSONObject Param = new JSONObject();
        try {
            Param.put("ParentID", userId);
            Param.put("UserName", UserName);
            Param.put("Password", Password);
            Param.put("CustomerName", CustomerName);
            Param.put("CustomerType", 0);
            Param.put("ContactPerson", ContactPerson);
            Param.put("MobilePhone", MobilePhone);
            Param.put("Address", Address);
            Param.put("Remark", Remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        args.put("Param", Param.toString());
        args.put("tokenString", token);
        post("Jsonp_AddChildUser", args, res);
    }
    /**
     * Same Param-as-string layout as AddChildUser, but the target is the UserID argument rather
     * than the session userId.
     */
    public void ModifyUserInfo(String UserID, String CustomerName, String ContactPerson, String MobilePhone, String Address, String Remark, Result res) {
        Map<Object, Object> args = new HashMap<>();
        JSONObject p = new JSONObject();
        try {
            p.put("UserID", UserID);
            p.put("CustomerName", CustomerName);
            p.put("ContactPerson", ContactPerson);
            p.put("MobilePhone", MobilePhone);
            p.put("Address", Address);
            p.put("Remark", Remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        args.put("Param", p.toString());
        args.put("tokenString", token);
        post("Jsonp_ModifyUserInfo", args, res);
    }

    /**
     * showChild is sent as the string false, not a boolean; page 1 with page size 100000 as in the
     * position queries.
     */
    public void GetDeviceInfoByUser(String userID, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("userID", userID);
        args.put("page", 1);
        args.put("showChild", "false");
        args.put("queryString", "");
        args.put("pageSize", 100000);
        args.put("tokenString", token);
        args.put("sortName", "");
        args.put("asc", "");
        post("Jsonp_GetDeviceInfoByUser", args, res);
    }

    /**
     * Uses the session userId with an empty deviceModel filter.
     */
    public void GetDeviceCanAllot(Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("userID", userId);
        args.put("page", 1);
        args.put("deviceModel", "");
        args.put("queryString", "");
        args.put("pageSize", 100000);
        args.put("tokenString", token);
        args.put("sortName", "");
        args.put("asc", "");
        post("Jsonp_GetDeviceCanAllot", args, res);
    }

    public void GetDevicePositionByDeviceID(String deviceID, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("deviceID", deviceID);
        args.put("tokenString", token);
        post("Jsonp_GetDevicePositionByDeviceID", args, res);
    }
}
