/*
 * Binds a vehicle to a loan or edits an existing one, using three chained spinners for brand,
 * series and model that are filled from RiskService. The intent's "id" extra is the loan and "cid"
 * is the car; a non-empty "cid" means edit mode. On the first window focus, getBrand loads the
 * brands and, in edit mode, getData loads the car. Both replies arrive asynchronously in either
 * order, so the car's brand is kept in currentBrand and whichever reply arrives second selects it.
 * Selecting a brand requests its series, and each series reply requests the models of its first
 * series. Saving checks the form, calls AddCarInfo or ModifyCarInfo, then passes 202 or 204 to
 * back.
 */
package com.norrevan.risk.activiries;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;
import com.norrevan.risk.models.Loan;
import com.norrevan.risk.models.Model;
import com.norrevan.risk.models.RiskService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加车辆信息
 */
@ContentView(R.layout.activity_add_car)
public class AddCarActivity extends BaseActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Cleared on the first window focus so that brands and car data are requested only once per
     * instance.
     */
    private boolean isStart = true;

    @ViewInject(R.id.car_sn)
    private EditText carSn;//车牌号
    @ViewInject(R.id.car_vin)
    private EditText carVin;//车辆识别码
    @ViewInject(R.id.start_date)
    private TextView startDate;//贷款起始日期
    @ViewInject(R.id.end_date)
    private TextView endDate;//贷款结束日期
    @ViewInject(R.id.car_color)
    private EditText carColor;//车辆颜色
    @ViewInject(R.id.car_usetime)
    private EditText carTime;//车辆已使用时间
    @ViewInject(R.id.car_value)
    private EditText carValue;//贷款金额
    @ViewInject(R.id.car_brand)
    private Spinner carBrand;//品牌
    @ViewInject(R.id.car_type)
    private Spinner carType;//车辆类型
    @ViewInject(R.id.series_list)
    private Spinner carSeries;//系列
    @ViewInject(R.id.car_model)
    private Spinner carModel;//版本
    @ViewInject(R.id.car_run_length)
    private EditText runLength;//行驶里程
    /**
     * Holds a model label: getData fills it from CarVersion, a model pick overwrites it, and
     * saving sends its text.
     */
    @ViewInject(R.id.carVersion)
    private TextView carVersion;//所选的车型
    /**
     * Brand name sent on save; it is empty while the placeholder entry is selected.
     */
    private String carBrandVal = "";

    private SimpleAdapter brandAdapter;
    private SimpleAdapter seriesAdapter;
    private SimpleAdapter modelAdapter;
    /**
     * Backing lists for the three adapters. Each is cleared and refilled in place, so the
     * adapters, which were built on these same list objects, show the new rows after
     * notifyDataSetChanged.
     */
    private List<Map<String ,Object>> brandList = new ArrayList<>();
    private List<Map<String ,Object>> seriesList = new ArrayList<>();
    private List<Map<String ,Object>> modelList = new ArrayList<>();

    /**
     * Loan id from the "id" extra, which AddBorrowerActivity sets to the new borrower's
     * PledgementID.
     */
    private String loanId = "";
    private String carId = "";
    /**
     * Brand name of the loaded car, kept so that getBrand can select it if the brand list arrives
     * after the car.
     */
    private String currentBrand = "";
    private String selectedModel = "";
    private String seriesBrandId = "";//最后请求系列的品牌



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("绑定车辆");
        setRightBtnLabel("保存");
        loanId = getIntent().getStringExtra("id");
        carId = getIntent().getStringExtra("cid");
        if(!TextUtils.isEmpty(carId)){
            setTitle("编辑车辆");
        }
        // Each spinner row shows one key of its map: brand_name, series_label or model_label.
        brandAdapter = new SimpleAdapter(this,brandList,android.R.layout.simple_spinner_dropdown_item,new String[]{"brand_name"},new int[]{android.R.id.text1});
        carBrand.setAdapter(brandAdapter);
        seriesAdapter = new SimpleAdapter(this,seriesList,android.R.layout.simple_spinner_dropdown_item,new String[]{"series_label"},new int[]{android.R.id.text1});
        carSeries.setAdapter(seriesAdapter);
        modelAdapter = new SimpleAdapter(this,modelList,android.R.layout.simple_spinner_dropdown_item,new String[]{"model_label"},new int[]{android.R.id.text1});
        carModel.setAdapter(modelAdapter);

        // One listener serves all three spinners; onItemSelected tells them apart by view id.
        carBrand.setOnItemSelectedListener(this);
        carSeries.setOnItemSelectedListener(this);
        carModel.setOnItemSelectedListener(this);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && isStart){
            isStart = false;
            getBrand();
            if(!TextUtils.isEmpty(carId)){
                getData();
            }
        }
    }

    /**
     * 获取车品牌
     */
    private void getBrand(){
        new RiskService(false).GetCarBrandList(new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try{
                    JSONArray arr = rs.getJSONArray("brand_list");
                    int len = arr.length();
                    brandList.clear();
                    // Position 0 is a placeholder, so reply entry i sits at position i + 1.
                    Map<String,Object> placeholder = new HashMap<>();
                    placeholder.put("brand_id","");
                    placeholder.put("brand_name","未选择品牌");
                    brandList.add(placeholder);
                    int current = 0;
                    for(int i = 0;i<len;i++){
                        Map<String,Object> map = new HashMap<>();
                        map.put("brand_id",arr.getJSONObject(i).getString("brand_id"));
                        map.put("brand_name",arr.getJSONObject(i).getString("brand_name"));
                        brandList.add(map);
                        // Example: if currentBrand equals the name of reply entry 2, current
                        // becomes 3. With no match, or no loaded car, current stays 0.
                        if(!"".equals(currentBrand)){
                            if(map.get("brand_name").equals(currentBrand))
                                current = i + 1;//列表首项为“未选择品牌”
                        }
                        // The placeholder takes the first real brand's id, so leaving it selected
                        // still loads that brand's series. With an empty reply its brand_id stays
                        // "". The first brand's series are also requested here straight away.
                        if(i==0){
                            brandList.get(0).put("brand_id",map.get("brand_id"));
                            getSeries((String) map.get("brand_id"));
                        }
                    }
                    brandAdapter.notifyDataSetChanged();
                    // A selection reported through onItemSelected requests that brand's series and
                    // sets carBrandVal. Because getSeries then overwrites seriesBrandId, a late
                    // reply to the earlier request is ignored.
                    carBrand.setSelection(current);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取系列
     * @param brand_id
     */
    private void getSeries(final String brand_id){
        // Set before the request, so any later call to getSeries supersedes this one.
        seriesBrandId = brand_id;
        new RiskService(false).GetCarSeriesList(brand_id, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                // A reply for a brand other than the last one asked for is dropped.
                if(!brand_id.equals(seriesBrandId)){
                    return;
                }
                try{
                    JSONArray arr = rs.getJSONArray("series_list");
                    int len = arr.length();
                    seriesList.clear();
                    // Series have no placeholder. The first series' models are requested at once,
                    // and an empty reply leaves the model list as it was.
                    for(int i =0;i<len;i++){
                        Map<String,Object> map = new HashMap<>();
                        map.put("series_id",arr.getJSONObject(i).getString("series_id"));
                        map.put("series_name",arr.getJSONObject(i).getString("series_name"));
                        map.put("series_group_name",arr.getJSONObject(i).getString("series_group_name"));
                        // Joins the name and group with a space; for example, name "A" and group
                        // "B" give "A B".
                        map.put("series_label",arr.getJSONObject(i).getString("series_name")+" "+arr.getJSONObject(i).getString("series_group_name"));
                        seriesList.add(map);
                        if(i==0){
                            getModel((String) map.get("series_id"));
                        }
                    }
                    seriesAdapter.notifyDataSetChanged();
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取版本
     * @param series_id
     */
    private void getModel(String series_id){
        // Each reply clears and refills modelList whatever series it was for, so the last reply to
        // arrive decides the list.
        new RiskService(false).GetCarModelList(series_id, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try{
                    JSONArray arr = rs.getJSONArray("model_list");
                    int len = arr.length();
                    modelList.clear();
                    // Placeholder at position 0 whose label onItemSelected checks in order to
                    // clear the choice; its model_id is the integer 0, while real ids are strings.
                    Map<String,Object> placeholder = new HashMap<>();
                    placeholder.put("model_id",0);
                    placeholder.put("model_name","");
                    placeholder.put("model_price","");
                    placeholder.put("model_label","未选车型");
                    modelList.add(placeholder);
                    for(int i = 0;i<len;i++){
                        Map<String,Object> map = new HashMap<>();
                        map.put("model_id",arr.getJSONObject(i).getString("model_id"));
                        map.put("model_name",arr.getJSONObject(i).getString("model_name"));
                        map.put("model_price",arr.getJSONObject(i).getString("model_price"));
                        // Example: name "X" and price "12.5" give the label "X 12.5万". This label
                        // is what gets saved as the model.
                        map.put("model_label",arr.getJSONObject(i).getString("model_name")+" "+arr.getJSONObject(i).getString("model_price")+"万");
                        modelList.add(map);
                    }
                    modelAdapter.notifyDataSetChanged();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打开日期选择
     * @param view
     */
    @Event({R.id.start_date,R.id.end_date})
    private void dateClick(final View view){
        String val = ((TextView)view).getText().toString();
        Calendar calendar = Calendar.getInstance();
        // An empty field starts the picker at today by first formatting the current date as
        // yyyy-MM-dd, so both cases go through the same split.
        if("".equals(val)){
            val = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        }
        // Expects year, month and day separated by hyphens, which is the form written by onDateSet
        // below and by getData.
        final String[] dateVal = val.split("-");
        // DatePickerDialog months are zero-based, so the text's month is reduced by 1 when the
        // picker opens and onDateSet adds 1 back. The written text has no zero padding, which
        // parseInt still reads the next time.
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view1, int year, int monthOfYear, int dayOfMonth) {
                ((TextView)view).setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
            }
        }, Integer.parseInt(dateVal[0]), (Integer.parseInt(dateVal[1]))-1, Integer.parseInt(dateVal[2]));
        dpd.show();
    }
    /**
     * 添加车辆信息
     * @param view
     */
    @Event(R.id.toolbar_right_btn)
    private void addCarClick(View view){
        final String  carNumber = carSn.getText().toString();
        String vin = carVin.getText().toString();
        String color = carColor.getText().toString();
        String usetimeStr = carTime.getText().toString();
        String value = carValue.getText().toString();
        String lenStr = runLength.getText().toString();
        String stime = startDate.getText().toString();
        String etime = endDate.getText().toString();
        // The shown version text, not the spinner, decides which model is saved, so a version
        // loaded by getData is kept unless a model is picked.
        selectedModel = carVersion.getText().toString();

        // Only the first missing required field is reported; VIN, colour, use time, brand and
        // model may be empty.
        if(TextUtils.isEmpty(carNumber)){
            Toast.makeText(AddCarActivity.this,"车牌号不能为空",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(value)){
            Toast.makeText(AddCarActivity.this,"借款金额不能为空",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(lenStr)){
            Toast.makeText(AddCarActivity.this,"里程数不能为空",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(stime)){
            Toast.makeText(AddCarActivity.this,"借款开始日期不能为空",Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(etime)){
            Toast.makeText(AddCarActivity.this,"借款结束日期不能为空",Toast.LENGTH_LONG).show();
        }else{
            int usetime = 0;
            float len = 0;
            float price = 0;
            // Use time is optional and defaults to 0. Mileage and amount already passed the checks
            // above, so they are always parsed here.
            if(!TextUtils.isEmpty(usetimeStr)){
                usetime = Integer.parseInt(usetimeStr);
            }
            if(!TextUtils.isEmpty(lenStr)){
                len = Float.parseFloat(lenStr);
            }
            if(!TextUtils.isEmpty(value)){
                price = Float.parseFloat(value);
            }
            if(TextUtils.isEmpty(carId)){
                // carType's position is sent as the category, and getData restores it with
                // setSelection(CarCategory), so both depend on the same item order. back(202) is
                // the result AddBorrowerActivity checks for.
                new Loan().AddCarInfo(carNumber, vin, usetime, color, carType.getSelectedItemPosition(),carBrandVal,price,  selectedModel, len, loanId,"",stime,etime,new Model.Result() {
                    @Override
                    public void result(JSONObject rs) {
                        Toast.makeText(AddCarActivity.this,"绑定车辆成功！",Toast.LENGTH_LONG).show();
                        back(202);
                    }
                });
            }else{
                // A copy of price that never changes, so the callback can read it; price itself is
                // reassigned above.
                final float finalPrice = price;
                new Loan().ModifyCarInfo(carId,carNumber, vin, usetime, color, carType.getSelectedItemPosition(),carBrandVal,price,  selectedModel, len, loanId,"",stime,etime,new Model.Result() {
                    @Override
                    public void result(JSONObject rs) {
                        Toast.makeText(AddCarActivity.this,"修改车辆成功！",Toast.LENGTH_LONG).show();
                        Bundle bundle = new Bundle();
                        bundle.putString("CarNumber",carNumber);
                        bundle.putString("brand",carBrandVal);
                        // Example: an amount of 12 comes back as "￥12.0", because the float is
                        // turned into text.
                        bundle.putString("price","￥"+ finalPrice);
                        bundle.putString("stime",stime);
                        bundle.putString("etime",etime);
                        // Edits return 204 together with the changed summary fields, while
                        // creation returns 202 without extras.
                        back(204,bundle);
                    }
                });
            }
        }
    }
    private void getData(){
        if(!TextUtils.isEmpty(carId)) {
            new Loan().GetCarInfo(carId, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    try{
                        JSONArray arr = rs.getJSONArray("DataList");
                        int len = arr.length();
                        for(int i=0;i<len;i++){
                            // Car fields sit under carInfo in each entry, while the pledge and
                            // repay times sit on the entry itself.
                            JSONObject jsonData = arr.getJSONObject(i).getJSONObject("carInfo");
                            carSn.setText(jsonData.getString("CarNumber"));
                            carVin.setText(jsonData.getString("VIN"));
                            currentBrand = jsonData.getString("CarBrand");
                            // If the brands are already loaded, the matching position is selected
                            // here; otherwise currentBrand lets getBrand select it when its reply
                            // comes. No match leaves the selection unchanged.
                            if(brandList.size()>0){
                                int j=0;
                                for(Map map:brandList){
                                    if(map.get("brand_name").equals(jsonData.getString("CarBrand"))){
                                        carBrand.setSelection(j);
                                        break;
                                    }
                                    j++;
                                }
                            }
                            // CarCategory is used directly as a spinner position, the same value
                            // that addCarClick sends.
                            carType.setSelection(jsonData.getInt("CarCategory"));
                            carVersion.setText(jsonData.getString("CarVersion"));
                            runLength.setText(jsonData.getString("Mileage"));
                            carValue.setText(jsonData.getString("CarValue"));
                            carColor.setText(jsonData.getString("Color"));
                            carTime.setText(jsonData.getString("UsedAge"));
                            // Times come as /Date(millis)/. Stripping the wrapper leaves the
                            // number, for example "/Date(1000)/" becomes "1000", which is then
                            // formatted as yyyy-MM-dd in the device's time zone.
                            String stime_str = arr.getJSONObject(i).getString("PledgeTime").replace("/Date(", "").replace(")/", "");
                            String etime_str = arr.getJSONObject(i).getString("RepayTime").replace("/Date(", "").replace(")/", "");

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(Long.parseLong(stime_str));
                            startDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                            calendar.setTimeInMillis(Long.parseLong(etime_str));
                            endDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));

                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.car_brand:
                // The placeholder at position 0 carries the first brand's id, so choosing it still
                // loads series while carBrandVal is cleared and no brand is sent.
                getSeries((String) brandList.get(position).get("brand_id"));
                if("未选择品牌".equals(brandList.get(position).get("brand_name"))){
                    carBrandVal = "";
                }else {
                    carBrandVal = (String) brandList.get(position).get("brand_name");
                }
                break;
            case R.id.series_list:
                // Picking a series replaces the model list with that series' models.
                getModel((String) seriesList.get(position).get("series_id"));
                break;
            case R.id.car_model:
                // The placeholder clears selectedModel, and the shown version too if it was picked
                // here; a version loaded by getData stays.
                boolean picked = carVersion.getText().toString().equals(selectedModel);
                if("未选车型".equals(modelList.get(position).get("model_label"))){
                    selectedModel = "";
                }else {
                    selectedModel = (String) modelList.get(position).get("model_label");
                }
                if(picked || !"".equals(selectedModel)) carVersion.setText(selectedModel);
                break;
        }
    }

    /**
     * Nothing changes when a spinner loses its selection; carBrandVal and selectedModel keep their
     * last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
