/*
 * Shows a checklist of fields, where each row is a map holding a label and a Boolean under
 * selected. Toggling a row's check box writes the new state back into that row's map through Hold,
 * so the caller reads the selection from the same list it passed in.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FieldAdapter extends BaseAdapter {
    private List<Map<String, Object>> data = new ArrayList<>();

    public FieldAdapter(List<Map<String, Object>> data) {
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
        View lv = inflater.inflate(R.layout.item_field, null);

        Map<String, Object> map = data.get(position);

        Hold hold = new Hold(map);

        x.view().inject(hold,lv);
        lv.setTag(hold); // xUtils holds the handler weakly; the row keeps it alive
        // Concatenating with an empty string turns a missing label into the text null instead of
        // failing.
        hold.field.setText(map.get("label")+"");
        // Each map must hold a non-null Boolean under selected, because the cast value is unboxed.
        // setChecked may then fire the injected listener, which stores the same value back.
        hold.checkBox.setChecked((Boolean)map.get("selected"));

        return lv;
    }

    class Hold{
        private Map<String, Object> d;

        public Hold(Map<String, Object> d) {
            this.d = d;
        }

        @ViewInject(R.id.field_name)
        public TextView field;
        @ViewInject(R.id.checkBox)
        public CheckBox checkBox;

        @Event(type = CheckBox.OnCheckedChangeListener.class, value = R.id.checkBox)
        private void changeCheck(CompoundButton btn, boolean isChecked){
            // Writes into the row's own map, which is the same object held in the adapter's list.
            d.put("selected", isChecked);
        }
    }
}
