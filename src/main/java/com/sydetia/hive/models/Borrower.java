/*
 * Holds one borrower and pledged-car record built from a server JSON object, and converts its date
 * and price fields for display. It moves between Android components as a Parcelable. The JSON
 * constructor fills the public fields by reflection, matching each JSON key to the field with the
 * same name. The Parcel constructor and writeToParcel copy the same fields by hand in one fixed
 * order. getMap exposes every declared field by name for callers that need a key-value view.
 */
package com.sydetia.hive.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Borrower implements Parcelable {
    //借务人信息

    public static final Creator<Borrower> CREATOR = new Creator<Borrower>() {
        @Override
        public Borrower createFromParcel(Parcel in) {
            return new Borrower(in);
        }

        @Override
        public Borrower[] newArray(int size) {
            return new Borrower[size];
        }
    };

    /**
     * Reflection returns every field declared in this class, static ones such as CREATOR included,
     * keyed by field name; a field that cannot be read is logged and left out of the map.
     */
    public Map<String, Object> getMap() {
        Field[] fields = this.getClass().getDeclaredFields();
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fields.length; i++) {
            try {
                String name = fields[i].getName();
                map.put(name, fields[i].get(this));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;

    }

    /**
     * Field names must equal the JSON keys exactly, since the reflective constructor looks each
     * key up by field name.
     */
    public double BLng = 0;
    public String Model = "";
    public String BS = "";
    public String DeviceID = "";
    public String ContractID = "";
    public String RepayMethod = "";
    public String VIN = "";
    public String InternalNum = "";
    public String PositionTime = "";
    public String ContractName = "";
    public String CarRemark = "";
    public double CarValue = 0;
    public String PledgementID = "";
    public double BLat = 0;
    public int BL = 0;
    public double Rate = 0;
    public String ReplayDay = "";
    public String PledgeTime = "";
    public String ConCarID = "";
    public String CarVersion = "";
    public String RepayTime = "";
    public String CarNumber = "";
    public String PledgeCarID = "";
    public int LoanTerm = 0;
    public int RateCycle = 0;
    public String CarBrand = "";
    public int RepayCycle = 0;
    public String CarInfoID = "";
    public String Remak = "";
    public String IMEI = "";
    public String Address = "";
    public String CreateTime = "";
    public String PledgerName = "";
    public String PositionID = "";
    public String CarDeviceID = "";
    public String formatPrice = "";//由CarValue生成
    public String snInner = "";//由CarNumber和InternalNum生成

    /**
     * Fields whose JSON key is missing or null keep their declared defaults. Each field is handled
     * in its own try, so a failing key is logged and the loop moves on to the next field.
     */
    public Borrower(JSONObject json) {

        Field[] fields = this.getClass().getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            try {
                String name = fields[i].getName();
                if (!json.isNull(name)) {
                    fields[i].set(this, json.get(name));
                }
                // Server dates arrive as "/Date(ms)/"; stripping the wrapper leaves epoch
                // milliseconds, formatted in the default time zone, so "/Date(0)/" becomes
                // "1970-01-01" under UTC. If the key was absent, the field is still empty,
                // parseLong throws, and the last catch logs it.
                if ("CreateTime".equals(name)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(Long.parseLong(CreateTime.replace("/Date(", "").replace(")/", "")));
                    CreateTime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
                }
                // RepayTime here and PledgeTime below go through the same conversion.
                if ("RepayTime".equals(name)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(Long.parseLong(RepayTime.replace("/Date(", "").replace(")/", "")));
                    RepayTime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

                }
                if ("PledgeTime".equals(name)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(Long.parseLong(PledgeTime.replace("/Date(", "").replace(")/", "")));
                    PledgeTime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
                }
                // CarValue was set earlier in this same iteration, so formatPrice rounds it to a
                // whole number: 12345.6 becomes "￥12346".
                if ("CarValue".equals(name)) {
                    formatPrice = "￥" + Math.round(CarValue);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        // Built after the loop so both parts hold their final values; "A123" and "07" give
        // "A123/07".
        snInner = CarNumber + "/" + InternalNum;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one place without the other shifts every later value.
     */
    protected Borrower(Parcel in) {
        BLng = in.readDouble();
        Model = in.readString();
        BS = in.readString();
        DeviceID = in.readString();
        ContractID = in.readString();
        RepayMethod = in.readString();
        VIN = in.readString();
        InternalNum = in.readString();
        PositionTime = in.readString();
        ContractName = in.readString();
        CarRemark = in.readString();
        CarValue = in.readDouble();
        PledgementID = in.readString();
        BLat = in.readDouble();
        BL = in.readInt();
        Rate = in.readDouble();
        ReplayDay = in.readString();
        PledgeTime = in.readString();
        ConCarID = in.readString();
        CarVersion = in.readString();
        RepayTime = in.readString();
        CarNumber = in.readString();
        PledgeCarID = in.readString();
        LoanTerm = in.readInt();
        RateCycle = in.readInt();
        CarBrand = in.readString();
        RepayCycle = in.readInt();
        CarInfoID = in.readString();
        Remak = in.readString();
        IMEI = in.readString();
        Address = in.readString();
        CreateTime = in.readString();
        PledgerName = in.readString();
        PositionID = in.readString();
        CarDeviceID = in.readString();
        formatPrice = in.readString();
        snInner = in.readString();
    }

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Also writes the derived formatPrice and snInner, so the unparcelled copy needs no
     * recomputation and keeps the dates already formatted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeDouble(BLng);
        dest.writeString(Model);
        dest.writeString(BS);
        dest.writeString(DeviceID);
        dest.writeString(ContractID);
        dest.writeString(RepayMethod);
        dest.writeString(VIN);
        dest.writeString(InternalNum);
        dest.writeString(PositionTime);
        dest.writeString(ContractName);
        dest.writeString(CarRemark);
        dest.writeDouble(CarValue);
        dest.writeString(PledgementID);
        dest.writeDouble(BLat);
        dest.writeInt(BL);
        dest.writeDouble(Rate);
        dest.writeString(ReplayDay);
        dest.writeString(PledgeTime);
        dest.writeString(ConCarID);
        dest.writeString(CarVersion);
        dest.writeString(RepayTime);
        dest.writeString(CarNumber);
        dest.writeString(PledgeCarID);
        dest.writeInt(LoanTerm);
        dest.writeInt(RateCycle);
        dest.writeString(CarBrand);
        dest.writeInt(RepayCycle);
        dest.writeString(CarInfoID);
        dest.writeString(Remak);
        dest.writeString(IMEI);
        dest.writeString(Address);
        dest.writeString(CreateTime);
        dest.writeString(PledgerName);
        dest.writeString(PositionID);
        dest.writeString(CarDeviceID);
        dest.writeString(formatPrice);
        dest.writeString(snInner);
    }
}
