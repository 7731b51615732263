/*
 * Models one vehicle and its tracking device as returned by the server, filling public fields from
 * JSON by reflection and carrying them between Android components as a Parcelable. The JSON
 * constructor copies keys that match field names, parses nested OBD data and two date fields, and
 * normalises IsOnline. It then builds the display string information. writeToParcel and the Parcel
 * constructor must list the same fields in the same order, and obdField is not among them. getMap
 * gives a view of all declared fields keyed by field name.
 */
package com.sydetia.hive.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//车辆对象模型
public class Car implements Parcelable {

    //车辆状态
    public String[] statusStr = {
            "正常",
            "设备已过期",
            "设备未定位"
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as single bytes, 1 for true; the Parcel constructor turns any nonzero
     * byte back into true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // statusStr is written too, so the receiving side gets the sender's array rather than the
        // declared literal.
        dest.writeStringArray(this.statusStr);
        dest.writeString(CarNumber);
        dest.writeString(PledgerName);
        dest.writeString(CarInfoID);
        dest.writeString(CarBrandID);
        dest.writeString(CarBrandName);
        dest.writeString(CarBrandImgUrl);
        dest.writeString(CarDeviceID);
        dest.writeString(DeviceID);
        dest.writeByte((byte) (BindGeoFence ? 1 : 0));
        dest.writeByte((byte) (HighFrequency ? 1 : 0));
        dest.writeString(Model);
        dest.writeString(InternalNum);// "内部编号"
        dest.writeString(IMEI);
        dest.writeDouble(Lng);
        dest.writeDouble(Lat);
        dest.writeDouble(BLng);
        dest.writeDouble(BLat);
        dest.writeString(Address);
        dest.writeFloat(Speed);
        dest.writeInt(Direction);
        dest.writeString(PositionTime);
        dest.writeInt(Type);//0-6静止 10-16行驶 20-26 报警
        dest.writeInt(BL);
        dest.writeString(BS);// "(车)0:未检测1:未登录2:未定位3:停车4:熄火5:行驶6:钥匙离线"
        dest.writeByte((byte) (IsOnline ? 1 : 0));
        dest.writeInt(Status);//设备状态 体现在报警
        dest.writeByte((byte) (IsBindCar ? 1 : 0));
        dest.writeFloat(YdayMileage);
        dest.writeByte((byte) (isTrack ? 1 : 0));
        dest.writeByte((byte) (ishowInfo ? 1 : 0));
        dest.writeString(information);
        dest.writeString(StatusInfo);
        dest.writeByte((byte) (IsTrack ? 1 : 0));
        dest.writeString(DeviceType);
        dest.writeString(SimNum);
        dest.writeString(ValidEnd);
        dest.writeString(ValidFrom);

    }


    /**
     * Mirrors writeToParcel field by field; obdField is never read, so it stays null on a copy
     * made from a Parcel, while the other fields' initial values are overwritten by the parcelled
     * ones.
     */
    protected Car(Parcel in) {
        statusStr = in.createStringArray();
        CarNumber = in.readString();
        PledgerName = in.readString();
        CarInfoID = in.readString();
        CarBrandID = in.readString();
        CarBrandName = in.readString();
        CarBrandImgUrl = in.readString();
        CarDeviceID = in.readString();
        DeviceID = in.readString();
        BindGeoFence = in.readByte() != 0;
        HighFrequency = in.readByte() != 0;
        Model = in.readString();
        InternalNum = in.readString();
        IMEI = in.readString();
        Lng = in.readDouble();
        Lat = in.readDouble();
        BLng = in.readDouble();
        BLat = in.readDouble();
        Address = in.readString();
        Speed = in.readFloat();
        Direction = in.readInt();
        PositionTime = in.readString();
        Type = in.readInt();
        BL = in.readInt();
        BS = in.readString();
        IsOnline = in.readByte() != 0;
        Status = in.readInt();
        IsBindCar = in.readByte() != 0;
        YdayMileage = in.readFloat();
        isTrack = in.readByte() != 0;
        ishowInfo = in.readByte() != 0;
        information = in.readString();
        StatusInfo = in.readString();
        IsTrack = in.readByte() != 0;
        DeviceType = in.readString();
        SimNum = in.readString();
        ValidEnd = in.readString();
        ValidFrom = in.readString();
    }

    /**
     * Creates cars through the protected Parcel constructor for Android's Parcelable machinery.
     */
    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            return new Car(in);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    /**
     * Includes every field declared in Car, such as statusStr, obdField and the static CREATOR,
     * keyed by field name; unreadable fields are logged and skipped.
     */
    public Map<String, Object> getMap() {
        Field[] fields = this.getClass().getDeclaredFields();

        Map<String, Object> pairs = new HashMap<>();
        for (int i = 0; i < fields.length; i++) {

            try {
                String name = fields[i].getName();
                pairs.put(name, fields[i].get(this));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return pairs;
    }

    /**
     * Defaults such as this placeholder text remain when the JSON lacks the key or holds null, so
     * a car with no number still shows a label.
     */
    public String CarNumber = "（无车辆）";
    public String PledgerName = "";
    public String CarInfoID = "";
    public String CarBrandID = "";
    public String CarBrandName = "";
    public String CarBrandImgUrl = "";
    public String CarDeviceID = "";
    public String DeviceID = "";
    public boolean BindGeoFence = false;
    public boolean HighFrequency = false;
    public String Model = "";
    public String InternalNum = "";//内部编号
    public String IMEI = "";
    public double Lng = 0;
    public double Lat = 0;
    public double BLng = 0;
    public double BLat = 0;
    /**
     * Address likewise keeps its placeholder when no address comes back.
     */
    public String Address = "(暂无地址)";
    public float Speed = 0;
    public int Direction = 0;
    public String PositionTime = "";
    public int Type = 0;//0-6静止 10-16行驶 20-26 报警
    public int BL = 0;
    public String BS = "";//"(车)0:未检测1:未登录2:未定位3:停车4:熄火5:行驶6:钥匙离线"
    public boolean IsOnline = false;
    public int Status = 0;//设备状态 体现在报警
    public boolean IsBindCar = false;
    public float YdayMileage = 0;//昨日里程
    /**
     * Stays null unless the JSON holds a non-null obdField object.
     */
    public OBD obdField = null;//OBD
    //自定义 参数
    public boolean isTrack = false;//是否追踪勾选
    public boolean ishowInfo = false;//不勾选显示（车辆号码或内部编号）
    public String information = "";//车辆显示的信息内容
    public String StatusInfo = "";

    /**
     * Filled from JSON like the other fields, except ValidEnd and ValidFrom, which the constructor
     * reformats.
     */
    public String DeviceType = "";
    public String SimNum = "";
    public String ValidEnd = "";//服务时间
    public String ValidFrom = "";
    public boolean IsTrack = false;

    /**
     * Keys are matched to fields case-sensitively by Java name, and each field has its own try, so
     * one bad value is logged and the rest still load.
     */
    public Car(JSONObject json) {

        Field[] fields = this.getClass().getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            try {
                String name = fields[i].getName();
                // The excluded keys get special handling below; all other keys are copied by exact
                // field name. Field.set cannot narrow a Double, so a float field such as Speed is
                // read as a double and narrowed here.
                if (!json.isNull(name) && !"obdField".equals(name) && !"PositionTime".equals(name)
                        && !"IsOnline".equals(name) && !"ValidEnd".equals(name) && !"ValidFrom".equals(name))
                    fields[i].set(this, fields[i].getType() == float.class ? (float) json.getDouble(name) : json.get(name));
                // The nested object gets its own reflective copy into an OBD instance.
                if (!json.isNull("obdField") && "obdField".equals(name))
                    obdField = new OBD(json.getJSONObject("obdField"));

                if (!json.isNull("PositionTime") && "PositionTime".equals(name))
                    PositionTime = json.getString("PositionTime");
                // ValidEnd and ValidFrom arrive as "/Date(ms)/"; the digits inside the wrapper are
                // epoch milliseconds, shown with date and time in the default time zone, so
                // "/Date(0)/" gives "1970-01-01 00:00:00" under UTC.
                if (!json.isNull("ValidEnd") && "ValidEnd".equals(name))
                    ValidEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(json.getString("ValidEnd").replace("/Date(", "").replace(")/", ""))));
                if (!json.isNull("ValidFrom") && "ValidFrom".equals(name))
                    ValidFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(json.getString("ValidFrom").replace("/Date(", "").replace(")/", ""))));
                // IsOnline may come as an integer or a boolean; only the integer 1 or true count
                // as online, so 0 or 2 give false.
                if (!json.isNull("IsOnline") && "IsOnline".equals(name)) {
                    IsOnline = json.get("IsOnline") instanceof Integer ? json.getInt("IsOnline") == 1 : json.getBoolean("IsOnline");
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        // Built after the loop from the final values; with only PledgerName set to "A", this reads
        // "A//".
        information = PledgerName + "/" + InternalNum + "/" + Model;

    }

    /**
     * Holds on-board diagnostic readings filled from the nested obdField object; its fields stay
     * zero when a key is missing or null.
     */
    class OBD {
        public float mileage = 0;//总里程
        public int acc = 0;//acc
        public float templh = 0;//瞬间油耗
        public float averagelh = 0;//平均油耗
        public float Totaloil = 0;//总油耗(自安装以来总油耗)
        public float enginec = 0;//负载百分比
        public float carc = 0;//发动机实际扭矩
        public float pipekpa = 0;//进气管压力
        public float voltage = 0;//OBD工作电压
        public int ecm = 0;//ecm(EngineControlModule )发动机控制模块
        public int abs = 0;//abs(Anti-lock Braking System) 防抱死刹车系统
        public int srs = 0;//srs(SupplementalRestraintSystem) 辅助约束系统
        public int errenginoil = 0;//故障灯(engine maintenance checking system) 发动机故障灯
        public int errtirepress = 0;//胎压报警
        public int errmaintain = 0;//是否需要保养
        public int rpm = 0;//发动机转速


        /**
         * Fields are copied by exact key name. Float fields are read as doubles and narrowed,
         * since Field.set cannot narrow a JSON decimal.
         */
        public OBD(JSONObject json) {
            Field[] fields = this.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                try {

                    // Only access and JSON errors are caught per field; any other exception from
                    // set leaves this constructor, and Car's catch-all logs it, leaving obdField
                    // null.
                    if (!json.isNull(fields[i].getName())) {
                        fields[i].set(this, fields[i].getType() == float.class ? (float) json.getDouble(fields[i].getName()) : json.get(fields[i].getName()));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
