/*
 * Lists Car entries, each with a check box whose state is written straight into that Car's
 * BindGeoFence flag, so the caller's list holds the selection. getView inflates a new row per call
 * and binds a Hold that carries its Car. xUtils attaches the check box listener to that Hold
 * during injection.
 */
package com.norrevan.risk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.models.Car;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceAdapter extends BaseAdapter {
    private List<Car> data = new ArrayList<>();

    public DeviceAdapter(List<Car> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) x.app().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lv = inflater.inflate(R.layout.item_search_car, null);

        Car car = data.get(position);

        Hold hold = new Hold(car);
        x.view().inject(hold,lv);
        lv.setTag(hold); // xUtils holds the handler weakly; the row keeps it alive
        hold.carSn.setText(car.CarNumber);
        hold.infotext.setText(car.information);
        hold.checkBox.setVisibility(View.VISIBLE);
        // The listener is already attached here, so if the value differs from the freshly inflated
        // box it fires and writes the same value back to the Car, leaving the model unchanged.
        hold.checkBox.setChecked(car.BindGeoFence);

        return lv;
    }

    class Hold{
        private Car car;

        public Hold(Car car) {
            this.car = car;
        }

        @ViewInject(R.id.car_sn)
        public TextView carSn;
        @ViewInject(R.id.pfname)
        public TextView infotext;
        @ViewInject(R.id.checkBox)
        public CheckBox checkBox;

        @Event(type = CheckBox.OnCheckedChangeListener.class, value = R.id.checkBox)
        private void changeCheck(CompoundButton btn, boolean isChecked){
            // Changes the Car object taken from the caller's list, so the caller sees the new
            // flag.
            car.BindGeoFence = isChecked;
        }
    }
}
