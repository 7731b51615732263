package com.norrevan.risk.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Car catalogue (brands, series, models) on its own server. Unlike the main server it takes the
 * key "token" and reports success as error_code == 0.
 */
public class RiskService extends Model {
    public RiskService(boolean isShowProgress){
        super(isShowProgress);
    }

    private static String url(){
        return System.getProperty("catalogue.url", "http://service-b.example/");
    }

    public void GetCarBrandList(Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("token", Customer.token);
        post(url(), "Jsonp_GetCarBrandList", args, res);
    }

    public void GetCarSeriesList(String brandId, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("token", Customer.token);
        args.put("brandId", brandId);
        post(url(), "Jsonp_GetCarSeriesList", args, res);
    }

    public void GetCarModelList(String seriesId, Result res){
        Map<Object, Object> args = new HashMap<>();
        args.put("token", Customer.token);
        args.put("seriesId", seriesId);
        post(url(), "Jsonp_GetCarModelList", args, res);
    }
}
