/*
 * Adds or edits a borrower record; a "pid" string extra selects edit mode. In edit mode the
 * existing record is loaded once, on first window focus, through Loan.GetPledgerInfo. Save
 * validates the form, then either creates the record with Loan.AddPledgement and moves on to
 * AddCarActivity with the new id, or updates it with Loan.ModifyPledger and returns the name and
 * id. When AddCarActivity comes back with code 202, this screen closes with 201.
 */
package com.sydetia.hive.activiries;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Loan;
import com.sydetia.hive.models.Model;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_borrower)
public class AddBorrowerActivity extends BaseActivity {

    @ViewInject(R.id.borrower_fname)
    private EditText fname_edit;
    @ViewInject(R.id.idtype)
    private TextView idtype_edit;
    @ViewInject(R.id.idnumber)
    private EditText idnumber_edit;
    @ViewInject(R.id.phone)
    private EditText phone_edit;
    @ViewInject(R.id.addr)
    private EditText addr_edit;
    @ViewInject(R.id.remark)
    private EditText remark_edit;
    @ViewInject(R.id.contact)
    private EditText contact_edit;

    /**
     * Null or empty means add mode for loading and saving, which both test it with
     * TextUtils.isEmpty.
     */
    private String pid;

    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加借款人");
        if(getIntent() != null)
            pid = getIntent().getStringExtra("pid");
        if(pid != null)
            setTitle("编辑借款人");
        setRightBtnLabel("保存");
    }

    private void getData(){
        new Loan().GetPledgerInfo(pid, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try{
                    JSONArray arr = rs.getJSONArray("DataList");
                    int len = arr.length();
                    // Each entry overwrites the same fields, so with two entries the second one's
                    // values stay on screen.
                    for(int i = 0; i < len; i++){
                        JSONObject jsonData = arr.getJSONObject(i);
                        // optString returns an empty string for a missing key, so one absent field
                        // does not stop the rest.
                        fname_edit.setText(jsonData.optString("PledgerName"));
                        idtype_edit.setText(jsonData.optString("IDCardType"));
                        idnumber_edit.setText(jsonData.optString("IDCardNumber"));
                        phone_edit.setText(jsonData.optString("ContactPhone"));
                        addr_edit.setText(jsonData.optString("Address"));
                        // The key is read as "Remak" and must match the reply exactly. A missing
                        // key leaves only its own field blank.
                        remark_edit.setText(jsonData.optString("Remak"));
                        contact_edit.setText(jsonData.optString("ContactName"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && isStart)
        {
            isStart = false;
            // Add mode has nothing to load, so the form stays blank.
            if(!TextUtils.isEmpty(pid)){
                getData();
            }
        }
    }

    @Event({R.id.header_right_btn})
    private void AddBorrowerClick(View v){
        // The name and ID type are final for capture by the callbacks.
        final String fname_str = fname_edit.getText().toString();
        final String idtype_str = idtype_edit.getText().toString();
        String idnumber_str = idnumber_edit.getText().toString();
        String phone_str = phone_edit.getText().toString();
        String addr_str = addr_edit.getText().toString();
        String remark_str = remark_edit.getText().toString();
        String contact_str = contact_edit.getText().toString();

        // matches() needs the whole input to fit: 15 digits, or 17 digits followed by a digit or
        // uppercase X. For example, seventeen 1s plus "X" passes, while a lowercase "x" or 16
        // digits fails.
        String idPatternStr = "(\\d{14}[0-9])|(\\d{17}[0-9X])";
        final Pattern idNumPattern = Pattern.compile(idPatternStr);

        // Checks run in order and only the first failure shows a toast; an empty ID number fails
        // the pattern, so it needs no separate empty check.
        if("".equals(fname_str)){
            Toast.makeText(this,"姓名必须输入！",Toast.LENGTH_LONG).show();
        }else if("".equals(idtype_str)){
            Toast.makeText(this,"证件类型必须输入！",Toast.LENGTH_LONG).show();
        }else if(!idNumPattern.matcher(idnumber_str).matches()){
            Toast.makeText(this,"必须输入有效的身份证号码！",Toast.LENGTH_LONG).show();
        }else if("".equals(phone_str)){
            Toast.makeText(this,"电话号码必须输入！",Toast.LENGTH_LONG).show();
        }else {
            if(TextUtils.isEmpty(pid))
                new Loan().AddPledgement(fname_str, addr_str, contact_str, phone_str, idtype_str, remark_str, idnumber_str, new Model.Result() {
                    @Override
                    public void result(JSONObject rs) {
                        Bundle data = new Bundle();
                        data.putString("fname",fname_str);
                        try {
                            // If "PledgementID" is missing, a toast is shown and the method
                            // returns before AddCarActivity opens, so the user stays on this form.
                            data.putString("id",rs.getString("PledgementID"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AddBorrowerActivity.this,"服务器返回数据格式错误！",Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Opens the car step with request code 202; its return is handled in
                        // onActivityResult.
                        gotoActivity(AddCarActivity.class,202,data);
                    }
                });
            else
                new Loan().ModifyPledger(pid, fname_str, addr_str, contact_str, phone_str, idtype_str, remark_str, idnumber_str, new Model.Result() {
                    @Override
                    public void result(JSONObject rs) {
                        Bundle data = new Bundle();
                        data.putString("fname",fname_str);
                        // The edit path returns the existing pid as "id" together with the name,
                        // under code 202.
                        data.putString("id",pid);
                        back(202,data);
                    }
                });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only when both the request code and the result code are 202 does this screen close with
        // 201; any other return leaves the form open.
        if(requestCode == 202 && resultCode == 202)
            back(201);
    }
}
