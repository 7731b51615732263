/*
 * Sends loan records to the server. The calls query the loan list, add, modify, fetch and delete
 * pledgers and cars, and bind or unbind a car's device. Each method builds an argument map, adds
 * Customer.token and passes the map to post with the service name and the caller's Result; no
 * reply is read here. Add and modify calls pack the record as a JSON string inside a single
 * argument.
 */
package com.norrevan.risk.models;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Borrowers (pledgers) and their cars. Customer.userId and Customer.token are read when a request
 * is made. Key names go to the server exactly as written: some calls send "TokenString", the
 * pledger payload says "Remak" where the car payload says "Remark".
 */
public class Loan extends Model {
    /**
     * Passes true to Model, the same as Loan(true).
     */
    public Loan(){
        super(true);
    }

    public Loan(boolean isShowProgress){
        super(isShowProgress);
    }

    /**
     * Lists the loans of Customer.userId matching queryString; sortName and asc go as empty
     * strings rather than being left out.
     */
    public void QueryLoanInfo(String queryString, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("userID", Customer.userId);
        args.put("queryString", queryString);
        args.put("sortName", "");
        args.put("asc", "");
        // Page 1 with page size 100000 fetches the whole list in one response.
        args.put("page", 1);
        args.put("pageSize", 100000);
        args.put("tokenString", Customer.token);
        // The only call here to a Json_ service; every other method posts to a Jsonp_ service.
        post("Json_QueryLoanInfo", args, res);
    }

    /**
     * Sends a new pledger owned by Customer.userId as a JSON string under "pledgement".
     */
    public void AddPledgement(String pledgerName, String address, String contactName, String contactPhone, String IDCardType, String Remak, String IDCardNumber, Result res){
        Map<Object, Object> args = new HashMap<>();
        JSONObject p = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null argument leaves that key
            // out of the payload instead of sending null.
            p.put("UserID", Customer.userId);
            p.put("PledgerName", pledgerName);
            p.put("Address", address);
            p.put("ContactName", contactName);
            p.put("ContactPhone", contactPhone);
            p.put("IDCardType", IDCardType);
            p.put("Remak", Remak);
            p.put("IDCardNumber", IDCardNumber);
            // The string "true", not a JSON boolean.
            p.put("State", "true");
        } catch (JSONException e) {
            // Only printed; the request still goes out with whatever keys were put before the
            // failure.
            e.printStackTrace();
        }
        args.put("pledgement", p.toString());
        args.put("tokenString", Customer.token);
        post("Jsonp_AddPledgement", args, res);
    }

    /**
     * The car goes as a JSON string under "carInfo"; CarValue and Mileage are widened to double.
     */
    public void AddCarInfo(String CarNumber, String VIN, int UsedAge, String Color, int CarCategory, String CarBrand, float CarValue, String CarVersion, float Mileage, String PledgerID, String Remark, String PledgeTime, String RepayTime, Result res){
        Map<Object, Object> args = new HashMap<>();
        JSONObject p = new JSONObject();
        try {
            p.put("UserID", Customer.userId);
            p.put("CarNumber", CarNumber);
            p.put("UsedAge", UsedAge);
            p.put("VIN", VIN);
            p.put("Color", Color);
            p.put("CarCategory", CarCategory);
            p.put("CarBrand", CarBrand);
            // put throws for a NaN or infinite double, so a NaN or infinite CarValue, or Mileage
            // below, ends the payload at that key.
            p.put("CarValue", CarValue);
            p.put("State", "true");
            p.put("CarVersion", CarVersion);
            p.put("Mileage", Mileage);
            p.put("Remark", Remark);
            p.put("PledgerID", PledgerID);
            p.put("PledgeTime", PledgeTime);
            p.put("RepayTime", RepayTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the car add, car modify and both delete calls send an empty jsoncallback.
        args.put("jsoncallback", "");
        args.put("carInfo", p.toString());
        args.put("tokenString", Customer.token);
        post("Jsonp_AddCarInfo", args, res);
    }

    /**
     * Deletes one car by its id; only the id and the token are sent.
     */
    public void DelCar(String carInfoID, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("carID", carInfoID);
        args.put("TokenString", Customer.token);
        args.put("jsoncallback", "");
        post("Jsonp_DelCar", args, res);
    }

    /**
     * Deletes one pledger by its id, with the same arguments as DelCar.
     */
    public void DelPledger(String pledgerID, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("jsoncallback", "");
        args.put("pledgerID", pledgerID);
        args.put("TokenString", Customer.token);
        post("Jsonp_DelPledger", args, res);
    }

    /**
     * The pledger is named by "ID" in the payload, which goes under "param"; no State is sent.
     */
    public void ModifyPledger(String pledgerID, String pledgerName, String address, String contactName, String contactPhone, String IDCardType, String Remak, String IDCardNumber, Result res){
        Map<Object, Object> args = new HashMap<>();
        JSONObject p = new JSONObject();
        try {
            p.put("UserID", Customer.userId);
            p.put("PledgerName", pledgerName);
            p.put("Address", address);
            p.put("ContactName", contactName);
            p.put("ContactPhone", contactPhone);
            p.put("IDCardType", IDCardType);
            p.put("Remak", Remak);
            p.put("IDCardNumber", IDCardNumber);
            // The pledger being changed is named by pledgerID under "ID".
            p.put("ID", pledgerID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        args.put("param", p.toString());
        args.put("tokenString", Customer.token);
        post("Jsonp_ModifyPledger", args, res);
    }

    /**
     * The car is named by "ID" in the payload; the account goes as a separate userID argument.
     */
    public void ModifyCarInfo(String ID, String CarNumber, String VIN, int UsedAge, String Color, int CarCategory, String CarBrand, float CarValue, String CarVersion, float Mileage, String PledgerID, String Remark, String PledgeTime, String RepayTime, Result res){
        Map<Object, Object> args = new HashMap<>();
        JSONObject p = new JSONObject();
        try {
            p.put("ID", ID);
            p.put("CarNumber", CarNumber);
            p.put("UsedAge", UsedAge);
            p.put("VIN", VIN);
            p.put("Color", Color);
            p.put("CarCategory", CarCategory);
            p.put("CarBrand", CarBrand);
            p.put("CarValue", CarValue);
            p.put("State", "true");
            p.put("CarVersion", CarVersion);
            p.put("Mileage", Mileage);
            p.put("Remark", Remark);
            p.put("PledgerID", PledgerID);
            p.put("PledgeTime", PledgeTime);
            p.put("RepayTime", RepayTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        args.put("jsoncallback", "");
        args.put("userID", Customer.userId);
        args.put("carInfo", p.toString());
        args.put("tokenString", Customer.token);
        post("Jsonp_ModifyCarInfo", args, res);
    }

    /**
     * Fetches one car by id; GetPledgerInfo does the same for a pledger.
     */
    public void GetCarInfo(String carID, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("carID", carID);
        args.put("TokenString", Customer.token);
        post("Jsonp_GetCarInfo", args, res);
    }

    public void GetPledgerInfo(String pledgerID, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("pledgerID", pledgerID);
        args.put("TokenString", Customer.token);
        post("Jsonp_GetPledgerInfo", args, res);
    }

    /**
     * Unbinding names the car–device link by carDeviceID, not by the car and device ids that
     * CarBindDevice sends.
     */
    public void SetCarUnBindDevice(String carDeviceID, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("carDeviceID", carDeviceID);
        args.put("tokenString", Customer.token);
        post("Jsonp_SetCarUnBindDevice", args, res);
    }

    /**
     * The binding is sent as a single-quoted one-entry list, e.g.
     * {'DataList':[{'CarID':'12','DeviceID':'34'}]}.
     */
    public void CarBindDevice(String carInfoID, String deviceID, Result res){
        Map<Object, Object> args = new HashMap<>();
        // The ids are placed between the single quotes as given.
        args.put("param", "{'DataList':[{'CarID':'" + carInfoID + "','DeviceID':'" + deviceID + "'}]}");
        args.put("tokenString", Customer.token);
        post("Jsonp_CarBindDevice", args, res);
    }
}
