/*
 * Builds parameter maps for alarm and geofence server calls and hands each to the inherited post()
 * with an endpoint name and the caller's Result callback. Every request carries the static
 * Customer.token, and the user-scoped ones also read Customer.userId. List requests fix the page
 * at 1 with a very large page size, so each returns everything in one response.
 */
package com.norrevan.risk.models;

import java.util.HashMap;
import java.util.Map;

public class Alarm extends Model {
	public Alarm() {
		super(true);
	}

	public Alarm(boolean prog) {
		super(prog);
	}
	
	public void GetAlarmsByUser( String alarmType,String showChild,String stime,String etime,Result res) {
		Map<Object, Object> params = new HashMap<Object, Object>();
		// The all-types choice "全部类型" is sent as an empty alarmType rather than as that label.
		if ("全部类型".equals(alarmType) ){
			alarmType = "";
		}
		params.put("UserID", Customer.userId);
        params.put("queryString", "");
        params.put("IsChecked", "");
        params.put("sortName", "");
        params.put("asc", "");
        params.put("alarmType", alarmType);
        
        params.put("showChild", showChild);
        params.put("StartTime", stime);
        params.put("EndTime", etime);
        // A single page of up to 100000 alarms, so no further pages are requested.
        params.put("page", 1);
        params.put("pagSize", 100000);
        
		params.put("tokenString", Customer.token);
		
		post("Jsonp_GetAlarmsByUser", params, res);
	}

    public void GetAlarmType(Result res) {
        Map<Object, Object> params = new HashMap<Object, Object>();

        params.put("tokenString", Customer.token);

        post("Jsonp_GetAlarmType", params, res);
    }
    
    public void GetGeoFenceByUserID(Result res) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("UserID",  Customer.userId);
        params.put("queryString", "");
        // Newest fences first: sorted on CreateTime descending, all in one page.
        params.put("sortName", "CreateTime");
        params.put("asc", "desc");
        params.put("page", 1);
        params.put("pageSize", 100000);
        params.put("tokenString", Customer.token);

        post("Jsonp_GetGeoFenceByUserID", params, res);
    }
    
    /**
     * The areaScope string is passed through unchanged, with an empty mapType.
     */
    public void AddAreaScope(String areaScope,Result res) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("areaScope",areaScope);
        params.put("mapType", "");
        params.put("tokenString", Customer.token);

        post("Jsonp_AddAreaScope", params, res);
    }
    
    /**
     * Same parameters as AddAreaScope; no separate fence ID is sent, so the fence to change has to
     * be identified inside areaScope.
     */
    public void ModifyAreaScope(String areaScope,Result res) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("areaScope",areaScope);
        params.put("mapType", "");
        params.put("tokenString", Customer.token);

        post("Jsonp_ModifyAreaScope", params, res);
    }
    
    /**
     * Only the fence ID and token are sent.
     */
    public void DeleteGeoFence(String geoFenceID,Result res) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("geoFenceID",geoFenceID);
 
        params.put("tokenString", Customer.token);

        post("Jsonp_DeleteGeoFence", params, res);
    }
    
    /**
     * Uses capitalized Page, QueryString and PageSize keys, unlike the alarm and fence lists, and
     * fetches up to 10000 devices in one page.
     */
    public void GetBindDeviceByGeoFence(String geoFenceID,Result res) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("geoFenceID",geoFenceID);
        params.put("Page", 1);
        params.put("QueryString", "");
        params.put("sortName", "");
        params.put("asc", "");
        params.put("PageSize", 10000);
 
        params.put("tokenString", Customer.token);

        post("Jsonp_GetBindDeviceByGeoFence", params, res);
    }
    
    /**
     * Same paging as GetBindDeviceByGeoFence, but without the sortName and asc keys.
     */
    public void GetDeviceByGeoFence(String geoFenceID,Result res) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("geoFenceID",geoFenceID);
        params.put("Page", 1);
        params.put("QueryString", "");
        params.put("PageSize", 10000);
 
        params.put("tokenString", Customer.token);

        post("Jsonp_GetDeviceByGeoFence", params, res);
    }
    
    /**
     * deviceIDs is sent as one string under the singular key deviceID, so the caller is
     * responsible for its list format.
     */
    public void BindDeviceToGeoFence(String geoFenceID,String deviceIDs,Result res) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("geoFenceID",geoFenceID);
        params.put("deviceID", deviceIDs);
        params.put("tokenString", Customer.token);

        post("Jsonp_BindDeviceToGeoFence", params, res);
    }
    
    /**
     * Same parameters as BindDeviceToGeoFence, posted to the unbind endpoint.
     */
    public void UnBindDeviceToGeoFence(String geoFenceID,String deviceIDs,Result res) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("geoFenceID",geoFenceID);
        params.put("deviceID", deviceIDs);
        params.put("tokenString", Customer.token);

        post("Jsonp_UnBindDeviceToGeoFence", params, res);
    }
}
