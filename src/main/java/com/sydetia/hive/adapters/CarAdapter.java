/*
 * Renders each Car as an item_car row showing its address, number, a combined name line, a status
 * label, an online icon and a battery bar. Each getView call inflates a fresh row and fills a new
 * Hold through xUtils injection, and convertView is never reused. The list is the caller's, held
 * by reference, so the caller's later changes appear after notifyDataSetChanged.
 */
package com.sydetia.hive.adapters;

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

import com.sydetia.hive.R;
import com.sydetia.hive.models.Car;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CarAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's.
     */
    private List<Car> data=new ArrayList<>();

    public CarAdapter(List<Car>data)
    {
        this.data=data;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)x.app().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lv = layoutInflater.inflate(R.layout.item_car, null);
        // x.view().inject fills Hold's fields from their @ViewInject ids inside the new row.
        Hold hold=new Hold();
        x.view().inject(hold,lv);
        Car car= data.get(position);
        hold.addr.setText(car.Address);
        hold.carSn.setText(car.CarNumber);
        // Joins three fields with slashes, for example "Name/12/Model".
        hold.fname.setText(car.PledgerName + "/" + car.InternalNum + "/" + car.Model);
        // The status label is hidden only when BS equals this exact string and is shown with BS's
        // text otherwise.
        hold.status.setVisibility("\u6b63\u5e38".equals(car.BS) ? View.GONE : View.VISIBLE);
        hold.status.setText(car.BS);
        hold.fname_.setText(car.PledgerName);
        hold.device.setText(car.InternalNum);
        if (car.IsOnline) {
            hold.isonline.setBackgroundResource(R.drawable.icon_car_status);
        } else {
            hold.isonline.setBackgroundResource(R.drawable.icon_car_status_gray);
        }
        // Battery bar: fill up to 90% of the background width, scaled by BL percent
        hold.fill.getLayoutParams().height = BitmapFactory.decodeResource(x.app().getResources(), R.drawable.bg_bl_green).getHeight();
        // Integer arithmetic, applied left to right: for a 200-pixel-wide image and BL 75,
        // 200*90/100 gives 180, then 180*75/100 gives 135 pixels.
        hold.fill.getLayoutParams().width = BitmapFactory.decodeResource(x.app().getResources(), R.drawable.bg_bl_green).getWidth() * 90 / 100 * car.BL / 100;
        // Because each row is freshly inflated, rows at 50 or above keep the layout's default look
        // and need no reset.
        if (car.BL < 50) {
            hold.fill.setBackgroundColor(Color.argb(255, 255, 156, 0));
            hold.bg.setImageResource(R.drawable.bg_bl_orange);
        }
        return lv;
    }

    class Hold
    {
        @ViewInject(R.id.isonline)
        public TextView isonline;
        @ViewInject(R.id.status)
        public TextView status;
        @ViewInject(R.id.address)
        public TextView addr;
        @ViewInject(R.id.car_sn)
        public TextView carSn;
        @ViewInject(R.id.fnameinfo)
        public TextView fname;
        @ViewInject(R.id.fname)
        public TextView fname_;
        @ViewInject(R.id.deviceSn)
        public TextView device;
        @ViewInject(R.id.item_car_bl_bg)
        public ImageView bg;
        @ViewInject(R.id.item_car_bl_fill)
        public RelativeLayout fill;

    }
}
