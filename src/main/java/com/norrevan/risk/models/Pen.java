/*
 * Builds a geofence record from a JSON reply by copying values into same-named fields through
 * reflection, then derives the display label and map geometry from AreaType, InOrOut and
 * ParameterSets. The record moves between screens as a Parcelable whose write and read orders must
 * match field for field, and getMap exposes the fields by name for list adapters.
 */
package com.norrevan.risk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A geofence. ParameterSets holds "lng,lat|radius" for a circle, or "lng,lat|lng,lat|..." for a
 * polygon; the constructor turns it into latLng and round, or into latLngs.
 */
public class Pen implements Parcelable {
    public String ID = "";
    public String AreaName = "";
    public String AreaType = "";
    public boolean InOrOut = false;
    public String ParameterSets = "";
    /**
     * Label shown in the lists, e.g. "入圈 | 圆形".
     */
    public String typeStr = "";
    public LatLng latLng = new LatLng(0, 0);
    public List<LatLng> latLngs = new ArrayList<>();
    public int round = 0;

    /**
     * Each declared field whose name is a non-null key of json takes that value.
     */
    public Pen(JSONObject json){
        Field[] fields = getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                if (!json.isNull(fields[i].getName()))
                    fields[i].set(this, json.get(fields[i].getName()));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Set after the reflective copy so that it depends on the InOrOut just read; any typeStr
        // value that came from json is replaced here.
        typeStr = InOrOut ? "入圈" : "出圈";
        // The pipe is escaped because split takes a regex; an empty ParameterSets gives a single
        // empty piece, which neither branch below turns into a point.
        String[] sets = ParameterSets.split("\\|");
        // Any AreaType other than "circle", including an empty one, is treated as a polygon.
        if ("circle".equals(AreaType)) {
            typeStr += " | 圆形";
            if (sets.length == 2) {
                // The radius is rounded to the nearest int, so "499.6" gives 500.
                round = (int) Math.round(Double.parseDouble(sets[1]));
                String[] ll = sets[0].split(",");
                // Pieces are "lng,lat" but LatLng takes latitude first, so "116.4,39.9" becomes
                // LatLng(39.9, 116.4); with any other piece count latLng stays (0, 0) and round
                // stays 0.
                latLng = new LatLng(Double.parseDouble(ll[1]), Double.parseDouble(ll[0]));
            }
        } else {
            typeStr += " | 多边形";
            for (String s : sets) {
                String[] ll = s.split(",");
                // A piece that does not split into exactly two parts is skipped rather than
                // failing the whole fence.
                if (ll.length == 2)
                    latLngs.add(new LatLng(Double.parseDouble(ll[1]), Double.parseDouble(ll[0])));
            }
        }
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Pen(Parcel in) {
        ID = in.readString();
        AreaName = in.readString();
        AreaType = in.readString();
        InOrOut = in.readByte() != 0;
        ParameterSets = in.readString();
        typeStr = in.readString();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        latLngs = in.createTypedArrayList(LatLng.CREATOR);
        round = in.readInt();
    }

    public static final Creator<Pen> CREATOR = new Creator<Pen>() {
        @Override
        public Pen createFromParcel(Parcel in) {
            return new Pen(in);
        }

        @Override
        public Pen[] newArray(int size) {
            return new Pen[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(AreaName);
        dest.writeString(AreaType);
        dest.writeByte((byte) (InOrOut ? 1 : 0));
        dest.writeString(ParameterSets);
        dest.writeString(typeStr);
        // writeParcelable records the class name with the value, which is why the reader passes
        // LatLng's class loader to readParcelable.
        dest.writeParcelable(latLng, flags);
        dest.writeTypedList(latLngs);
        dest.writeInt(round);
    }

    /**
     * Every declared field by name (including CREATOR), for list adapters.
     */
    public Map<String, Object> getMap(){
        Field[] fields = getClass().getDeclaredFields();
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fields.length; i++) {
            try {
                // The static CREATOR is read as well, since Field.get ignores the instance for a
                // static field.
                map.put(fields[i].getName(), fields[i].get(this));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
