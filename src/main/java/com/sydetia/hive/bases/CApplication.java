/*
 * Sets up the libraries when the process starts: xUtils and JPush, both in debug mode, then Baidu
 * location and the map SDK, then the offline map manager. The application registers itself as the
 * location listener. On the first location fix it stops locating and starts offline map downloads
 * for every record that matches the fix's city. The fields are public so that other code can reach
 * the location service, the vibrator and the offline map.
 */
package com.sydetia.hive.bases;

import android.app.Application;
import android.content.Context;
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
        x.Ext.setDebug(true);

        // JPush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        //百度地图
        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        WriteLog.getInstance().init();

        SDKInitializer.initialize(getApplicationContext());

        // The listener is registered before start so that the first fix is not missed.
        locationService.registerListener(this);
        locationService.start();

        mOffline = new MKOfflineMap();
        mOffline.init(this);
    }


    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Stopping and unregistering on the first callback means only one fix per process start
        // triggers downloads.
        locationService.stop();
        locationService.unregisterListener(this);
        // A null or empty city skips the search entirely.
        if (!"".equals(bdLocation.getCity()) && bdLocation.getCity() != null) {
            ArrayList<MKOLSearchRecord> records = mOffline.searchCity(bdLocation.getCity());
            for (MKOLSearchRecord rc : records) {
                mOffline.start(rc.cityID);
            }
        }
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {

    }

}
