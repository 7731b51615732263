/*
 * Model subclass for vehicle catalogue lookups: brands, then series by brand, then models by
 * series. Each call sends the token held by Customer through the base-URL overload of post, so
 * requests go to the "catalogue.url" property value + "RiskService.asmx/<method>", and success is
 * judged by "error_code".
 */
package com.sydetia.hive.models;

import java.util.HashMap;
import java.util.Map;

public class RiskService extends Model {

    private static final String URL = System.getProperty("catalogue.url", "http://service-b.example/");

    public RiskService()
    {
        super(true);
    }

    public RiskService(boolean progress)
    {
        super(progress);
    }

    public void GetCarBrandList(Result rs){
        Map<Object, Object> args = new HashMap<>();
        args.put("token",Customer.token);
        post(URL, "Jsonp_GetCarBrandList", args, rs);
    }

    public void GetCarSeriesList(String brandId,Result rs){
        Map<Object, Object> args = new HashMap<>();
        args.put("token",Customer.token);
        args.put("brandId",brandId);
        post(URL, "Jsonp_GetCarSeriesList", args, rs);
    }

    public void GetCarModelList(String seriesId,Result rs){
        Map<Object, Object> args = new HashMap<>();
        args.put("token",Customer.token);
        args.put("seriesId",seriesId);
        post(URL, "Jsonp_GetCarModelList", args, rs);
    }
}
