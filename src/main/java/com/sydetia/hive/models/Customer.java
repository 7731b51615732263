/*
 * Holds the logged-in account's session and profile in static fields and builds the account and
 * device requests that use them. Each instance method fills a map of named arguments, usually
 * adding the static token, and hands it to the inherited post with an endpoint name and the
 * caller's Result. loadData fills every session field, token and the main account ids included,
 * from one response, and reLoadData later overwrites only the profile fields whose keys are
 * present and not null. Requests read userId and token when called, so calling them before or
 * after the loaders changes what they send.
 */
package com.sydetia.hive.models;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances carry only the progress flag given to Model, while all account state is static, so
 * every Customer and the GPS, Goods and Loan models read the same token and userId.
 */
public class Customer extends Model {
    public static boolean isLogin = false;
    public static boolean isForeground = false;
    public static String userName = "";
    public static String passwd = "";
    /**
     * Copied from UserName only by loadData, so reLoadData leaves it as first loaded.
     */
    public static String mainAccount = "";
    /**
     * Sent with the account and device requests in these models, and assigned here only by
     * loadData, so until then requests carry its initial value.
     */
    public static String token = "";
    /**
     * Account the requests act for by default, set from UserID by both loaders and read by
     * AddChildUser, GetDeviceCanAllot and the no-argument GetRecursiveUserByUserID.
     */
    public static String userId = "";
    /**
     * Filled from the same UserID as userId, but only by loadData, so it keeps the first account's
     * id after reLoadData changes userId.
     */
    public static String mainUserId = "";
    public static String tempQty = "";
    public static String system = "";
    public static String aleaQty = "";
    public static String mobile = "";
    public static String contact = "";
    public static String address = "";
    public static String customer = "";
    public static String customerType = "";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * 默认构造函数
     */
    public Customer() {
        super(true);
    }

    /**
     * 以指定参数构造对象 @param progress 在网络访问的时候是否显示进度条
     */
    public Customer(boolean progress) {
        super(progress);
    }

    /**
     * 登陆。
     */
    public void login(String userName, String passwd, Result res) {
        // The parameters shadow the static userName and passwd, so the given values are sent and
        // this method stores neither.
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("userName", userName);
        args.put("password", passwd);
        post("Jsonp_Login", args, res);
    }

    /**
     * 显示企业下所有设备坐标信息
     * @param userId
     */
    public void getDevicePositionByUserID(String userId,Result res) {
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("userID",userId);
        args.put("onLineType",0);
        args.put("isbindCar",0);
        args.put("page",1);
        args.put("queryString","");
        // Page 1 with pageSize 100000 asks for up to 100000 positions in one page, and queryString
        // goes empty where the overload below puts the device id.
        args.put("pageSize",100000);
        args.put("tokenString",token);
        args.put("sortName","");
        args.put("asc","");
        post("Jsonp_GetDevicePositionByUserID", args, res);
    }
    /**
     * 显示单个设备坐标信息
     */
    public void getDevicePositionByUserID(String userid,String deviceId,Result res) {
        // Same endpoint and arguments as the overload above except queryString, which carries
        // deviceId, and the id comes from the userid parameter, not the static userId.
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("userID",userid);
        args.put("onLineType",0);
        args.put("isbindCar",0);
        args.put("page",1);
        args.put("queryString",deviceId);
        args.put("pageSize",100000);
        args.put("tokenString",token);
        args.put("sortName","");
        args.put("asc","");
        post("Jsonp_GetDevicePositionByUserID", args, res);
    }
    /**
     * 载入数据
     * @param rs
     */
    public static void loadData(JSONObject rs) {
        // The assignments run in order, and a missing key makes getString or getJSONObject throw,
        // which the catch ends quietly, so earlier fields hold new values and later ones keep old
        // ones. For example, a response without AleaQty updates address and then leaves contact
        // through userName, token included, unchanged.
        try {
            address = rs.getJSONObject("Response_Customer").getString("Address");
            aleaQty=rs.getString("AleaQty");
            contact = rs.getJSONObject("Response_Customer").getString("ContactPerson");
            customer = rs.getJSONObject("Response_Customer").getString("CustomerName");
            customerType =rs.getJSONObject("Response_Customer").getString("CustomerType");
            // UserName and UserID each fill two fields: mainAccount and userName, then mainUserId
            // and userId.
            mainAccount = rs.getString("UserName");
            mainUserId = rs.getString("UserID");
            mobile = rs.getJSONObject("Response_Customer").getString("MobilePhone");
            system = rs.getString("System");
            tempQty = rs.getString("TempQty");
            token = rs.getString("Token");
            userId = rs.getString("UserID");
            userName = rs.getString("UserName");
        } catch (Exception ex) {
        }
    }
    /**
     * 重新载入数据
     * @param rs
     */
    public static void reLoadData(JSONObject rs) {
        // Each field is assigned only when its key exists and is not JSON null, so a partial
        // response changes just those fields, and token, mainAccount and mainUserId are never
        // touched here.
        try {
            // A missing or null Response_Customer skips the five profile fields but the top-level
            // keys below are still read.
            if (!rs.isNull("Response_Customer")) {
                JSONObject json = rs.getJSONObject("Response_Customer");
                if (!json.isNull("Address")) {
                    address = json.getString("Address");
                }
                if (!json.isNull("ContactPerson")) {
                    contact = json.getString("ContactPerson");
                }
                if (!json.isNull("CustomerName")) {
                    customer = json.getString("CustomerName");
                }
                if (!json.isNull("CustomerType")) {
                    customerType = json.getString("CustomerType");
                }
                if (!json.isNull("MobilePhone")) {
                    mobile = json.getString("MobilePhone");
                }
            }
            if (!rs.isNull("AleaQty")) {
                aleaQty = rs.getString("AleaQty");
            }
            if (!rs.isNull("System")) {
                system = rs.getString("System");
            }
            if (!rs.isNull("TempQty")) {
                tempQty = rs.getString("TempQty");
            }
            if (!rs.isNull("UserID")) {
                userId = rs.getString("UserID");
            }

            if (!rs.isNull("UserName")) {
                userName = rs.getString("UserName");
            }
        } catch (Exception ex) {
        }
    }
    /**
     * 获取所有子账户信息
     * @param res
     */
    public void GetRecursiveUserByUserID(Result res) {
        Map<Object, Object> args = new HashMap<Object, Object>();
        // Reads the static userId, so after reLoadData this asks about the reloaded account.
        args.put("userID", userId);
        args.put("tokenString", token);
        post("GetRecursiveUserByUserID", args, res);
    }
    /**
     * 获取负责人是本人的下级账户信息
     * @param res
     */
    public void GetRecursiveUserByUserID(String userId ,Result res) {
        Map<Object, Object> args = new HashMap<Object, Object>();
        // The userId parameter shadows the static field, so the given id is sent instead of the
        // session's.
        args.put("userID", userId);
        args.put("tokenString", token);
        post("GetRecursiveUserByUserID", args, res);
    }
    /**
     * SetPwd
     * @param newPasswd
     * @param oldPasswd
     * @param res
     */
    public void SetPwd(String newPasswd,String oldPasswd,Result res){

        Map<Object, Object> args = new HashMap<Object, Object>();
        // Sends both passwords with the token, and the static passwd is not changed here.
        args.put("newPwd", newPasswd);
        args.put("oldPwd", oldPasswd);
        args.put("tokenString", token);
        post("Jsonp_SetPwd", args, res);
    }
    /**
     * 根据账户ID获取账户信息
     * @param UListID
     * @param res
     */
    public void GetUserInfoByUserID(String UListID,Result res){

        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("userID", UListID);
        args.put("tokenString", token);
        post("Jsonp_GetUserInfoByUserID", args, res);
    }

    /**
     *  新增下级账户信息
     *
     */
    public void AddChildUser(String account,String passwd_str,String name,String contact_name,String phone_str,String addr,String remark_str,Result res) {

        Map<Object, Object> args = new HashMap<Object, Object>();
        // The account fields go into one JSONObject whose string form is sent under Param beside
        // the token.
        JSONObject param = new JSONObject();
        try {
            // ParentID is the static userId, so the new account goes under whichever account is
            // current, and CustomerType is always 0.
            param.put("ParentID",userId);
            param.put("UserName", account);
            param.put("Password", passwd_str);
            param.put("CustomerName",name);
            param.put("CustomerType", 0);
            param.put("ContactPerson", contact_name);
            param.put("MobilePhone", phone_str);
            param.put("Address", addr);
            param.put("Remark", remark_str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        args.put("Param", param.toString());
        args.put("tokenString", token);
        post("Jsonp_AddChildUser", args, res);
    }

    /**
     * 修改账户信息
     */
    public void ModifyUserInfo(String UListID,String CustomerName,String ContactPerson,String MobilePhone,String Address,String Remark, Result res) {

        Map<Object, Object> args = new HashMap<Object, Object>();
        // Packed like AddChildUser, with UListID as UserID, and org.json drops a key put with
        // null, so a null argument leaves that field out.
        JSONObject param = new JSONObject();
        try {
            param.put("UserID", UListID);
            param.put("CustomerName", CustomerName);
            param.put("ContactPerson", ContactPerson);
            param.put("MobilePhone", MobilePhone);
            param.put("Address", Address);
            param.put("Remark", Remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        args.put("Param", param.toString());
        args.put("tokenString", token);
        post("Jsonp_ModifyUserInfo", args, res);
    }

    /**
     * 根据用户ID获取设备数据
     */
    public void GetDeviceInfoByUser(String UListID, Result res) {

        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("userID", UListID);
        args.put("page", 1);
        // showChild goes as the string false, not a boolean, and page 1 with pageSize 100000 asks
        // for up to 100000 rows at once.
        args.put("showChild","false");
        args.put("queryString", "");
        args.put("pageSize", 100000);
        args.put("tokenString", token);
        args.put("sortName", "");
        args.put("asc","");
        post("Jsonp_GetDeviceInfoByUser", args, res);
    }
    /**
     * 获取可分配的设备列表
     */
    public void GetDeviceCanAllot(Result res) {

        Map<Object, Object> args = new HashMap<Object, Object>();
        // Uses the static userId with an empty deviceModel and queryString.
        args.put("userID", userId);
        args.put("page", 1);
        args.put("deviceModel","");
        args.put("queryString", "");
        args.put("pageSize", 100000);
        args.put("tokenString", token);
        args.put("sortName", "");
        args.put("asc","");
        post("Jsonp_GetDeviceCanAllot", args, res);
    }

    /**
     * Sends only the device id and the token, unlike the paged list queries.
     */
    public void GetDevicePositionByDeviceID(String deviceID, Result result){
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("deviceID",deviceID);

        args.put("tokenString", Customer.token);
        post("Jsonp_GetDevicePositionByDeviceID", args, result);
    }
}
