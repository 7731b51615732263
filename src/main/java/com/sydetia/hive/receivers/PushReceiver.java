package com.sydetia.hive.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.sydetia.hive.events.NotificationEvent;
import com.sydetia.hive.models.Model;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the JPush broadcasts the manifest names. A pushed alarm carries its record as JSON in
 * the extras, with the keys of the alarm list (Warning). It becomes the last alert under the Alert_*
 * keys that MessagesActivity reads, is marked unread, and the home screen is told to show its tag.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        if (extras == null) return;
        try {
            JSONObject alarm = new JSONObject(extras);
            Model.saveData("Alert_CarNumber", alarm.optString("CarNumber"));
            Model.saveData("Alert_PositionTime", alarm.optString("PositionTime"));
            Model.saveData("Alert_PledgerName", alarm.optString("PledgerName"));
            Model.saveData("Alert_InternalNum", alarm.optString("InternalNum"));
            Model.saveData("Alert_AlarmType", alarm.optString("AlarmType"));
            Model.saveData("Alert_detail", alarm.optString("Address"));
            Model.saveData("Alert_Lat", (float) alarm.optDouble("BLat", 0));
            Model.saveData("Alert_Lng", (float) alarm.optDouble("BLng", 0));
            Model.saveData("isNewMsg", true);
            EventBus.getDefault().post(new NotificationEvent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
