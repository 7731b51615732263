package com.norrevan.risk.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.norrevan.risk.R;
import com.norrevan.risk.bases.BaseActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Base of the request models. A request goes to SERVER_URL + the subclass's simple name +
 * ".asmx/" + the method name, so a subclass's name is part of its address. The reply reaches the
 * Result only when the server reports success; otherwise its message is toasted.
 */
public class Model implements PopupWindow.OnDismissListener {

    private PopupWindow pw;
    private RequestFinish requestFinish;

    /**
     * Set while a request is in flight and cleared when it finishes, whatever the outcome.
     */
    public boolean isrunning = false;

    public Model(boolean progress){
        this(progress, null);
    }

    /**
     * With progress, a full-screen loading popup is shown over BaseActivity.currentActivity for
     * each request, and that activity is dimmed until the popup closes.
     */
    public Model(boolean progress, RequestFinish rf){
        requestFinish = rf;
        try {
            if (progress) {
                LayoutInflater inflater = (LayoutInflater) x.app().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View lv = inflater.inflate(R.layout.popup_loading, null);
                pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                Activity activity = BaseActivity.currentActivity;
                pw.setOutsideTouchable(true);
                pw.setBackgroundDrawable(new ColorDrawable(0xb0000000));
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 0.5f;
                activity.getWindow().setAttributes(params);
                pw.setOnDismissListener(this);
            }
        } catch (Exception e) {
        }
    }

    private static SharedPreferences sp = x.app().getSharedPreferences("sp", Context.MODE_PRIVATE);

    /**
     * Stores a String, a Boolean, or a Float or Double (as a float); other values are ignored.
     */
    public static void saveData(String key, Object val){
        SharedPreferences.Editor editor = sp.edit();
        if (val instanceof String)
            editor.putString(key, (String) val);
        else if (val instanceof Boolean)
            editor.putBoolean(key, (boolean) val);
        else if (val instanceof Float || val instanceof Double)
            editor.putFloat(key, ((Number) val).floatValue());
        editor.commit();
    }

    public static String getStr(String key){
        return sp.getString(key, "");
    }

    public static float getFloat(String key){
        return sp.getFloat(key, 0);
    }

    public static boolean getBool(String key){
        return sp.getBoolean(key, false);
    }

    /**
     * Posts to the main server. Success is "Result" == 0; otherwise "ErrorMsg" is toasted.
     */
    protected void post(String act, Map<Object, Object> param, Result res){
        send(System.getProperty("server.url", "http://203.0.113.10:8040/"), act, param, "Result", "ErrorMsg", res);
    }

    /**
     * Posts to another server at url. Success is "error_code" == 0; otherwise "error_msg" is
     * toasted.
     */
    protected void post(String url, String act, Map<Object, Object> param, Result res){
        send(url, act, param, "error_code", "error_msg", res);
    }

    private void send(String url, String act, Map<Object, Object> param, final String code, final String msg, final Result res){
        RequestParams request = new RequestParams(url + getClass().getSimpleName() + ".asmx/" + act);
        request.setUseCookie(true);
        isrunning = true;
        for (Map.Entry<Object, Object> entry : param.entrySet())
            request.addParameter((String) entry.getKey(), entry.getValue());
        if (pw != null)
            pw.showAtLocation(BaseActivity.currentActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject rs = new JSONObject(result);
                    if (rs.getInt(code) == 0)
                        res.result(rs);
                    else
                        Toast.makeText(x.app(), rs.getString(msg), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Toast.makeText(x.app(), "服务器返回数据格式错误！", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!(ex instanceof IllegalArgumentException) && !"".equals(ex.getLocalizedMessage()))
                    Toast.makeText(x.app(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (pw != null && pw.isShowing())
                    pw.dismiss();
                isrunning = false;
                if (requestFinish != null)
                    requestFinish.finish();
            }
        });
    }

    /**
     * Receives the parsed reply of a successful request.
     */
    public interface Result {
        public void result(JSONObject rs);
    }

    /**
     * Called after every request, whether it succeeded or not.
     */
    public interface RequestFinish {
        public void finish();
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = BaseActivity.currentActivity.getWindow().getAttributes();
        params.alpha = 1f;
        BaseActivity.currentActivity.getWindow().setAttributes(params);
    }
}
