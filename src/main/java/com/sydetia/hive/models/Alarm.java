/*
 * Builds parameter maps for alarm and geofence server calls and passes each one, with an endpoint
 * name and the caller's callback, to the inherited post. Every request carries Customer.token, and
 * the user-scoped ones also carry Customer.userId. Both are read at call time, so they must
 * already hold the current session values.
 */
package com.sydetia.hive.models;

import java.util.HashMap;
import java.util.Map;

public class Alarm extends Model {
    /**
     * The no-argument form passes true, the same as Alarm(true).
     */
    public Alarm() {
        super(true);
    }

    public Alarm(boolean isShowProgress) {
        super(isShowProgress);
    }


    /**
     * Queries the current user's alarms between stime and etime, optionally including child
     * accounts; results arrive through resultCallback rather than a return value.
     */
    public void GetAlarmsByUser(String typeName, boolean showChild, String stime, String etime, Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();
        // The all-types label becomes an empty alarmType, so that choice is sent as an empty
        // filter value instead of the label text.
        if ("全部类型".equals(typeName)) typeName = "";
        params.put("UserID", Customer.userId);
        params.put("queryString", "");
        params.put("IsChecked", "");
        params.put("sortName", "");
        params.put("asc", "");
        params.put("alarmType", typeName);
        params.put("showChild", showChild);
        params.put("StartTime", stime);
        params.put("EndTime", etime);
        // Page 1 is requested with a page size of 100000, so the whole range comes back in one
        // call.
        params.put("page", 1);
        params.put("pagSize", 100000);
        params.put("tokenString", Customer.token);

        post("Jsonp_GetAlarmsByUser", params, resultCallback);
    }
    /**
     * Fetches the alarm type list; only the token is sent.
     */
    public void GetAlarmType(Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();
        params.put("tokenString", Customer.token);
        post("Jsonp_GetAlarmType", params, resultCallback);
    }

    //查询围栏
    public void GetGeoFenceByUserID(Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();
        params.put("UserID", Customer.userId);
        params.put("queryString", "");
        params.put("sortName", "CreateTime");
        params.put("asc", "desc");
        params.put("page", 1);
        params.put("pageSize", 100000);
        params.put("tokenString", Customer.token);
        post("Jsonp_GetGeoFenceByUserID", params, resultCallback);
    }


    //增加围栏
    public void AddAreaScope(String areascope, Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();
        params.put("areaScope", areascope);
        params.put("mapType", "");
        params.put("tokenString", Customer.token);
        post("Jsonp_AddAreaScope", params, resultCallback);
    }

    //修改围栏
    public void ModifyAreaScope(String areascope, Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();
        params.put("areaScope", areascope);
        params.put("mapType", "");
        params.put("tokenString", Customer.token);
        post("Jsonp_ModifyAreaScope", params, resultCallback);
    }


    //删除围栏参数 "geoFenceID"
    public void DeleteGeoFence(String id, Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();
        params.put("geoFenceID", id);
        params.put("tokenString", Customer.token);
        post("Jsonp_DeleteGeoFence", params, resultCallback);
    }

    //查询围栏绑定的设备 参数 "geoFenceID"
    public void GetBindDeviceByGeoFence(String id, Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();
        params.put("geoFenceID", id);
        params.put("Page", 1);
        params.put("QueryString", "");
        params.put("sortName", "");
        params.put("asc", "");
        params.put("PageSize", 10000);
        params.put("tokenString", Customer.token);
        post("Jsonp_GetBindDeviceByGeoFence", params, resultCallback);
    }

    //获取围栏设备 参数 "geoFenceID"
    public void GetDeviceByGeoFence(String id, Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();
        params.put("geoFenceID", id);
        params.put("Page", 1);
        params.put("QueryString", "");
        params.put("PageSize", 10000);
        params.put("tokenString", Customer.token);
        post("Jsonp_GetDeviceByGeoFence", params, resultCallback);
    }

    //设置围栏参数 "geoFenceID","deviceID"
    public void BindDeviceToGeoFence(String geoid, String carids, Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();
        params.put("geoFenceID", geoid);
        params.put("deviceID", carids);
        params.put("tokenString", Customer.token);
        post("Jsonp_BindDeviceToGeoFence", params, resultCallback);
    }

    //取消围栏参数 "geoFenceID","deviceID"
    public void UnBindDeviceToGeoFence(String geoid, String carid, Model.Result resultCallback) {
        Map<Object, Object> params = new HashMap<>();
        params.put("geoFenceID", geoid);
        params.put("deviceID", carid);
        params.put("tokenString", Customer.token);
        post("Jsonp_UnBindDeviceToGeoFence", params, resultCallback);
    }


}
