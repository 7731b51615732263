/*
 * Lists Cars as item_search_car rows, each with a checkbox showing the car's BindGeoFence flag.
 * Ticking or unticking a box writes the new state straight back into that Car, so the caller's
 * list ends up holding the user's choices.
 */
package com.sydetia.hive.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sydetia.hive.R;
import com.sydetia.hive.models.Car;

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
        LayoutInflater layoutInflater = (LayoutInflater) x.app().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lv = layoutInflater.inflate(R.layout.item_search_car, null);
        Car car=data.get(position);
        // The Hold is built with this row's car before injection, so its checkbox handler writes
        // to the right object.
        Hold hold = new Hold(car);
        x.view().inject(hold, lv);
        lv.setTag(hold); // xUtils holds the handler weakly; the row keeps it alive
        hold.carSn.setText(car.CarNumber);
        hold.infotext.setText(car.information);
        hold.checkBox.setVisibility(View.VISIBLE);
        // This runs after inject has registered changeCheck, so any state change fires the
        // handler, which writes the same value back into the car.
        hold.checkBox.setChecked(car.BindGeoFence);

        return lv;
    }

    class Hold {
        private Car car;

        public Hold(Car car){
            this.car=car;
        }

        @ViewInject(R.id.car_sn)
        public TextView carSn;
        @ViewInject(R.id.pfname)
        public TextView infotext;
        @ViewInject(R.id.checkBox)
        public CheckBox checkBox;

        @Event(value = R.id.checkBox, type = CompoundButton.OnCheckedChangeListener.class)
        private void changeCheck(CompoundButton check,boolean bl){
            // Updates the shared Car object in place; nothing else is notified.
            car.BindGeoFence=bl;
        }
    }
}
