/*
 * A record that keeps its data twice: in typed public fields and as entries of the HashMap it
 * extends. The JSON constructor copies each matching non-null key into both, then builds
 * carNumAndInter from three of the fields. getParcelData copies the map entries, by field name,
 * into a WarningParcel. Parceling writes every field in a fixed order and then the map itself, and
 * the Parcel constructor reads them back in the same order.
 */
package com.sydetia.hive.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Warning<K,V> extends HashMap<String,Object> implements Parcelable{

    public String AreaScopeID = "";
    public double BLng = 0;
    public String DeviceID = "";
    public String CarNumber = "";
    public String AlarmType = "";
    public String PledgeCarID = "";
    public String Type = "";
    public String EqpName = "";
    public String Lat = "";
    public String CustomerName = "";
    public String InternalNum = "";
    public double Lng = 0;
    public String CarInfoID = "";
    public String Remak = "";
    public String PositionTime = "";
    public String IMEI = "";
    public String Address = "";
    public String CarValue = "";
    public boolean IsChecked = false;
    public String PledgementID = "";
    public String PledgerName = "";
    public double BLat = 0;
    public String ID = "";
    public String carNumAndInter = "";
    public boolean ishowInfo = false;
    /**
     * Field initializers run before this body, so any key that is absent or null keeps its
     * default, and no map entry is added for it.
     */
    public Warning(JSONObject json) {
        Field[] fields = this.getClass().getDeclaredFields();
        for (int i = 0 ; i < fields.length;i++) {
            try {
                String name = fields[i].getName();
                // carNumAndInter is skipped because it is derived below. Field.set only unboxes
                // and widens, so a mismatched value such as a number for a String field throws
                // IllegalArgumentException into the last catch. The field then keeps its default,
                // and because set throws first, the map entry is skipped.
                if(!json.isNull(name) && !"carNumAndInter".equals(name)){
                    fields[i].set(this,json.get(name));
                    this.put(name,json.get(name));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                System.out.println(e);
            }
        }
        // Missing parts stay at their defaults. For example, CustomerName "C1", CarNumber "X123"
        // and InternalNum "07" give "C1/X123/07".
        carNumAndInter = CustomerName+"/"+CarNumber+"/"+InternalNum;
        this.put("carNumAndInter",carNumAndInter);
    }
    protected Warning(Parcel in) {
        // The reads mirror writeToParcel exactly: twenty-five fields first, then the map entries.
        AreaScopeID = in.readString();
        BLng = in.readDouble();
        DeviceID = in.readString();
        CarNumber = in.readString();
        AlarmType = in.readString();
        PledgeCarID = in.readString();
        Type = in.readString();
        EqpName = in.readString();
        Lat = in.readString();
        CustomerName = in.readString();
        InternalNum = in.readString();
        Lng = in.readDouble();
        CarInfoID = in.readString();
        Remak = in.readString();
        PositionTime = in.readString();
        IMEI = in.readString();
        Address = in.readString();
        CarValue = in.readString();
        IsChecked = in.readByte() != 0;
        PledgementID = in.readString();
        PledgerName = in.readString();
        BLat = in.readDouble();
        ID = in.readString();
        carNumAndInter = in.readString();
        ishowInfo = in.readByte() != 0;
        // readMap puts the written entries back into this map, so map and fields are restored
        // separately and must have been written together.
        in.readMap(this, getClass().getClassLoader());
    }

    public static final Creator<Warning> CREATOR = new Creator<Warning>() {
        @Override
        public Warning createFromParcel(Parcel in) {
            return new Warning(in);
        }

        @Override
        public Warning[] newArray(int size) {
            return new Warning[size];
        }
    };

    /**
     * For each declared field of WarningParcel, the value is looked up under the same name in this
     * map. Names with no entry give null, and any assignment that fails is caught and printed, so
     * that field keeps its default.
     */
    public WarningParcel getParcelData(){
        WarningParcel data = new WarningParcel();
        Field[] fields = data.getClass().getDeclaredFields();
        for (int i = 0 ; i < fields.length;i++) {
            try {
                fields[i].set(data,this.get(fields[i].getName()));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor one for one.
        dest.writeString(AreaScopeID);
        dest.writeDouble(BLng);
        dest.writeString(DeviceID);
        dest.writeString(CarNumber);
        dest.writeString(AlarmType);
        dest.writeString(PledgeCarID);
        dest.writeString(Type);
        dest.writeString(EqpName);
        dest.writeString(Lat);
        dest.writeString(CustomerName);
        dest.writeString(InternalNum);
        dest.writeDouble(Lng);
        dest.writeString(CarInfoID);
        dest.writeString(Remak);
        dest.writeString(PositionTime);
        dest.writeString(IMEI);
        dest.writeString(Address);
        dest.writeString(CarValue);
        dest.writeByte((byte) (IsChecked ? 1 : 0));
        dest.writeString(PledgementID);
        dest.writeString(PledgerName);
        dest.writeDouble(BLat);
        dest.writeString(ID);
        dest.writeString(carNumAndInter);
        dest.writeByte((byte) (ishowInfo ? 1 : 0));
        // The map is written after all the fields, so its values must be types that
        // Parcel.writeMap can handle.
        dest.writeMap(this);
    }
}
