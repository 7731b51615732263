/*
 * Builds one row per Car, filling in the address, the number, a combined pledger/internal
 * number/model label, an online icon and a horizontal bar scaled by the car's BL value. Each call
 * to getView inflates a fresh row and injects a new Hold, so no state is shared between rows. The
 * list passed in is kept by reference, so changes to it show once the owner notifies the adapter.
 */
package com.norrevan.risk.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrevan.risk.R;
import com.norrevan.risk.models.Car;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarAdapter extends BaseAdapter {
    private List<Car> data = new ArrayList<>();

    public CarAdapter(List<Car> data) {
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
        View lv = inflater.inflate(R.layout.item_car, null);
        Hold hold = new Hold();
        x.view().inject(hold,lv);

        Car car = data.get(position);
        hold.addr.setText(car.Address);
        hold.carSn.setText(car.CarNumber);
        // Joins the three fields with slashes; a null field appears as the text null.
        hold.fname.setText(car.PledgerName + "/" + car.InternalNum + "/" + car.Model);
        // The status label is shown for every BS value except the literal compared here, including
        // when BS is null.
        hold.status.setVisibility("正常".equals(car.BS)? View.GONE: View.VISIBLE);
        hold.fname_.setText(car.PledgerName);
        hold.device.setText(car.DeviceID);
        if(car.IsOnline){
            hold.isonline.setBackgroundResource(R.drawable.icon_car_status);
        }else{
            hold.isonline.setBackgroundResource(R.drawable.icon_car_status_gray);
        }

        // The fill takes the height of the green bar image.
        hold.fill.getLayoutParams().height = BitmapFactory.decodeResource(x.app().getResources(),R.drawable.bg_bl_green).getHeight();
        int width = BitmapFactory.decodeResource(x.app().getResources(),R.drawable.bg_bl_green).getWidth();
        // Integer math runs left to right, so the fill spans BL percent of 90 percent of the image
        // width; for a width of 200 and BL 40, 200*90/100 is 180, then 180*40/100 is 72 pixels.
        hold.fill.getLayoutParams().width = width * 90/100 * car.BL/100;
        // Below 50 the fill turns orange and the background switches to the orange image; with BL
        // 40 from the example above, this branch is taken.
        if(car.BL < 50){
            hold.fill.setBackgroundColor(Color.argb(255, 0xFF, 0x9C, 0x00));//填充橙色
            hold.bg.setImageResource(R.drawable.bg_bl_orange);
        }

        return lv;
    }

    /**
     * Fields are filled by xUtils injection from the row layout, matched by the ids in the
     * annotations.
     */
    class Hold{
        @ViewInject(R.id.address)
        public TextView addr;
        @ViewInject(R.id.car_sn)
        public TextView carSn;
        @ViewInject(R.id.fnameinfo)
        public TextView fname;
        @ViewInject(R.id.status)
        public TextView status;
        @ViewInject(R.id.fname)
        public TextView fname_;
        @ViewInject(R.id.isonline)
        public TextView isonline;
        @ViewInject(R.id.deviceSn)
        public TextView device;
        @ViewInject(R.id.item_car_bl_fill)
        public RelativeLayout fill;
        @ViewInject(R.id.item_car_bl_bg)
        public ImageView bg;
    }
}
