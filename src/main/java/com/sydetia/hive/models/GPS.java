/*
 * Builds device replay and track requests; each passes its map with an endpoint name and Result to
 * the inherited post and reads the token from Customer.token, so it sends whatever value Customer
 * holds then.
 */
package com.sydetia.hive.models;

import java.util.HashMap;
import java.util.Map;

public class GPS extends Model {

    /**
     * 默认构造函数
     */
    public GPS() {
        super(true);
    }

    /**
     * 以指定参数构造对象 @param progress 在网络访问的时候是否显示进度条
     */
    public GPS(boolean progress) {
        super(progress);
    }

    public void getReplayByDeviceID(String deviceID, String StartTime, String EndTime, Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("DeviceID", deviceID);
        args.put("StartTime", StartTime);
        args.put("EndTime", EndTime);
        // StartTime and EndTime go as given, and page 1 with pageSize 100000 asks for up to 100000
        // points in one page.
        args.put("page",1);
        args.put("pageSize",100000);

        args.put("tokenString", Customer.token);
        post("Jsonp_GetReplayByDeviceID", args, res);
    }

    public void GetTrackByDeviceID(String deviceID, Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("DeviceID", deviceID);
        args.put("tokenString", Customer.token);
        post("Jsonp_GetTrackByDeviceID", args, res);
    }
}
