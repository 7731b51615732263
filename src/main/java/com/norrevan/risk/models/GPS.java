/*
 * Builds argument maps for a device's track and replay requests and hands each to Model's post
 * with the caller's Result, using the shared Customer.token.
 */
package com.norrevan.risk.models;

import java.util.HashMap;
import java.util.Map;

public class GPS extends Model {
    public GPS(){
        super(true);
    }

    public GPS(boolean isShowProgress){
        super(isShowProgress);
    }

    /**
     * StartTime and EndTime pass through as the given strings; page 1 with page size 100000 asks
     * for up to 100000 points at once.
     */
    public void getReplayByDeviceID(String deviceID, String startTime, String endTime, Result res) {
        Map<Object, Object> args = new HashMap<>();
        args.put("DeviceID", deviceID);
        args.put("StartTime", startTime);
        args.put("EndTime", endTime);
        args.put("page", 1);
        args.put("pageSize", 100000);
        args.put("tokenString", Customer.token);
        post("Jsonp_GetReplayByDeviceID", args, res);
    }

    public void GetTrackByDeviceID(String deviceID, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("DeviceID", deviceID);
        args.put("tokenString", Customer.token);
        post("Jsonp_GetTrackByDeviceID", args, res);
    }
}
