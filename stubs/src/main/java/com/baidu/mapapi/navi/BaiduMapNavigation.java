// Stand-in for the Baidu map SDK's BaiduMapNavigation: hands the navigation to a map app as a
// geo: view intent at the end point, with the start point in its query.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
    public static void openBaiduMapNavi(NaviParaOption option, Context context) {
        if (option.startPoint == null || option.endPoint == null)
            throw new BaiduMapAppNotSupportNaviException("start and end point are required");
        String end = option.endPoint.latitude + "," + option.endPoint.longitude;
        String start = option.startPoint.latitude + "," + option.startPoint.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + end + "?q=" + end + "(" + Uri.encode(option.endName)
                + ")&saddr=" + start + "(" + Uri.encode(option.startName) + ")"));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
