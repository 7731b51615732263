/*
 * Sends requests that switch a device's tracking on or off; each passes the device id and the
 * shared Customer.token to Model's post.
 */
package com.norrevan.risk.models;

import java.util.HashMap;
import java.util.Map;

public class Goods extends Model {
    public Goods(){
        super(true);
    }

    public Goods(boolean isShowProgress){
        super(isShowProgress);
    }


    /**
     * Both methods send identical argument maps and differ only in the method name.
     */
    public void DeviceCloseTrack(String deviceID, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("DeviceID", deviceID);
        args.put("tokenString", Customer.token);
        post("Jsonp_DeviceCloseTrack", args, res);
    }

    public void DeviceOpenTrack(String deviceID, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("DeviceID", deviceID);
        args.put("tokenString", Customer.token);
        post("Jsonp_DeviceOpenTrack", args, res);
    }
}
