/*
 * Base class for web-service request models, plus static key-value storage helpers backed by one
 * shared SharedPreferences file. A subclass calls one of the post overloads with a method name and
 * a parameter map. The request URL is built from a base URL, the subclass's simple name, ".asmx/"
 * and the method name, and the form parameters are added with cookies enabled. If a constructor
 * built the loading popup, post shows it over the current activity. xUtils then sends the request
 * asynchronously. On success the JSON reply's status field is checked: a zero status goes to the
 * Result callback, and any other status is shown as a toast. onFinished dismisses the popup,
 * clears isrunning and calls the optional RequestFinish.
 */
package com.sydetia.hive.models;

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

import com.sydetia.hive.R;
import com.sydetia.hive.bases.BaseActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Model implements PopupWindow.OnDismissListener {

    /**
     * Comes from the "server.url" system property, with a built-in default. The subclass name is
     * appended directly, so the value must end with a slash.
     */
    private static final String SERVER_URL = System.getProperty("server.url", "http://203.0.113.10:8040/");
    private RequestParams request;
    private static Map<String, Callback.Cancelable> runnings = new HashMap<>();


    /**
     * The constructor that takes only a RequestFinish leaves this true but builds no popup, so
     * only pw decides whether a loading view appears.
     */
    private boolean progress = true;
    /**
     * Stays null when the popup is not built, and every use of it in post and onFinished checks
     * for null first.
     */
    private PopupWindow pw;
    private RequestFinish requestFinish;
    /**
     * Builds a full-screen, focusable loading popup from R.layout.popup_loading and dims the
     * current activity's window to alpha 0.5. onDismiss later restores alpha 1, so the dimming
     * starts here, before any request is sent.
     */
    public Model(boolean progress)
    {
        // Any exception here is caught, so construction never fails. pw stays null only if the
        // failure happens before it is assigned, for example while inflating the layout.
        try
        {
            this.progress = progress;
            if (this.progress)
            {
                LayoutInflater inflater = (LayoutInflater) x.app().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View lv = inflater.inflate(R.layout.popup_loading, null);
                pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                // BaseActivity.currentActivity must be set before the model is built, because its
                // window is dimmed here.
                Activity activity = BaseActivity.currentActivity;
                pw.setOutsideTouchable(true);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                pw.setBackgroundDrawable(dw);
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 0.5f;
                activity.getWindow().setAttributes(params);
                // Registering this object as the dismiss listener makes every pw.dismiss() go
                // through onDismiss, which restores the window alpha.
                pw.setOnDismissListener(this);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Set to true as soon as a post starts and back to false in onFinished, so callers can poll it
     * to see whether a request is in flight.
     */
    public boolean isrunning = false;

    /**
     * Builds no popup, so pw stays null and post shows no loading view.
     */
    public Model(RequestFinish rf)
    {
        requestFinish = rf;
    }

    /**
     * Same popup setup as the one-argument progress constructor. requestFinish is assigned first,
     * so the listener is kept even if the popup setup throws.
     */
    public Model(boolean progress, RequestFinish rf)
    {
        try
        {
            requestFinish = rf;
            this.progress = progress;
            if (this.progress)
            {
                LayoutInflater inflater = (LayoutInflater) x.app().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View lv = inflater.inflate(R.layout.popup_loading, null);
                pw = new PopupWindow(lv, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                Activity activity = BaseActivity.currentActivity;
                pw.setOutsideTouchable(true);
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                pw.setBackgroundDrawable(dw);
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 0.5f;
                activity.getWindow().setAttributes(params);
                pw.setOnDismissListener(this);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Static and created when the class loads, so x.app() must already return the application the
     * first time any Model or subclass is touched.
     */
    private static SharedPreferences sp = x.app().getSharedPreferences("sp",
            Context.MODE_PRIVATE);

    /**
     * 保存数据
     *
     * @param key
     * @param val
     */
    public static void saveData(String key, Object val)
    {
        // Only String, Boolean, Integer, Float and Double values are written, and a Double is
        // narrowed to float. For any other type, or null, nothing is put, but commit still runs.
        SharedPreferences.Editor editor = sp.edit();
        if (val instanceof String)
            editor.putString(key, (String) val);
        else if (val instanceof Boolean)
            editor.putBoolean(key, (boolean) val);
        else if (val instanceof Integer)
            editor.putInt(key, (int) val);
        else if (val instanceof Float || val instanceof Double)
            editor.putFloat(key, ((Number) val).floatValue());
        // commit writes synchronously on the calling thread, so the value can be read back right
        // after this returns.
        editor.commit();
    }

    /**
     * 获取数据
     *
     * @param key
     * @return
     */
    public static String getStr(String key)
    {
        // A missing key yields an empty string, and getFloat, getInt and getBool below default to
        // 0, 0 and false. Reading a key with a different getter than it was saved with throws
        // ClassCastException, as SharedPreferences does.
        return sp.getString(key, "");
    }

    public static float getFloat(String key)
    {
        return sp.getFloat(key, 0);
    }

    public static int getInt(String key)
    {
        return sp.getInt(key, 0);
    }

    public static boolean getBool(String key)
    {
        return sp.getBoolean(key, false);
    }

    /**
     * POST请求
     *
     * @param act   请求的方法名
     * @param param 需要发送的键对，需要与服务器对应的参数一致(注意在时间传输上)
     * @param res   请求结果，只有返回成功时收到结果
     */
    protected void post(String act, Map<Object, Object> param, final Result res)
    {
        // The endpoint depends on the runtime subclass. For example, Statistics posting
        // "Jsonp_GetStopStatisticsByDeviceID" goes to SERVER_URL +
        // "Statistics.asmx/Jsonp_GetStopStatisticsByDeviceID", so renaming a subclass changes its
        // endpoint.
        request = new RequestParams(SERVER_URL
                + this.getClass().getSimpleName() + ".asmx/"
                + act);
        request.setUseCookie(true);
        Iterator<Map.Entry<Object, Object>> iter = param.entrySet().iterator();
        isrunning = true;
        while (iter.hasNext())
        {
            Map.Entry<Object, Object> entry = iter.next();
            // Keys must be Strings because of this cast. Values are passed unchanged to xUtils as
            // form parameters.
            request.addParameter((String) entry.getKey(), entry.getValue());
        }
        // The popup is anchored to the current activity's decor view and fills the screen.
        if (pw != null)
            pw.showAtLocation(BaseActivity.currentActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        x.http().post(request, new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    JSONObject rs = new JSONObject(result);
                    // The reply must be a JSON object with an integer "Result". Zero means success
                    // and the whole object goes to res. Any other value shows "ErrorMsg", and a
                    // missing key or malformed body falls into the format-error toast below.
                    if (rs.getInt("Result") == 0)
                    {
                        res.result(rs);
                    } else
                    {
                        Toast.makeText(x.app(), rs.getString("ErrorMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e)
                {
                    Toast.makeText(x.app(), "服务器返回数据格式错误！", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                // Errors of type IllegalArgumentException, and errors whose message is empty, are
                // not shown to the user.
                if (!(ex instanceof IllegalArgumentException) && !"".equals(ex.getLocalizedMessage()))
                    Toast.makeText(x.app(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
            }

            @Override
            public void onFinished()
            {
                // onFinished runs after success, error or cancel alike, so the popup is always
                // dismissed and isrunning always cleared. Dismissing fires onDismiss, which
                // restores the window alpha.
                if (pw != null && pw.isShowing())
                    pw.dismiss();
                isrunning = false;
                // The finish hook runs only after isrunning is false, so the hook sees the model
                // as idle.
                if (requestFinish != null)
                    requestFinish.finish();
            }
        });
    }

    /**
     * POST请求
     *
     * @param url   服务器地址
     * @param act   请求的方法名
     * @param param 需要发送的键对，需要与服务器对应的参数一致(注意在时间传输上)
     * @param res   请求结果，只有返回成功时收到结果
     */
    protected void post(String url, String act, Map<Object, Object> param, final Result res)
    {
        // Same flow as the first overload, but the base URL comes from the caller, as in
        // RiskService. The reply envelope here is read from "error_code" and "error_msg" instead
        // of "Result" and "ErrorMsg".
        request = new RequestParams(url
                + this.getClass().getSimpleName() + ".asmx/"
                + act);
        request.setUseCookie(true);
        Iterator<Map.Entry<Object, Object>> iter = param.entrySet().iterator();
        isrunning = true;
        while (iter.hasNext())
        {
            Map.Entry<Object, Object> entry = iter.next();
            request.addParameter((String) entry.getKey(), entry.getValue());
        }
        if (pw != null)
            pw.showAtLocation(BaseActivity.currentActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        x.http().post(request, new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    JSONObject rs = new JSONObject(result);
                    // Zero "error_code" means success. A missing key throws JSONException and ends
                    // in the format-error toast.
                    if (rs.getInt("error_code") == 0)
                    {
                        res.result(rs);
                    } else
                    {
                        Toast.makeText(x.app(), rs.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e)
                {
                    Toast.makeText(x.app(), "服务器返回数据格式错误！", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                if (!(ex instanceof IllegalArgumentException) && !"".equals(ex.getLocalizedMessage()))
                    Toast.makeText(x.app(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
            }

            @Override
            public void onFinished()
            {
                if (pw != null && pw.isShowing())
                    pw.dismiss();
                isrunning = false;
                if (requestFinish != null)
                    requestFinish.finish();
            }
        });
    }

    /**
     * POST请求
     *
     * @param act   请求的方法名
     * @param param 需要发送的键对，需要与服务器对应的参数一致(注意在时间传输上)
     * @param res   请求结果，只有返回成功时收到结果
     */
    protected void post(String act, Map<Object, Object> param, final Result res, boolean progress)
    {
        request = new RequestParams(SERVER_URL
                + this.getClass().getSimpleName() + ".asmx/"
                + act);
        request.setUseCookie(true);
        Iterator<Map.Entry<Object, Object>> iter = param.entrySet().iterator();
        isrunning = true;
        while (iter.hasNext())
        {
            Map.Entry<Object, Object> entry = iter.next();
            request.addParameter((String) entry.getKey(), entry.getValue());
        }
        // The progress parameter shadows the field, so this call alone decides whether the
        // already-built popup is shown.
        if (pw != null && progress)
            pw.showAtLocation(BaseActivity.currentActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        else if (pw != null)
            onDismiss(); // no popup this time, so the constructor's dimming is undone here
        x.http().post(request, new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                try
                {
                    JSONObject rs = new JSONObject(result);
                    if (rs.getInt("Result") == 0)
                    {
                        res.result(rs);
                    } else
                    {
                        Toast.makeText(x.app(), rs.getString("ErrorMsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e)
                {
                    Toast.makeText(x.app(), "服务器返回数据格式错误！", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                if (!(ex instanceof IllegalArgumentException) && !"".equals(ex.getLocalizedMessage()))
                    Toast.makeText(x.app(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
            }

            @Override
            public void onFinished()
            {
                if (pw != null && pw.isShowing())
                    pw.dismiss();
                isrunning = false;
                if (requestFinish != null)
                    requestFinish.finish();
            }
        });
    }

    /**
     * 请求结果
     */
    public interface Result
    {
        /**
         * Called only for a zero status, with the whole parsed reply and not just a payload field.
         */
        public void result(JSONObject rs);
    }

    /**
     * Called once per post from onFinished, whatever the outcome, after the popup is dismissed.
     */
    public interface RequestFinish
    {
        public void finish();
    }

    /**
     * Runs from the popup's dismiss listener and directly from the progress-flag post. It resets
     * alpha on whichever activity is current at that moment.
     */
    @Override
    public void onDismiss()
    {
        WindowManager.LayoutParams params = BaseActivity.currentActivity
                .getWindow().getAttributes();
        params.alpha = 1f;
        BaseActivity.currentActivity.getWindow()
                .setAttributes(params);
    }
}
