/*
 * Holds one vehicle's tracking record (identity, position, speed, online state and service dates)
 * plus an optional OBD readout in the inner class OBD. The JSON constructor fills fields by
 * reflection, matching each declared field name to a response key. Five keys get their own
 * handling: obdField becomes a nested OBD, ValidEnd and ValidFrom are reformatted from a
 * /Date(ms)/ string, and IsOnline accepts 0/1 or a boolean. getMap exposes the same fields by
 * name, and the Parcelable members flatten the plain fields into a Parcel and back in one fixed
 * order.
 */
package com.norrevan.risk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Car implements Parcelable {
    public String [] statusStr = new String []{"正常","设备已过期","设备未定位"};
    /**
     * Defaults remain for any key the response omits or sends as null, so readers get these
     * placeholder strings rather than null.
     */
    public String CarNumber = "（无车辆）";
    public String PledgerName = "", CarInfoID = "", CarBrandID = "", CarBrandName = "", CarBrandImgUrl = "", CarDeviceID = "";
    public String DeviceID = "";
    public boolean BindGeoFence = false, HighFrequency = false;
    public String Model = "", InternalNum = "", IMEI = "";
    /**
     * Each pair is filled only from its own key; a JSON integer such as 120 fits because Field.set
     * widens int to double.
     */
    public double Lng = 0, Lat = 0, BLng = 0.0, BLat = 0.0;
    public String Address = "(暂无地址)";
    public float  Speed = 0;
    public int Direction = 0;
    public String PositionTime = "";
    public int Type = 0, BL = 0;
    public String BS = "";
    public boolean IsOnline = false;
    public int Status = 0;
    public boolean IsBindCar = false;
    public float YdayMileage = 0;
    /**
     * Keys match field names case-sensitively, so isTrack here and IsTrack below come from
     * different JSON keys and travel through the parcel separately.
     */
    public boolean isTrack = false;

    /**
     * Parsed from the nested obdField object by the same reflective rule as Car: each declared
     * field takes the same-named JSON value when it is present and non-null.
     */
    class OBD {
        public float mileage = 0;
        public int acc = 0;
        public float templh = 0;
        public float averagelh = 0;
        public float Totaloil = 0;
        public float enginec = 0;
        public float carc = 0;
        public float pipekpa = 0;
        public float voltage = 0;
        public int ecm = 0;
        public int abs = 0;
        public int srs = 0;
        public int errenginoil = 0;
        public int errtirepress = 0;
        public int errmaintain = 0;
        public int rpm = 0;

        /**
         * Only IllegalAccessException and JSONException are caught here. A value of an unfitting
         * type, such as text for rpm, makes Field.set throw IllegalArgumentException; it leaves
         * this constructor and is caught in Car's loop, so obdField stays null.
         */
        public OBD(JSONObject info) {
            Field[] fields = getClass().getDeclaredFields();//根据车辆信息中的Key对应所有的字段
            for (int index = 0; index < fields.length; index++) {//遍历所有属性
                try {
                    // Field.set only unwraps and widens, so a float field is read as a double and
                    // narrowed here; a JSON decimal (Double) would not fit it.
                    if (!info.isNull(fields[index].getName()))
                        fields[index].set(this, fields[index].getType() == float.class ? (float) info.getDouble(fields[index].getName()) : info.get(fields[index].getName()));//如果响应报文中存在该字段则赋值
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Stays null unless the response carries a non-null obdField object that parses without an
     * uncaught error.
     */
    public OBD obdField = null;

    public boolean ishowInfo = false;
    /**
     * Rebuilt at the end of the JSON constructor, so an information key in the response never
     * survives.
     */
    public String information  = "";


    public String StatusInfo = "";//车辆状况（正常、已过期、未定位）
    public boolean IsTrack = false;//开关轨迹
    public String DeviceType = "";//设备类型
    public String SimNum = "";//SIM卡号
    public String ValidEnd = "";//设备到期时间
    public String ValidFrom = "";//设备起始时间

    /**
     * Every declared field, static CREATOR included, is visited once. The generic branch copies
     * the JSON value unless the name is one of five keys that have their own branch below, and
     * each of those runs only on the pass for its field.
     */
    public Car(JSONObject info) {
        Field[] fields = getClass().getDeclaredFields();//根据车辆信息中的Key对应所有的字段
        for (int index = 0; index < fields.length; index++) {//遍历所有属性
            try {
                String key_name = fields[index].getName();//取字段名
                if (null != info) {
                    if (!info.isNull(key_name) && !"obdField".equals(key_name)
                            && !"PositionTime".equals(key_name) && !"IsOnline".equals(key_name)
                            && !"ValidEnd".equals(key_name) && !"ValidFrom".equals(key_name))//如果响应报文中存在该字段则赋值
                        fields[index].set(this, fields[index].getType() == float.class ? (float) info.getDouble(key_name) : info.get(key_name));
                }
                if (null != info && !info.isNull("obdField") && "obdField".equals(key_name))
                    obdField = new OBD(info.getJSONObject("obdField"));
                if (null != info && !info.isNull("PositionTime") && "PositionTime".equals(key_name))
                    PositionTime = info.getString("PositionTime");
                // With a null info, this isNull call throws NullPointerException on every pass;
                // the last catch absorbs it, so all fields keep their defaults and information
                // becomes //.
                if (!info.isNull("ValidEnd") && "ValidEnd".equals(key_name)) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String str = info.getString("ValidEnd");
                    // Stripping the /Date( and )/ wrapper leaves a millisecond count: /Date(1500)/
                    // gives 1500 ms after the epoch, formatted in the default time zone. Extra
                    // text such as an offset makes parseLong throw NumberFormatException, and
                    // ValidEnd stays empty.
                    Date date = new Date(Long.parseLong(str.replace("/Date(", "").replace(")/", "")));
                    ValidEnd = f.format(date);
                }
                // Same conversion as ValidEnd, with its own formatter.
                if (!info.isNull("ValidFrom") && "ValidFrom".equals(key_name)) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String str = info.getString("ValidFrom");
                    Date date = new Date(Long.parseLong(str.replace("/Date(", "").replace(")/", "")));
                    ValidFrom = f.format(date);
                }
                // IsOnline may arrive as an Integer, where only 1 means online, or as a boolean
                // read through getBoolean.
                if (null != info && !info.isNull("IsOnline") && "IsOnline".equals(key_name)) //如果响应报文中存在该字段则赋值
                    IsOnline = (info.get("IsOnline") instanceof Integer) ? (info.getInt("IsOnline") == 1) : info.getBoolean("IsOnline");

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                System.out.println(ex);
            }
        }
        // Built after the loop so it sees the final PledgerName, InternalNum and Model whatever
        // the field order; for example, P, 07 and M1 give P/07/M1.
        information = this.PledgerName+"/"+this.InternalNum+"/"+this.Model;
    }

    /**
     * One entry per declared field, keyed by its name, with primitives boxed by Field.get; static
     * CREATOR is included too, and obdField may map to null.
     */
    public Map<String, Object> getMap() {
        Field[] fields = getClass().getDeclaredFields();
        Map<String, Object> fields_map = new HashMap<String, Object>();
        for (int index = 0; index < fields.length; index++) {//遍历所有属性
            String key_name = null;
            try {
                key_name = fields[index].getName();//取字段名
                fields_map.put(key_name, fields[index].get(this));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fields_map;
    }

    /**
     * Android reads this static field by name to rebuild Car objects from a Parcel;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            return new Car(in);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * A Parcel stores values without names, so Car(Parcel) must read them back in exactly this
     * order and with matching types; a new field needs the same position in both. Booleans go as a
     * byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.statusStr);
        dest.writeString(this.CarNumber);
        dest.writeString(this.PledgerName);
        dest.writeString(this.CarInfoID);
        dest.writeString(this.CarBrandID);
        dest.writeString(this.CarBrandName);
        dest.writeString(this.CarBrandImgUrl);
        dest.writeString(this.CarDeviceID);
        dest.writeString(this.DeviceID);
        dest.writeByte((byte) (this.BindGeoFence ? 1 : 0));
        dest.writeByte((byte) (this.HighFrequency ? 1 : 0));
        dest.writeString(this.Model);
        dest.writeString(this.InternalNum);
        dest.writeString(this.IMEI);
        dest.writeDouble(this.Lng);
        dest.writeDouble(this.Lat);
        dest.writeDouble(this.BLng);
        dest.writeDouble(this.BLat);
        dest.writeString(this.Address);
        dest.writeFloat(this.Speed);
        dest.writeInt(this.Direction);
        dest.writeString(this.PositionTime);
        dest.writeInt(this.Type);
        dest.writeInt(this.BL);
        dest.writeString(this.BS);
        dest.writeByte((byte) (this.IsOnline ? 1 : 0));
        dest.writeInt(this.Status);
        dest.writeByte((byte) (this.IsBindCar ? 1 : 0));
        dest.writeFloat(this.YdayMileage);
        dest.writeByte((byte) (this.isTrack ? 1 : 0));
        dest.writeByte((byte) (this.ishowInfo ? 1 : 0));
        dest.writeString(this.information);
        dest.writeString(this.StatusInfo);
        dest.writeByte((byte) (this.IsTrack ? 1 : 0));
        dest.writeString(this.DeviceType);
        dest.writeString(this.SimNum);
        dest.writeString(this.ValidEnd);
        dest.writeString(this.ValidFrom);
    }

    /**
     * Mirrors writeToParcel step for step, a byte counting as true when non-zero; fields absent
     * from that list keep their declared initial values.
     */
    protected Car(Parcel in) {
        this.statusStr = in.createStringArray();
        this.CarNumber = in.readString();
        this.PledgerName = in.readString();
        this.CarInfoID = in.readString();
        this.CarBrandID = in.readString();
        this.CarBrandName = in.readString();
        this.CarBrandImgUrl = in.readString();
        this.CarDeviceID = in.readString();
        this.DeviceID = in.readString();
        this.BindGeoFence = in.readByte() != 0;
        this.HighFrequency = in.readByte() != 0;
        this.Model = in.readString();
        this.InternalNum = in.readString();
        this.IMEI = in.readString();
        this.Lng = in.readDouble();
        this.Lat = in.readDouble();
        this.BLng = in.readDouble();
        this.BLat = in.readDouble();
        this.Address = in.readString();
        this.Speed = in.readFloat();
        this.Direction = in.readInt();
        this.PositionTime = in.readString();
        this.Type = in.readInt();
        this.BL = in.readInt();
        this.BS = in.readString();
        this.IsOnline = in.readByte() != 0;
        this.Status = in.readInt();
        this.IsBindCar = in.readByte() != 0;
        this.YdayMileage = in.readFloat();
        this.isTrack = in.readByte() != 0;
        this.ishowInfo = in.readByte() != 0;
        this.information = in.readString();
        this.StatusInfo = in.readString();
        this.IsTrack = in.readByte() != 0;
        this.DeviceType = in.readString();
        this.SimNum = in.readString();
        this.ValidEnd = in.readString();
        this.ValidFrom = in.readString();
    }
}
