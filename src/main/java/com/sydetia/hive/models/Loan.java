/*
 * Builds the loan, pledger and car requests: listing, adding, editing, fetching, deleting, and
 * binding or unbinding cars and devices. Adds and edits pack their fields into a JSONObject sent
 * as one string argument, while lookups and deletes send bare ids. Every request carries
 * Customer.token, and the list, add and edit calls read Customer.userId, so they act for whichever
 * account Customer last loaded. Argument keys differ in spelling between methods, such as
 * tokenString and TokenString or pledgement, carInfo and param, and HashMap keys are matched
 * exactly, so each map must keep its keys as written.
 */
package com.sydetia.hive.models;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Loan extends Model {

    /**
     * 默认构造函数
     */
    public Loan() {
        super(true);
    }

    /**
     * 以指定参数构造对象 @param progress 在网络访问的时候是否显示进度条
     */
    public Loan(boolean progress) {
        super(progress);
    }

    public void QueryLoanInfo(String queryString,Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        // Lists records for the static Customer.userId with queryString passed through, empty sort
        // fields and up to 100000 rows in page 1.
        args.put("userID", Customer.userId);
        args.put("queryString",queryString);
        args.put("sortName","");
        args.put("asc","");
        args.put("page",1);
        args.put("pageSize",100000);

        args.put("tokenString", Customer.token);
        // This endpoint name starts with Json_ while the others here start with Jsonp_, and post
        // receives it as written.
        post("Json_QueryLoanInfo", args, res);
    }

    public void AddPledgement(String pledgerName, String address, String contactName, String contactPhone, String IDCardType, String Remak,String IDCardNumber, Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        // Fields are sent as one JSON string under pledgement, the remark key is Remak as in
        // ModifyPledger, and State is the string true.
        JSONObject param = new JSONObject();
        try {
            param.put("UserID", Customer.userId);
            param.put("PledgerName", pledgerName);
            param.put("Address", address);
            param.put("ContactName", contactName);
            param.put("ContactPhone", contactPhone);
            param.put("IDCardType", IDCardType);
            param.put("Remak", Remak);
            param.put("IDCardNumber", IDCardNumber);
            param.put("State","true");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        args.put("pledgement", param.toString());
        args.put("tokenString", Customer.token);


        post("Jsonp_AddPledgement", args, res);
    }

    /**
     * 新增车辆信息
     * @param CarNumber
     * @param VIN
     * @param UsedAge
     * @param Color
     * @param CarCategory
     * @param CarBrand
     * @param CarValue
     * @param CarVersion
     * @param Mileage
     * @param PledgerID
     * @param Remark
     * @param PledgeTime
     * @param RepayTime
     * @param res
     */
    public void AddCarInfo(String CarNumber,String VIN,int UsedAge,String Color,int CarCategory,String CarBrand,float CarValue,String CarVersion,float Mileage,String PledgerID,String Remark,String PledgeTime,String RepayTime, Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        // UsedAge and CarCategory go in as JSON integers and CarValue and Mileage as floating
        // numbers, and a NaN or infinite value makes put throw JSONException, which is printed,
        // the remaining keys are skipped, and the partial carInfo is still posted.
        JSONObject param = new JSONObject();
        try {
            param.put("UserID",Customer.userId);
            param.put("CarNumber", CarNumber);
            param.put("UsedAge",UsedAge);
            param.put("VIN", VIN);
            param.put("Color", Color);
            param.put("CarCategory", CarCategory);
            param.put("CarBrand", CarBrand );
            param.put("CarValue", CarValue);
            param.put("State","true");
            param.put("CarVersion",CarVersion);
            param.put("Mileage",Mileage);
            param.put("Remark",Remark);
            param.put("PledgerID",PledgerID);
            param.put("PledgeTime",PledgeTime);
            param.put("RepayTime",RepayTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        args.put("jsoncallback","");
        args.put("carInfo", param.toString());
        args.put("tokenString", Customer.token);


        post("Jsonp_AddCarInfo", args, res);

    }

    /**
     * 删除车辆信息
     * @param CarinfoID
     * @param res
     */
    public void DelCar(String CarinfoID,Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("carID",CarinfoID);

        // The token key here is TokenString with a capital T, as in DelPledger, GetCarInfo and
        // GetPledgerInfo, whereas the other requests use tokenString.
        args.put("TokenString", Customer.token);
        args.put("jsoncallback","");

        post("Jsonp_DelCar", args, res);
    }

    /**
     * 删除抵押人信息
     * @param PledgerID
     * @param res
     */
    public void DelPledger(String PledgerID,Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();

        args.put("jsoncallback","");
        args.put("pledgerID",PledgerID);
        args.put("TokenString", Customer.token);

        post("Jsonp_DelPledger", args, res);
    }

    /**
     * 抵押人信息修改
     * @param pledgerID
     * @param pledgerName
     * @param address
     * @param contactName
     * @param contactPhone
     * @param IDCardType
     * @param Remak
     * @param IDCardNumber
     * @param res
     */
    public void ModifyPledger(String pledgerID,String pledgerName, String address, String contactName, String contactPhone, String IDCardType, String Remak,String IDCardNumber, Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        // Same fields as AddPledgement plus ID and without State, sent under the lowercase key
        // param.
        JSONObject param = new JSONObject();
        try {
            param.put("UserID", Customer.userId);
            param.put("PledgerName", pledgerName);
            param.put("Address", address);
            param.put("ContactName", contactName);
            param.put("ContactPhone", contactPhone);
            param.put("IDCardType", IDCardType);
            param.put("Remak", Remak);
            param.put("IDCardNumber", IDCardNumber);
            param.put("ID", pledgerID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        args.put("param", param.toString());
        args.put("tokenString", Customer.token);


        post("Jsonp_ModifyPledger", args, res);
    }

    /**
     * 车辆信息修改
     * @param ID
     * @param CarNumber
     * @param VIN
     * @param UsedAge
     * @param Color
     * @param CarCategory
     * @param CarBrand
     * @param CarValue
     * @param CarVersion
     * @param Mileage
     * @param PledgerID
     * @param Remark
     * @param PledgeTime
     * @param RepayTime
     * @param res
     */
    public void ModifyCarInfo(String ID,String CarNumber,String VIN,int UsedAge,String Color,int CarCategory,String CarBrand,float CarValue,String CarVersion,float Mileage,
                              String PledgerID,String Remark,String PledgeTime,String RepayTime, Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        JSONObject param = new JSONObject();
        try {
            // Like AddCarInfo except the record is named by ID and userID moves out of carInfo
            // into its own argument.
            param.put("ID",ID);
            param.put("CarNumber", CarNumber);
            param.put("UsedAge",UsedAge);
            param.put("VIN", VIN);
            param.put("Color", Color);
            param.put("CarCategory", CarCategory);
            param.put("CarBrand", CarBrand );
            param.put("CarValue", CarValue);
            param.put("State","true");
            param.put("CarVersion",CarVersion);
            param.put("Mileage",Mileage);
            param.put("Remark",Remark);
            param.put("PledgerID",PledgerID);
            param.put("PledgeTime",PledgeTime);
            param.put("RepayTime",RepayTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        args.put("jsoncallback","");
        args.put("userID", Customer.userId);
        args.put("carInfo", param.toString());
        args.put("tokenString", Customer.token);


        post("Jsonp_ModifyCarInfo", args, res);

    }

    /**
     * 获取车辆信息
     * @param carID
     * @param res
     */
    public void GetCarInfo(String carID,Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("carID",carID);
        args.put("TokenString", Customer.token);

        post("Jsonp_GetCarInfo", args , res);
    }

    /**
     * 获取抵押人信息
     * @param pledgerID
     * @param res
     */
    public void GetPledgerInfo(String pledgerID,Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("pledgerID",pledgerID);
        args.put("TokenString", Customer.token);

        post("Jsonp_GetPledgerInfo", args , res);
    }

    /**
     * 车辆业务与车辆设备解绑
     * @param CardevID
     * @param res
     */
    public void  SetCarUnBindDevice(String CardevID,Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("carDeviceID",CardevID);
        args.put("tokenString", Customer.token);


        post("Jsonp_SetCarUnBindDevice", args, res);
    }

    /**
     * 绑定设备
     * @param carinfoID
     * @param DeviceID
     * @param res
     */
    public void CarBindDevice(String carinfoID,String DeviceID,Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        // The JSON text is built by concatenation with single quotes, ids inserted as is, so
        // carinfoID 12 and DeviceID 7 give {'DataList':[{'CarID':'12','DeviceID':'7'}]}, one
        // binding per call.
        String data="{'DataList':[{'CarID':'"+carinfoID+"'"+","+"'DeviceID':"+"'"+DeviceID+"'}]}";
        args.put("param",data);
        args.put("tokenString", Customer.token);


        post("Jsonp_CarBindDevice", args, res);
    }
}
