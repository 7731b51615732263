/*
 * Controls the popup form of AddPenMapActivity for saving a pen, which is either a circle or a
 * polygon and is flagged in or out. initEvent wires the buttons and both radio groups to this
 * object and, when the activity holds an existing pen, prefills the form. Save reads the shape
 * from the activity's isCircle, position, radius and positions and builds a JSON body. It sends
 * the body through Alarm as a modify when a pen exists, or as an add otherwise, and the activity
 * closes with result 202 once the call reports back. The injected fields must be filled before
 * initEvent runs.
 */
package com.norrevan.risk.components;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.norrevan.risk.R;
import com.norrevan.risk.activiries.AddPenMapActivity;
import com.norrevan.risk.models.Alarm;
import com.norrevan.risk.models.Customer;
import com.norrevan.risk.models.Model;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PopupAddPen implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{


    @ViewInject(R.id.add_pen_save)
    private Button btnSave;

    @ViewInject(R.id.add_pen_cancel)
    private Button btnCancel;

    @ViewInject(R.id.add_pen_round)
    public EditText roundEdit;

    @ViewInject(R.id.add_pen_divier)
    public RelativeLayout divider;


    @ViewInject(R.id.pen_type)
    private RadioGroup penType;

    @ViewInject(R.id.in_or_out)
    private RadioGroup inOut;

    @ViewInject(R.id.add_pen_name)
    private EditText nameEdit;

    /**
     * Inside/outside flag sent as InOrOut; true until the out button is checked.
     */
    private boolean inOrOut = true;

    private AddPenMapActivity activity;

    public PopupAddPen(AddPenMapActivity act){
        activity = act;
    }

    /**
     * Listeners are set before the prefill, so the check() calls below also run onCheckedChanged,
     * updating isCircle and clearing the map.
     */
    public void initEvent(){
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        penType.setOnCheckedChangeListener(this);
        inOut.setOnCheckedChangeListener(this);
        if(activity.pen != null){
            // Any AreaType other than circle is shown as a polygon.
            if(activity.pen.AreaType.equals("circle")){
                penType.check(R.id.circle);
                roundEdit.setText(""+activity.pen.round);
            }else{
                penType.check(R.id.polygon);
            }

            // Checks in when InOrOut is true, else out.
            inOut.check(activity.pen.InOrOut ? R.id.in : R.id.out);
            nameEdit.setText(activity.pen.AreaName);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One listener serves both radio groups, told apart by the checked id; ids from neither
        // group fall through.
        switch (checkedId){
            case R.id.circle :
                activity.isCircle = true;
                divider.setVisibility(View.VISIBLE);
                roundEdit.setVisibility(View.VISIBLE);
                // Changing shape removes everything drawn on the map; the activity's stored points
                // are not touched here.
                activity.mapView.getMap().clear();
                break;
            case R.id.polygon :
                divider.setVisibility(View.GONE);
                roundEdit.setVisibility(View.GONE);
                activity.isCircle = false;
                activity.mapView.getMap().clear();
                break;
            case R.id.in :
                inOrOut = true;
                break;
            case R.id.out :
                inOrOut = false;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.add_pen_save:
                String name = nameEdit.getText().toString();
                // An empty name only shows a toast and leaves the popup open; a name of spaces is
                // accepted.
                if("".equals(name)){
                    Toast.makeText(x.app(),"围栏名称必须输入！",Toast.LENGTH_LONG).show();
                }else {
                    JSONObject json = new JSONObject();
                    try {
                        String latlngsData = "";
                        if (activity.pen != null) {
                            // ID is present only when an existing pen is edited.
                            json.put("ID", activity.pen.ID);
                        }
                        json.put("UserID", Customer.userId);
                        json.put("AreaName", name);
                        if (activity.isCircle) {
                            // Circle format is longitude,latitude|radius: a center at latitude
                            // 30.5, longitude 114.3 with radius 500 gives "114.3,30.5|500".
                            latlngsData += activity.position.longitude + "," + activity.position.latitude + "|" + activity.radius;
                            json.put("AreaType", "circle");
                        } else {
                            // Points are joined as longitude,latitude pairs split by "|" with no
                            // leading bar, so three points give "x1,y1|x2,y2|x3,y3" and no points
                            // give an empty string.
                            int i = 0;
                            for (LatLng ll : activity.positions) {
                                if (i == 0) {
                                    latlngsData += (ll.longitude + "," + ll.latitude);
                                } else {
                                    latlngsData += ("|" + ll.longitude + "," + ll.latitude);
                                }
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
                        // Both calls report through Model.Result; on return a toast shows and the
                        // activity finishes with result code 202.
                        new Alarm().ModifyAreaScope(json.toString(), new Model.Result() {
                            @Override
                            public void result(JSONObject rs) {
                                Toast.makeText(x.app(), "修改成功！",
                                        Toast.LENGTH_LONG).show();
                                activity.setResult(202);
                                activity.finish();
                            }
                        });
                    } else {
                        new Alarm().AddAreaScope(json.toString(), new Model.Result() {
                            @Override
                            public void result(JSONObject rs) {
                                Toast.makeText(x.app(), "添加成功！",
                                        Toast.LENGTH_LONG).show();
                                activity.setResult(202);
                                activity.finish();
                            }
                        });
                    }

                    // The popup is dismissed as soon as the request is sent, without waiting for
                    // its result.
                    if (activity.pw != null) {
                        activity.pw.dismiss();
                    }
                }
                break;
            case R.id.add_pen_cancel:
                activity.pw.dismiss();
                break;
        }
    }
}
