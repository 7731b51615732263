/*
 * Describes an area loaded from a JSON object. Reflection copies each non-null JSON value into the
 * declared field with the same name. The constructor then derives a display label, typeStr, from
 * InOrOut and AreaType, and parses ParameterSets either into a centre and a radius (for "circle")
 * or into a list of polygon vertices. The area travels between components as a Parcelable in a
 * fixed field order, and getMap exposes the fields by name through reflection.
 */
package com.sydetia.hive.models;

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

public class Pen implements Parcelable {

    public Pen(JSONObject json){
        // Field initializers have already run at this point, so a JSON key that is missing or null
        // keeps the field's default. Field.set does no conversion beyond unboxing and widening, so
        // JSON value types must match: Strings for the text fields and a Boolean for InOrOut.
        Field[] fields = this.getClass().getDeclaredFields();
        for (int i = 0 ; i < fields.length;i++) {
            try {
                String name = fields[i].getName();
                if(!json.isNull(name))
                    fields[i].set(this,json.get(name));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(InOrOut)
            typeStr = "入圈";
        else
            typeStr = "出圈";
        if("circle".equals(AreaType)){
            typeStr+=" | 圆形";
            // The circle format is "lng,lat|radius", with longitude first. For example,
            // "120.1,30.2|500.4" gives latLng (30.2, 120.1) and round 500. Any other number of
            // parts leaves latLng at (0,0) and round at 0.
            String[] tmp_data = ParameterSets.split("\\|");
            if(tmp_data.length == 2){
                round = (int) Math.round(Double.parseDouble(tmp_data[1]));
                double lat = Double.parseDouble(tmp_data[0].split(",")[1]);
                double lng = Double.parseDouble(tmp_data[0].split(",")[0]);
                latLng = new LatLng(lat,lng);
            }

        }else{
            // Any AreaType other than "circle", including an empty one, is treated as a polygon.
            typeStr+=" | 多边形";
            String[] tmp_data = ParameterSets.split("\\|");
            for (String s : tmp_data){
                String[] ll = s.split(",");
                // The polygon format is "lng,lat|lng,lat|...". A piece that does not split into
                // exactly two values is skipped, so the list can end up shorter than the number of
                // pieces.
                if(ll.length == 2){
                    double lat = Double.parseDouble(ll[1]);
                    double lng = Double.parseDouble(ll[0]);
                    latLngs.add(new LatLng(lat,lng));
                }
            }
        }
    }

    protected Pen(Parcel in) {
        // The read order must match writeToParcel exactly, because Parcel data carries no field
        // names.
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
        // The write order here is the contract that the Parcel constructor reads back.
        dest.writeString(ID);
        dest.writeString(AreaName);
        dest.writeString(AreaType);
        dest.writeByte((byte) (InOrOut ? 1 : 0));
        dest.writeString(ParameterSets);
        dest.writeString(typeStr);
        dest.writeParcelable(latLng, flags);
        dest.writeTypedList(latLngs);
        dest.writeInt(round);
    }

    public String ID = "";
    public String AreaName = "";
    public String AreaType = "";
    public boolean InOrOut = false;
    public String ParameterSets = "";
    public String typeStr = "";
    public LatLng latLng = new LatLng(0,0);
    public List<LatLng> latLngs = new ArrayList<>();
    public int round = 0;

    public Map<String, Object> getMap(){
        // getDeclaredFields also returns the static CREATOR, so the map holds a "CREATOR" entry
        // next to the data fields. latLngs is put into the map as the same list object.
        Field[] fields = this.getClass().getDeclaredFields();
        Map<String, Object> map = new HashMap<>();
        for (int i = 0 ; i < fields.length;i++) {
            try {
                String name = fields[i].getName();
                map.put(name,fields[i].get(this));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
