/*
 * Sets up the process. onCreate starts the xUtils, push and map SDKs, then registers the
 * application as listener of a location service and of an offline map. The first location fix
 * stops the service and starts offline map downloads for every record found under its city name.
 */
package com.norrevan.risk.bases;

import android.app.Application;
import android.app.Service;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
import com.baidu.location.service.WriteLog;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;

import org.xutils.x;

public class CApplication extends Application implements BDLocationListener, MKOfflineMapListener {



    public LocationService locationService;
    public Vibrator mVibrator;

    public MKOfflineMap mOffline = null;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        x.Ext.setDebug(true);//输出debug日志

        JPushInterface.setDebugMode(true);//设置推送调试模式
        JPushInterface.init(this);//极光推送初始化

        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);

        WriteLog.getInstance().init();

        // The map SDK is initialized before the offline map object is created and initialized
        // below.
        SDKInitializer.initialize(getApplicationContext());

        locationService.registerListener(this);
        locationService.start();

        mOffline = new MKOfflineMap();
        mOffline.init(this);

    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Stops and unregisters on the first fix, so the download step runs once per process
        // start.
        locationService.stop();
        locationService.unregisterListener(this);
        // A null or empty city name skips the search; "".equals(null) is false, so the null check
        // carries that case.
        if(!"".equals(bdLocation.getCity()) && bdLocation.getCity() != null) {
            ArrayList<MKOLSearchRecord> records = mOffline.searchCity(bdLocation.getCity());
            for (MKOLSearchRecord rc : records) {
                mOffline.start(rc.cityID);
            }
        }
    }

    @Override
    public void onGetOfflineMapState(int i, int i1) {

    }
}
