/*
 * Carries one alarm record's fields between Android components. It can be filled by reflection
 * from a map keyed by field name, or rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order and types, or every later field is
 * read misaligned.
 */
package com.sydetia.hive.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.Map;

public class WarningParcel implements Parcelable {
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
    public String carNumAndInter="";//车牌号+内部编号（用于搜索提供匹配方式）


    /**
     * Each declared field whose name is a key with a non-null value takes that value; absent or
     * null entries keep the defaults. The value must already fit the field type, e.g. a Double for
     * BLng, or Field.set throws an unchecked exception that is not caught here.
     */
    public WarningParcel(Map<String, Object> map) {
        Field[] fs = this.getClass().getDeclaredFields();
        for (int i = 0; i < fs.length; i++) {
            try {
                String name = fs[i].getName();
                if (map.get(name) != null) {
                    fs[i].set(this, map.get(name));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected WarningParcel(Parcel in) {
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
        // The boolean travels as one byte: 1 for true, 0 for false.
        IsChecked = in.readByte() != 0;
        PledgementID = in.readString();
        PledgerName = in.readString();
        BLat = in.readDouble();
        ID = in.readString();
        carNumAndInter = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Leaves every field at its default: empty strings, zero coordinates, unchecked.
     */
    public WarningParcel() {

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
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<WarningParcel> CREATOR = new Creator<WarningParcel>() {
        @Override
        public WarningParcel createFromParcel(Parcel in) {
            return new WarningParcel(in);
        }

        @Override
        public WarningParcel[] newArray(int size) {
            return new WarningParcel[size];
        }
    };
}
