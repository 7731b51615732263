/*
 * Holds one pledged-car loan record, filled from a server JSON object by reflection and passed
 * between Android components as a Parcelable. The JSON constructor copies each declared field
 * whose name matches a non-null key, rewrites three server dates as yyyy-MM-dd, and derives
 * formatPrice and snInner. getMap turns the fields back into a name-to-value map. writeToParcel
 * and the Parcel constructor must keep the same field order and types.
 */
package com.norrevan.risk.models;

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
	public double BLng = 0.0;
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
	public double CarValue = 0.0;
	public String PledgementID = "";
	public double BLat = 0.0;
	public int BL = 0;
	public double Rate = 0.0;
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

	/**
	 * Derived display fields, filled after parsing rather than read from the server's keys.
	 */
	public String formatPrice = "";
	public String snInner = "";

	public Borrower(JSONObject obj) {

		// fill every declared field whose name appears as a key in the JSON
		Field[] fields = this.getClass().getDeclaredFields();

		for (int i = 0; i < fields.length; i++) {
			try {
				String name = fields[i].getName();
				// All data fields are public, so set() works without setAccessible; a value that
				// can't be unwrapped or widened to the field's type, such as a string into a
				// double field, throws IllegalArgumentException, which is caught below and leaves
				// the default.
				if (!obj.isNull(name)) {
					fields[i].set(this, obj.get(name));

				}

				// Server dates arrive as "/Date(millis)/"; stripping the wrapper leaves epoch
				// millis, e.g. "/Date(86400000)/" gives 86400000, formatted in the device's time
				// zone. If the key was missing, the field is "", parseLong throws, and the
				// catch-all leaves it empty.
				if ("CreateTime".equals(name)) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(Long.parseLong(CreateTime.replace(
							"/Date(", "").replace(")/", "")));
					CreateTime = new SimpleDateFormat("yyyy-MM-dd")
							.format(calendar.getTime());
				}
				if ("RepayTime".equals(name)) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(Long.parseLong(RepayTime.replace(
							"/Date(", "").replace(")/", "")));
					RepayTime = new SimpleDateFormat("yyyy-MM-dd")
							.format(calendar.getTime());
				}
				if ("PledgeTime".equals(name)) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(Long.parseLong(PledgeTime.replace(
							"/Date(", "").replace(")/", "")));
					PledgeTime = new SimpleDateFormat("yyyy-MM-dd")
							.format(calendar.getTime());
				}

				if ("CarValue".equals(name)) {

					// Rounds to the nearest whole unit, e.g. 123456.6 becomes "￥123457"; this runs
					// right after CarValue is set in the same iteration.
					formatPrice = "￥" + Math.round(this.CarValue);

				}

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Any other failure, such as a bad date or a type mismatch, is printed, and the
				// loop moves on to the next field.
				System.out.println(e);
			}
		}

		// Runs after the loop so both parts are filled, e.g. CarNumber "A1" and InternalNum "7"
		// give "A1/7"; a missing part stays as its empty default.
		snInner = CarNumber + "/" + InternalNum;
	}

	/**
	 * Includes every declared field, with the already formatted dates, the derived fields, and the
	 * static CREATOR, since getDeclaredFields also returns static fields.
	 */
	public Map<String, Object> getMap() {
		Field[] fields = this.getClass().getDeclaredFields();
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < fields.length; i++) {
			try {
				String key = fields[i].getName();
				Object value = fields[i].get(this);
				params.put(key, value);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel stores values by position, so this order must match the read order in
		// Borrower(Parcel) exactly.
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

	public static final Parcelable.Creator<Borrower> CREATOR = new Parcelable.Creator<Borrower>() {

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
	 * Reads in the order writeToParcel writes; the JSON date conversion is not redone, so dates
	 * stay as already formatted.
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
}
