// Stand-in for the Baidu map SDK's MKOfflineMap: finds a city by name; a download (the stand-in
// map needs no data) is reported to the listener at once.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOfflineMap {
    private static final int TYPE_DOWNLOAD_UPDATE = 0;
    private MKOfflineMapListener listener;

    public void init(MKOfflineMapListener listener) {
        this.listener = listener;
    }

    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        MKOLSearchRecord record = new MKOLSearchRecord();
        record.cityID = name.hashCode() & 0xffff;
        record.cityName = name;
        ArrayList<MKOLSearchRecord> records = new ArrayList<>();
        records.add(record);
        return records;
    }

    public boolean start(int cityID) {
        listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
        return true;
    }
}
