/*
 * Controls the popup that adds or edits a fence area ("pen") drawn on AddPenMapActivity's map. The
 * injected views must already be bound before the activity calls initEvent, which wires the
 * listeners and, in edit mode, pre-fills the form from activity.pen. Radio changes update the
 * activity's isCircle flag and this object's inOrOut, and switching shape clears the map. Save
 * builds a JSON body from the name, the type, the in/out flag and the activity's shape data, then
 * sends it with ModifyAreaScope when a pen is being edited or AddAreaScope otherwise. On the
 * callback it sets result 202 and finishes the activity.
 */
package com.sydetia.hive.components;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.sydetia.hive.R;
import com.sydetia.hive.activiries.AddPenMapActivity;
import com.sydetia.hive.models.Alarm;
import com.sydetia.hive.models.Customer;
import com.sydetia.hive.models.Model;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PopupAddPen implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Sent as InOrOut on save; only the in/out radio group changes it.
     */
    private boolean inOrOut = true; // 默认进入围栏为true
    private AddPenMapActivity activity;

    @ViewInject(R.id.pen_type)
    private RadioGroup penType;
    @ViewInject(R.id.in_or_out)
    private RadioGroup inOut;
    /**
     * Filled from pen.round when a circle is edited, but never read here. The saved radius comes
     * from activity.radius.
     */
    @ViewInject(R.id.add_pen_round)
    public EditText roundEdit;
    @ViewInject(R.id.add_pen_name)
    private EditText nameEdit;
    @ViewInject(R.id.add_pen_save)
    private Button btnSave;
    @ViewInject(R.id.add_pen_cancel)
    private Button btnCancel;
    @ViewInject(R.id.add_pen_divier)
    public RelativeLayout divider;

    public PopupAddPen(AddPenMapActivity act) {
        activity = act;
    }

    /**
     * Listeners are registered before the check() calls. Pre-filling from pen therefore fires
     * onCheckedChanged, sets isCircle and inOrOut, and clears the map.
     */
    public void initEvent() {
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        penType.setOnCheckedChangeListener(this);
        inOut.setOnCheckedChangeListener(this);

        // A null pen means add mode, and the form starts empty.
        if (activity.pen != null) {
            // Any AreaType other than "circle" is treated as a polygon.
            if (activity.pen.AreaType.equals("circle")) {
                penType.check(R.id.circle);
                roundEdit.setText("" + activity.pen.round);
            } else {
                penType.check(R.id.polygon);
            }
            inOut.check(activity.pen.InOrOut ? R.id.in : R.id.out);
            nameEdit.setText(activity.pen.AreaName);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One listener serves both radio groups; the ids are distinct, so a single switch can tell
        // them apart. Changing the shape clears the map so that a shape drawn for the other type
        // is removed.
        switch (checkedId) {
            case R.id.circle:
                activity.isCircle = true;
                divider.setVisibility(RelativeLayout.VISIBLE);
                roundEdit.setVisibility(EditText.VISIBLE);
                activity.mapView.getMap().clear();
                break;
            case R.id.polygon:
                divider.setVisibility(RelativeLayout.GONE);
                roundEdit.setVisibility(EditText.GONE);
                activity.isCircle = false;
                activity.mapView.getMap().clear();
                break;
            case R.id.in:
                inOrOut = true;
                break;
            case R.id.out:
                inOrOut = false;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_pen_save:
                // 对输入栏进行校验
                String name = nameEdit.getText().toString();

                // Only an empty name is rejected, so a name made only of spaces passes. The break
                // leaves the popup open.
                if ("".equals(name)) {
                    Toast.makeText(x.app(), "\u56f4\u680f\u540d\u79f0\u5fc5\u987b\u8f93\u5165\uff01", Toast.LENGTH_LONG).show();
                    break;
                }
                // 对输入栏进行校验，结束

                // 添加或者修改围栏
                JSONObject json = new JSONObject();
                try {
                    String latlngsData = "";
                    // The ID is included only when editing.
                    if (activity.pen != null)
                        json.put("ID", activity.pen.ID);
                    json.put("UserID", Customer.userId);
                    json.put("AreaName", name);
                    //圆
                    if (activity.isCircle) {
                        // Longitude comes first. For example, position (lng 116.4, lat 39.9) with
                        // radius 500 gives "116.4,39.9|500".
                        latlngsData = activity.position.longitude + "," + activity.position.latitude + "|" + activity.radius;
                        json.put("AreaType", "circle");
                    } else {
                        // Points are joined as "lng,lat" separated by "|", in the order of
                        // positions. For example, (1,2) then (3,4) gives "1,2|3,4"; an empty
                        // positions list gives "".
                        int i = 0;
                        for (LatLng ll : activity.positions) {
                            if (i == 0)
                                latlngsData = latlngsData + ll.longitude + "," + ll.latitude;
                            else
                                latlngsData = latlngsData + "|" + ll.longitude + "," + ll.latitude;
                            i++;
                        }
                        json.put("AreaType", "polygon");
                    }

                    json.put("InOrOut", inOrOut);
                    json.put("Remark", "");
                    json.put("ParameterSets", latlngsData);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (activity.pen != null) {
                    new Alarm().ModifyAreaScope(json.toString(), new Model.Result() {
                        @Override
                        public void result(JSONObject rs) {
                            Toast.makeText(x.app(), "\u4fee\u6539\u6210\u529f\uff01", Toast.LENGTH_LONG).show();
                            // The same result code 202 is set for both add and modify.
                            activity.setResult(202);
                            activity.finish();
                        }
                    });
                } else {
                    new Alarm().AddAreaScope(json.toString(), new Model.Result() {
                        @Override
                        public void result(JSONObject rs) {
                            Toast.makeText(x.app(), "\u6dfb\u52a0\u6210\u529f\uff01", Toast.LENGTH_LONG).show();
                            activity.setResult(202);
                            activity.finish();
                        }
                    });
                }
                // The popup closes right after the request is sent, without waiting for the
                // callback.
                if (activity.pw != null)
                    activity.pw.dismiss();
                break;
            case R.id.add_pen_cancel:
                activity.pw.dismiss();
                break;
        }
    }
}
