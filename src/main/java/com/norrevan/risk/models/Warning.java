package com.norrevan.risk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One alarm record, usable both as fields and as a map for SimpleAdapter and WarningParcel. The
 * type parameters are not used; the map is always String to Object.
 */
public class Warning<K, V> extends HashMap<String, Object> implements Parcelable {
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

    /**
     * Each declared field whose name is a non-null key of json takes that value and is also put
     * in the map under that name. A value that does not fit its field (e.g. a number for a String
     * field) is skipped in both. carNumAndInter is then built as "customer/plate/number".
     */
    public Warning(JSONObject json) {
        Field[] fields = getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            try {
                if (!json.isNull(name) && !"carNumAndInter".equals(name)) {
                    fields[i].set(this, json.get(name));
                    put(name, json.get(name));
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        carNumAndInter = CustomerName + "/" + CarNumber + "/" + InternalNum;
        put("carNumAndInter", carNumAndInter);
    }

    /**
     * Reads in the order writeToParcel writes: the fields, then the map entries.
     */
    protected Warning(Parcel in) {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        dest.writeMap(this);
    }
}
