package com.norrevan.risk.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Stop statistics of one device. A stop is counted when it lasts at least 900 seconds.
 */
public class Statistics extends Model {
    public Statistics(){
        super(true);
    }

    public void GetStopStatisticsByDeviceID(String deviceID, String stime, String etime, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("DeviceID", deviceID);
        args.put("Duration", 900);
        args.put("StartTime", stime);
        args.put("EndTime", etime);
        args.put("tokenString", Customer.token);
        post("Jsonp_GetStopStatisticsByDeviceID", args, res);
    }
}
