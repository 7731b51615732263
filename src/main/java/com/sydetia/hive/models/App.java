/*
 * Wraps three server calls, for app display options and for device positions inside a map area.
 * Each builds a parameter map with Customer.token and passes it, with the caller's callback, to
 * the inherited post.
 */
package com.sydetia.hive.models;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class App extends Model {
    public App() {
        super(true);
    }

    public App(boolean showProgress, RequestFinish onFinish) {
        super(showProgress, onFinish);
    }

    public App(boolean showProgress) {
        super(showProgress);
    }

    public void GetAPP_DisplayOption(Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();

        params.put("tokenString", Customer.token);
        post("Json_GetAPP_DisplayOption", params, resultCallback);
    }

    public void ModifyAPP_DisplayOption(String param, Model.Result resultCallback) {
        // When the call is skipped, nothing is posted and resultCallback is never invoked for it.
        if (isrunning) return;//请求进行中时不重复提交
        Map<Object, Object> params = new HashMap<>();
        params.put("param", param);
        params.put("tokenString", Customer.token);
        post("Json_ModifyAPP_DisplayOption", params, resultCallback);
    }

    //lat1,lat2,lng1,lng2,count
    public void GetDevicePositionByUserIDAndRange(LatLng p1, LatLng p2, Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();
        params.put("userID", Customer.userId);
        params.put("lng1", p1.longitude);
        params.put("lng2", p2.longitude);
        params.put("lat1", p1.latitude);
        params.put("lat2", p2.latitude);
        params.put("count", 100000);
        params.put("tokenString", Customer.token);
        post("Json_GetDevicePositionByUserIDAndRange", params, resultCallback);
    }


}
