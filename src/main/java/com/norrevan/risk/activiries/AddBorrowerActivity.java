/*
 * Collects a borrower's details, checks them, and either creates a new borrower or updates an
 * existing one through Loan. A "pid" extra in the launching intent switches the screen to edit
 * mode: the title changes, and on the first window focus getData fills the fields from
 * GetPledgerInfo. Saving a new borrower opens AddCarActivity with request code 202 and the new id,
 * and when that screen returns result 202, onActivityResult passes 201 to back. Saving an edit
 * skips the car step and passes 202 with the name and pid to back directly.
 */
package com.norrevan.risk.activiries;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Loan;
import com.norrevan.risk.models.Model;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加借款人
 */
@ContentView(R.layout.activity_add_borrower)
public class AddBorrowerActivity extends BaseActivity{
    @ViewInject(R.id.borrower_fname)
    private EditText fname_edit;//借款人姓名
    @ViewInject(R.id.idtype)
    private TextView idtype_edit;//证件类型
    @ViewInject(R.id.idnumber)
    private EditText idnumber_edit;//身份证号码
    @ViewInject(R.id.phone)
    private EditText phone_edit;//电话
    @ViewInject(R.id.addr)
    private EditText addr_edit;//地址
    @ViewInject(R.id.remark)
    private EditText remark_edit;//备注
    @ViewInject(R.id.contact)
    private EditText contact_edit;//联系人
    private boolean isStart=true;
    /**
     * Borrower id from the intent; null or empty means a new borrower, anything else means edit
     * mode.
     */
    private String pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加借款人");
        if(null!=getIntent()) {
            pid = getIntent().getStringExtra("pid");
        }
        if(null!=pid){
            setTitle("编辑借款人");
        }
        setRightBtnLabel("保存");

    }
    private void getData(){
        new Loan().GetPledgerInfo(pid, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try{
                    // Each entry overwrites every field, so with several entries the last one's
                    // values remain. An empty list leaves the form blank, and a missing key
                    // throws, which stops filling at that field.
                    JSONArray arr  = rs.getJSONArray("DataList");
                    int len = arr.length();
                    for(int i=0;i<len;i++){
                        JSONObject jsonData = arr.getJSONObject(i);
                        fname_edit.setText(jsonData.getString("PledgerName"));
                        idtype_edit.setText(jsonData.getString("IDCardType"));
                        idnumber_edit.setText(jsonData.getString("IDCardNumber"));
                        phone_edit.setText(jsonData.getString("ContactPhone"));
                        addr_edit.setText(jsonData.getString("Address"));
                        remark_edit.setText(jsonData.getString("Remak"));
                        contact_edit.setText(jsonData.getString("ContactName"));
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
        // isStart makes this run once per instance, and getData runs only when pid is non-empty,
        // so a new borrower's form stays blank.
        if(hasFocus && isStart){
            isStart=false;
            if(!TextUtils.isEmpty(pid))
                getData();
        }
    }
    /**
     * 添加借款人
     * @param view
     */
    @Event(R.id.toolbar_right_btn)
    private void AddBorrowerClick(View view){
        final String fname = fname_edit.getText().toString();
        String idtype = idtype_edit.getText().toString();
        String idnumber = idnumber_edit.getText().toString();
        String phone = phone_edit.getText().toString();
        String addr = addr_edit.getText().toString();
        String remark = remark_edit.getText().toString();
        String contact = contact_edit.getText().toString();

        // Accepts 15 digits, or 17 digits followed by a digit or an uppercase X; matches() needs
        // the whole text to fit, so 16 digits or a trailing lowercase x fails.
        Pattern idNumPattern = Pattern.compile("(\\d{14}[0-9])|(\\d{17}[0-9X])"); //验证身份证号码
        // Checks run in this order and only the first failing one shows a toast; address, remark
        // and contact may be left empty.
        if("".equals(fname)){
            Toast.makeText(this, "姓名必须输入！", Toast.LENGTH_LONG).show();
        }else if("".equals(idtype)){
            Toast.makeText(this, "证件类型必须输入！", Toast.LENGTH_LONG).show();
        }else if(!idNumPattern.matcher(idnumber).matches()){
            Toast.makeText(this, "必须输入有效的身份证号码！", Toast.LENGTH_LONG).show();
        }
        else if("".equals(phone)){
            Toast.makeText(this, "电话号码必须输入！", Toast.LENGTH_LONG).show();
        }
        else {
            if(TextUtils.isEmpty(pid)){
                new Loan().AddPledgement(fname, addr, contact, phone, idtype, remark, idnumber, new Model.Result() {
                    @Override
                    public void result(JSONObject rs) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fname", fname);
                        // If the reply lacks PledgementID, the exception is printed and
                        // AddCarActivity still opens, but without an "id" extra.
                        try {
                            bundle.putString("id", rs.getString("PledgementID"));
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        // AddCarActivity reads "id" as the loan its car is bound to; request code
                        // 202 pairs with the check in onActivityResult.
                        AddBorrowerActivity.this.gotoActivity(AddCarActivity.class,202,bundle);
                    }
                });
            }else{
                new Loan().ModifyPledger(pid, fname, addr, contact, phone, idtype, remark, idnumber, new Model.Result() {
                    @Override
                    public void result(JSONObject rs) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fname", fname);
                        bundle.putString("id", pid);
                        AddBorrowerActivity.this.back(202,bundle);
                    }
                });
            }


        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AddCarActivity passes 202 to back after a car is added; only that request and result
        // pair leads to back(201), and other results are ignored.
        if(requestCode==202&&resultCode==202){
            back(201);
        }
    }
}
