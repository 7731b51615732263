/*
 * Sends requests that open or close a device's track, each passing the device id and
 * Customer.token with its endpoint name and the caller's Result to the inherited post.
 */
package com.sydetia.hive.models;

import java.util.HashMap;
import java.util.Map;

public class Goods extends Model {

    /**
     * 默认构造函数
     */
    public Goods() {
        super(true);
    }

    /**
     * 以指定参数构造对象 @param progress 在网络访问的时候是否显示进度条
     */
    public Goods(boolean progress) {
        super(progress);
    }

    /**
     * 关闭设备轨迹
     * @param deviceID
     * @param res
     */
    public void DeviceCloseTrack(String deviceID, Result res){
        // The two methods differ only in endpoint name, and neither checks deviceID or the token
        // before posting.
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("DeviceID", deviceID);
        args.put("tokenString", Customer.token);
        post("Jsonp_DeviceCloseTrack", args, res);
    }
    /**
     * 启动设备轨迹
     * @param deviceID
     * @param res
     */
    public void DeviceOpenTrack(String deviceID, Result res){
        Map<Object, Object> args = new HashMap<Object, Object>();
        args.put("DeviceID", deviceID);
        args.put("tokenString", Customer.token);
        post("Jsonp_DeviceOpenTrack", args, res);
    }

}
