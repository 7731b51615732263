/*
 * Requests for app display options and for device positions inside a map viewport, posted through
 * the inherited post() like the other models. ModifyAPP_DisplayOption does nothing while the
 * inherited isrunning flag is true, so a change made during another request is dropped and result
 * is never called.
 */
package com.norrevan.risk.models;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class App extends Model {
	public App() {
		super(true);
	}

    public App(boolean prog, RequestFinish request) {
        super(prog, request);
    }

    public App(boolean prog) {
		super(prog);
	}

	public void GetAPP_DisplayOption(Result result) {
		Map<Object, Object> params = new HashMap<Object, Object>();

		params.put("tokenString", Customer.token);
		post("Json_GetAPP_DisplayOption", params, result);
	}

	public void ModifyAPP_DisplayOption(String param, Result result) {
		if (!isrunning) {
			Map<Object, Object> params = new HashMap<Object, Object>();

			params.put("param", param);
			params.put("tokenString", Customer.token);
			post("Json_ModifyAPP_DisplayOption", params, result);
		}
	}
    
    public void GetDevicePositionByUserIDAndRange(LatLng sw,LatLng ne, Result result) {
        Map<Object, Object> params = new HashMap<Object, Object>();

        params.put("userID", Customer.userId);
        // sw supplies lng1/lat1 and ne supplies lng2/lat2, so the pair spans the visible box from
        // its south-west to its north-east corner; count caps the reply at 100 devices.
        params.put("lng1", sw.longitude);
        params.put("lng2", ne.longitude);
        
        params.put("lat1", sw.latitude);
        params.put("lat2", ne.latitude);
        params.put("count", 100);
        params.put("tokenString", Customer.token);
        post("Json_GetDevicePositionByUserIDAndRange", params, result);
    }
}
