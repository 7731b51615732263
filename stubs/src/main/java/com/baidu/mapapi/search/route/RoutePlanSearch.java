// Stand-in for the Baidu map SDK's RoutePlanSearch: answers a driving search, on the main looper,
// with one route going straight from the start to the end in one step of evenly spaced points.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        LatLng a = option.from.location, b = option.to.location;
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i <= 4; i++)
            points.add(new LatLng(a.latitude + (b.latitude - a.latitude) * i / 4, a.longitude + (b.longitude - a.longitude) * i / 4));
        List<DrivingRouteLine> lines = new ArrayList<>();
        lines.add(new DrivingRouteLine(List.of(new DrivingRouteLine.DrivingStep(points))));
        DrivingRouteResult result = new DrivingRouteResult(lines);
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetDrivingRouteResult(result));
    }
}
