/*
 * Model subclass that requests stop statistics for one device and time range. It sends a fixed
 * Duration of 900 and the customer token to SERVER_URL + "Statistics.asmx/", and success is judged
 * by "Result".
 */
package com.sydetia.hive.models;

import java.util.HashMap;
import java.util.Map;

public class Statistics extends Model{

    public Statistics()
    {
        super(true);
    }

    public Statistics(boolean progress)
    {
        super(progress);
    }

    public void GetStopStatisticsByDeviceID(String did,String stime,String etime,Result res){
        Map<Object,Object> args = new HashMap<>();
        args.put("DeviceID",did);
        args.put("Duration",900);
        args.put("StartTime",stime);
        args.put("EndTime",etime);
        args.put("tokenString", Customer.token);
        post("Jsonp_GetStopStatisticsByDeviceID", args, res);
    }
}
