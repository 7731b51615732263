/*
 * Lets the user bind a car to a loan or edit a car already bound, then saves the form through the
 * add or modify call. Three cascading spinners (brand, series, model) are filled from remote
 * lists. getBrand loads the series of the first brand, getSeries loads the models of the first
 * series, and each later spinner selection reloads the lists below it. Remote loading starts on
 * the first window focus, not in onCreate. The fields carBrandVal, currentBrand and selectedModel
 * carry choices between the network callbacks, the spinner listener and the save handler.
 */
package com.sydetia.hive.activiries;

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

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;
import com.sydetia.hive.models.Loan;
import com.sydetia.hive.models.Model;
import com.sydetia.hive.models.RiskService;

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
 * The layout comes from the ContentView annotation and each ViewInject field from its id; onCreate
 * uses these fields right after super.onCreate, so they must be filled by then.
 */
@ContentView(R.layout.activity_add_car)
public class AddCarActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    @ViewInject(R.id.car_sn)
    private EditText carSn;
    @ViewInject(R.id.car_vin)
    private EditText carVin;

    @ViewInject(R.id.car_type)
    private Spinner carType;

    @ViewInject(R.id.car_usetime)
    private EditText carTime;

    @ViewInject(R.id.car_color)
    private EditText carColor;

    @ViewInject(R.id.car_value)
    private EditText carValue;

    /**
     * Holds the model label that is sent on save as the car version; it is filled either by a
     * model pick or by getData.
     */
    @ViewInject(R.id.carVersion)
    private TextView carVersion;

    @ViewInject(R.id.car_run_length)
    private EditText runLength;

    @ViewInject(R.id.car_brand)
    private Spinner carBrand;

    @ViewInject(R.id.series_list)
    private Spinner carSeries;

    @ViewInject(R.id.car_model)
    private Spinner carModel;
    /**
     * Brand name sent on save. Only onItemSelected sets it, and it is left empty while the
     * placeholder brand is selected.
     */
    private String carBrandVal = "";

    @ViewInject(R.id.start_date)
    private TextView startDate;

    @ViewInject(R.id.end_date)
    private TextView endDate;

    private SimpleAdapter brandAdapter;
    private SimpleAdapter seriesAdapter;
    private SimpleAdapter modelAdapter;

    /**
     * Makes sure the remote loading in onWindowFocusChanged runs once, even though focus returns
     * after every dialog, such as the date picker.
     */
    private boolean isStart = true;

    /**
     * These lists are the adapters' backing data, so they are cleared and refilled in place and
     * then notifyDataSetChanged is called; replacing the list objects would detach them from the
     * adapters.
     */
    private List<Map<String, Object>> brandList = new ArrayList<>();
    private List<Map<String, Object>> seriesList = new ArrayList<>();
    private List<Map<String, Object>> modelList = new ArrayList<>();

    private String loanId = "";

    private String carId = "";
    /**
     * Brand name of the car loaded by getData, which getBrand uses to preselect that brand if the
     * brand list arrives after the car data.
     */
    private String currentBrand = "";

    private String selectedModel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("绑定车辆");
        setRightBtnLabel("保存");

        // A null or empty cid means add mode; TextUtils.isEmpty covers both cases in every check
        // below.
        loanId = getIntent().getStringExtra("id");
        carId = getIntent().getStringExtra("cid");

        if(!TextUtils.isEmpty(carId)) setTitle("编辑车辆");

        // Each adapter shows one key of its row maps in text1: brand_name, series_label or
        // model_label.
        brandAdapter = new SimpleAdapter(this, brandList, android.R.layout.simple_spinner_dropdown_item, new String[]{"brand_name"}, new int[]{android.R.id.text1});
        carBrand.setAdapter(brandAdapter);

        seriesAdapter = new SimpleAdapter(this, seriesList, android.R.layout.simple_spinner_dropdown_item, new String[]{"series_label"}, new int[]{android.R.id.text1});
        carSeries.setAdapter(seriesAdapter);

        modelAdapter = new SimpleAdapter(this, modelList, android.R.layout.simple_spinner_dropdown_item, new String[]{"model_label"}, new int[]{android.R.id.text1});
        carModel.setAdapter(modelAdapter);

        // All three spinners share this listener, and onItemSelected tells them apart by view id.
        carBrand.setOnItemSelectedListener(this);
        carSeries.setOnItemSelectedListener(this);
        carModel.setOnItemSelectedListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus && isStart) {
            isStart = false;

            // The brand list and the car data load in parallel with no fixed order, so both orders
            // are handled: getData selects the brand directly if brandList is filled, otherwise it
            // stores currentBrand for getBrand to match.
            getBrand();
            if(!TextUtils.isEmpty(carId)) {
                getData();
            }
        }
    }

    private void getBrand() {
        new RiskService(false).GetCarBrandList(new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("brand_list");
                    int len = arr.length();

                    brandList.clear();
                    // A placeholder row sits at index 0, so real brand i is at spinner position i
                    // + 1.
                    Map<String, Object> defaultBrand = new HashMap<String, Object>();
                    defaultBrand.put("brand_id", "");
                    defaultBrand.put("brand_name", "未选择品牌");
                    brandList.add(defaultBrand);

                    Map<String, Object> brand;
                    int selected = 0;
                    for(int i=0;i<len;i++) {
                        brand = new HashMap<String, Object>();
                        brand.put("brand_id", arr.getJSONObject(i).getString("brand_id"));
                        brand.put("brand_name", arr.getJSONObject(i).getString("brand_name"));
                        brandList.add(brand);

                        // If no brand matches, selected stays 0 and the placeholder is shown.
                        // Example: brands A and B with currentBrand "B" give the list
                        // [placeholder, A, B] and selected 2.
                        if(!"".equals(currentBrand) && brand.get("brand_name").equals(currentBrand)){
                            selected = i + 1;
                        }

                        // The placeholder takes the first brand's id, so selecting the placeholder
                        // in onItemSelected still loads that brand's series rather than an empty
                        // id.
                        if(i == 0){
                            brandList.get(0).put("brand_id", brand.get("brand_id"));

                            getSeries((String)brand.get("brand_id"));
                        }
                    }

                    brandAdapter.notifyDataSetChanged();

                    // Once the brand list arrives, selection changes go through onItemSelected,
                    // which is the only place carBrandVal is set.
                    carBrand.setSelection(selected);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getSeries(String brandId) {
        new RiskService(false).GetCarSeriesList(brandId, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("series_list");
                    int len = arr.length();

                    // Series have no placeholder, so a spinner position indexes seriesList
                    // directly.
                    seriesList.clear();

                    Map<String, Object> series;
                    for(int i=0;i<len;i++) {
                        series = new HashMap<String, Object>();
                        series.put("series_id", arr.getJSONObject(i).getString("series_id"));
                        series.put("series_name", arr.getJSONObject(i).getString("series_name"));
                        series.put("series_group_name", arr.getJSONObject(i).getString("series_group_name"));
                        // The label joins name and group with a space, so series_name "X" with
                        // group "Y" shows as "X Y".
                        series.put("series_label", arr.getJSONObject(i).getString("series_name")+" "+arr.getJSONObject(i).getString("series_group_name"));
                        seriesList.add(series);

                        // Only the first series loads its models here; other series load when
                        // onItemSelected reports them.
                        if(i == 0)
                            getModel((String)series.get("series_id"));
                    }

                    seriesAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getModel(String seriesId) {
        new RiskService(false).GetCarModelList(seriesId, new Model.Result() {
            @Override
            public void result(JSONObject rs) {
                try {
                    JSONArray arr = rs.getJSONArray("model_list");
                    int len = arr.length();

                    modelList.clear();
                    Map<String, Object> model;

                    Map<String, Object> defaultModel = new HashMap<String, Object>();
                    // The placeholder's model_id is the int 0, while real ids are stored as
                    // strings.
                    defaultModel.put("model_id", 0);
                    defaultModel.put("model_name", "");
                    defaultModel.put("model_price", "");
                    defaultModel.put("model_label", "未选车型");
                    modelList.add(defaultModel);

                    for(int i=0;i<len;i++) {
                        model = new HashMap<String, Object>();
                        model.put("model_id", arr.getJSONObject(i).getString("model_id"));
                        model.put("model_name", arr.getJSONObject(i).getString("model_name"));
                        model.put("model_price", arr.getJSONObject(i).getString("model_price"));
                        // The label is name, space, price and the 万 suffix, so name "M" with price
                        // "12.5" shows "M 12.5万". onItemSelected sends this whole label as the
                        // version.
                        model.put("model_label", arr.getJSONObject(i).getString("model_name")+" "+arr.getJSONObject(i).getString("model_price")+"万");
                        modelList.add(model);
                    }

                    modelAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Event({R.id.start_date, R.id.end_date})
    private void dateClick(final View view) {
        String val = ((TextView)view).getText().toString();
        Calendar calendar = Calendar.getInstance();
        // An empty field falls back to today in yyyy-MM-dd, so the split below always gets three
        // numeric parts from text set by this class.
        if("".equals(val)) val = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        String[] dateVal = val.split("-");

        // 创建一个DatePickerDialog对话框实例
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
            // 绑定监听器(How the parent is notified that the date is set.)
            public void onDateSet(DatePicker v, int year, int monthOfYear, int dayOfMonth) {
                ((TextView)view).setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
            }
        }
                // 设置初始日期
                , Integer.parseInt(dateVal[0]), Integer.parseInt(dateVal[1])-1, Integer.parseInt(dateVal[2]));
        dpd.show();
    }

    @Event(value = R.id.addCar)
    private void addCarClick(View view) {
        final String carNumber = carSn.getText().toString(); //车牌号
        String vin = carVin.getText().toString(); //车架号
        String color = carColor.getText().toString(); //车颜色
        String usetimeStr = carTime.getText().toString(); //使用时间
        String value = carValue.getText().toString(); //车价值
        String lenStr = runLength.getText().toString(); //行驶里程
        final String stime = startDate.getText().toString();
        final String etime = endDate.getText().toString();
        // The version is read from the visible field, not from the last spinner pick, so a version
        // loaded by getData is saved unchanged unless a model is picked.
        selectedModel = carVersion.getText().toString();

        // Checks run in order and the first empty required field shows its toast and stops the
        // save. Vin, color and use time are optional.
        if(TextUtils.isEmpty(carNumber)) {
            Toast.makeText(AddCarActivity.this, "车牌号不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(value)) {
            Toast.makeText(AddCarActivity.this, "借款金额不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(lenStr)) {
            Toast.makeText(AddCarActivity.this, "里程数不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(stime)) {
            Toast.makeText(AddCarActivity.this, "借款开始日期不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(etime)) {
            Toast.makeText(AddCarActivity.this, "借款结束日期不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        int usetime = 0;
        float len = 0;
        float price = 0;
        // Use time defaults to 0 when blank; length and price are already known to be non-empty at
        // this point.
        if(!TextUtils.isEmpty(usetimeStr)) usetime = Integer.parseInt(usetimeStr);
        if(!TextUtils.isEmpty(lenStr)) len = Float.parseFloat(lenStr);
        if(!TextUtils.isEmpty(value)) price = Float.parseFloat(value);
        // Add mode returns result code 202; edit mode returns 204 with a summary bundle. The car
        // type is sent as its spinner position, which getData restores through
        // setSelection(CarCategory).
        if(TextUtils.isEmpty(carId)) {
            new Loan().AddCarInfo(carNumber, vin, usetime, color, carType.getSelectedItemPosition(), carBrandVal, price, selectedModel, len, loanId, "", stime, etime, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(AddCarActivity.this, "绑定车辆成功！", Toast.LENGTH_LONG).show();
                    back(202);
                }
            });
        } else {
            // price is assigned more than once, so it is not effectively final; this final copy is
            // what lets the anonymous callback read it.
            final float f = price;
            new Loan().ModifyCarInfo(carId, carNumber, vin, usetime, color, carType.getSelectedItemPosition(), carBrandVal, price, selectedModel, len, loanId, "", stime, etime, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    Toast.makeText(AddCarActivity.this, "修改车辆成功！", Toast.LENGTH_LONG).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("CarNumber", carNumber);
                    bundle.putString("brand", carBrandVal);
                    // Float concatenation always shows a decimal, so a price of 12 is returned as
                    // "￥12.0".
                    bundle.putString("price", "￥"+f);
                    bundle.putString("stime", stime);
                    bundle.putString("etime", etime);
                    back(204, bundle);
                }
            });
        }
    }

    private void getData() {
        if(!TextUtils.isEmpty(carId)) {
            new Loan().GetCarInfo(carId, new Model.Result() {
                @Override
                public void result(JSONObject rs) {
                    try {
                        JSONArray arr = rs.getJSONArray("DataList");
                        int len = arr.length();

                        JSONObject jsonData;
                        // Each entry overwrites the same fields, so the last carInfo in DataList
                        // wins.
                        for(int i=0;i<len;i++) {
                            jsonData = arr.getJSONObject(i).getJSONObject("carInfo");

                            carSn.setText(jsonData.getString("CarNumber"));
                            carVin.setText(jsonData.getString("VIN"));
                            currentBrand = jsonData.getString("CarBrand");

                            int j = 0;
                            // The loop compares against the placeholder too, and j matches spinner
                            // positions because brandList is the adapter's data. If brandList is
                            // still empty, currentBrand lets getBrand make this selection later.
                            if(brandList.size() > 0) {
                                for(Map map : brandList) {
                                    if(map.get("brand_name").equals(jsonData.getString("CarBrand"))) {
                                        carBrand.setSelection(j);
                                        break;
                                    }
                                    j++;
                                }

                            }
                            carType.setSelection(jsonData.getInt("CarCategory"));
                            carVersion.setText(jsonData.getString("CarVersion"));
                            runLength.setText(jsonData.getString("Mileage"));
                            carValue.setText(jsonData.getString("CarValue"));
                            carColor.setText(jsonData.getString("Color"));
                            carTime.setText(jsonData.getString("UsedAge"));

                            // The server times arrive as "/Date(n)/", and stripping the wrapper
                            // leaves n, which is read as epoch milliseconds. For example,
                            // "/Date(1000)/" becomes "1000".
                            String stime_str = arr.getJSONObject(i).getString("PledgeTime").replace("/Date(", "").replace(")/", "");
                            String etime_str = arr.getJSONObject(i).getString("RepayTime").replace("/Date(", "").replace(")/", "");
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(Long.parseLong(stime_str));
                            startDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));

                            calendar.setTimeInMillis(Long.parseLong(etime_str));
                            endDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.car_brand:
                // For the placeholder, brand_id is the first brand's id (set in getBrand), so the
                // series still load while carBrandVal stays empty.
                getSeries((String) brandList.get(position).get("brand_id"));
                carBrandVal = "未选择品牌".equals(brandList.get(position).get("brand_name"))?"":(String)brandList.get(position).get("brand_name");
                break;
            case R.id.series_list:
                // Picking a series reloads its models, and getModel refills modelList starting
                // with the placeholder again.
                getModel((String) seriesList.get(position).get("series_id"));
                break;
            case R.id.car_model:
                // The placeholder model clears a version picked here, so an empty model is saved, but
                // keeps the version that getData loaded.
                boolean picked = carVersion.getText().toString().equals(selectedModel);
                selectedModel = "未选车型".equals(modelList.get(position).get("model_label"))?"":(String)modelList.get(position).get("model_label");
                // Example: getData shows "V" while selectedModel is "", so picked is false; the
                // placeholder gives "" and "V" is kept, while a real label replaces it.
                if(picked || !"".equals(selectedModel)) carVersion.setText(selectedModel);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
