/*
 * Carries one warning record as public fields, with empty-string and zero defaults, and lets
 * Android pass it between components as a Parcelable. writeToParcel flattens the fields in a fixed
 * sequence. The Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence. A separate constructor fills fields by reflection from a key-value map.
 */
package com.norrevan.risk.models;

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
    public String carNumAndInter = "";

    /**
     * Reads must mirror writeToParcel's order and types exactly; Parcel stores no field names, so
     * adding, removing or reordering a field on only one side shifts every later value into the
     * wrong field.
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
        // The boolean travels as one byte, and any nonzero value reads back as true.
        IsChecked = in.readByte() != 0;
        PledgementID = in.readString();
        PledgerName = in.readString();
        BLat = in.readDouble();
        ID = in.readString();
        carNumAndInter = in.readString();
    }

    /**
     * Entry point the framework uses to rebuild instances through the Parcel constructor; newArray
     * returns an array filled with nulls.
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

    public WarningParcel() {

    }

    // Copies every non-null map entry whose key matches a declared field name.
    public WarningParcel(Map<String, Object> map) {
        // Only fields declared on the runtime class are visited. A value must already fit the
        // field's type: a Double for Lng is unboxed, but a String for Lng makes set throw
        // IllegalArgumentException, which is not caught here.
        Field[] fields = this.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            try {
                // Absent keys and null values leave the field at its default.
                if (map.get(name) != null) {
                    fields[i].set(this, map.get(name));
                }
            } catch (IllegalAccessException e) {
                // A failed assignment is only logged, and the loop continues with the next field.
                e.printStackTrace();
            }
        }
    }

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
    }
}
