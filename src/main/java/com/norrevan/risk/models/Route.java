package com.norrevan.risk.models;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One point of a day's replay (a DataList item of GetReplayByDeviceID). Like Warning it is also
 * a map: "BLat" and "BLng" as Double, and for the listed form "PositionTime" and "Address".
 */
public class Route<K,V> extends HashMap<String,Object> {

    public double BLat = 0;
    public double BLng = 0;
    public String PositionTime = "";
    public String Address = "";

    /**
     * A high-frequency point; only drawn as part of a line, so only the position is read.
     */
    public Route(JSONObject json)
    {
        BLat = json.optDouble("BLat", 0);
        BLng = json.optDouble("BLng", 0);
        this.put("BLat", BLat);
        this.put("BLng", BLng);
    }

    /**
     * A low-frequency point, shown as a row of the list, so the time and address are read too.
     * The context is not used.
     */
    public Route(Context context, JSONObject json)
    {
        this(json);
        PositionTime = json.optString("PositionTime");
        Address = json.optString("Address");
        this.put("PositionTime", PositionTime);
        this.put("Address", Address);
    }
}
