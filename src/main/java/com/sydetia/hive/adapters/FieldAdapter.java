/*
 * Shows a list of maps as item_field rows, with a label and a checkbox. Each map must hold "label"
 * and a Boolean "selected", and toggling the checkbox writes the new value back into that map, so
 * the caller's list records the selection.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FieldAdapter extends BaseAdapter {
    private List<Map<String,Object>> data = new ArrayList<>();

    public FieldAdapter(List<Map<String,Object>> data) {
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
        View lv = layoutInflater.inflate(R.layout.item_field, null);
        Map<String,Object> map=data.get(position);
        // Each row gets its own Hold bound to its map, so the handler updates the map for that
        // row.
        Hold hold = new Hold(map);
        x.view().inject(hold, lv);
        lv.setTag(hold); // xUtils holds the handler weakly; the row keeps it alive
        // String concatenation accepts any label value, and a missing label shows as the text
        // "null".
        hold.field.setText(""+map.get("label"));
        // The cast unboxes the value, so "selected" must be present and Boolean: a missing key
        // throws NullPointerException and any other type throws ClassCastException.
        hold.checkBox.setChecked((Boolean) map.get("selected"));

        return lv;
    }

    class Hold {
        private Map<String,Object> d;

        public Hold(Map<String,Object> d){
            this.d=d;
        }

        @ViewInject(R.id.field_name)
        public TextView field;
        @ViewInject(R.id.checkBox)
        public CheckBox checkBox;

        @Event(value = R.id.checkBox, type = CompoundButton.OnCheckedChangeListener.class)
        private void changeCheck(CompoundButton check,boolean bl){
            // Stores a boxed Boolean, the same type getView casts to.
            d.put("selected", bl);
        }
    }
}
