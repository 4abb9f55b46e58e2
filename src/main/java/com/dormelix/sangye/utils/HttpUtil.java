/*
 * Wraps Volley string requests to a shared application queue and passes results to a
 * ResultCallBack. Each getData overload first checks connectivity and calls initNetWork instead of
 * sending anything when there is none. Otherwise it queues a request tagged with the owning
 * Fragment or Context. On a reply it trims the body, reports anything not shaped like a JSON
 * object or array as a ParseError, and hands the rest to initResult only if
 * CommonUtils.isOnlyLogin accepts it. The POST overload also rejects maps holding empty or null
 * values with a toast, before the connectivity check.
 */
package com.dormelix.sangye.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dormelix.sangye.app.MyApplication;

import java.util.Map;

/**
 * Volley 框架网络请求封装
 *
 */
public class HttpUtil {

    /**
     * Used for the connectivity check, the isOnlyLogin call and the toast; in the Fragment
     * constructor it is the Fragment's activity.
     */
    private Context context;
    private RequestQueue mRequestQueue;
    /**
     * Attached to every queued request so that all of one owner's requests can be found in the
     * shared queue by this tag, as Volley's cancelAll(tag) does.
     */
    private Object tag;
    /**
     * A single Toast is kept and reused, so repeated messages replace the text on screen rather
     * than stacking new toasts.
     */
    private Toast toast;

    public HttpUtil(Fragment fragment) {
        this.tag=fragment;
        this.context = fragment.getActivity();
        mRequestQueue = MyApplication.mRequestQueue;
    }

    public HttpUtil(Context context) {
        this.context=context;
        this.tag=context;
        mRequestQueue = MyApplication.mRequestQueue;
    }

    /**
     * 实现网络数据请求的回调响应
     */
    public interface ResultCallBack {
        /**
         * Receives the trimmed body, which always starts and ends with matching braces or
         * brackets.
         */
        void initResult(String result);

        /**
         * Gets either Volley's own error or a ParseError built here for a body that is not
         * JSON-shaped.
         */
        void initError(VolleyError error);

        /**
         * Called at once on the calling thread, before any request exists, when NetworkUtil
         * reports no network.
         */
        void initNetWork();
    }

    /**
     * Get 请求
     *
     * @param url           请求 Url
     * @param callBack      数据请求完成的回调
     */
    public void getData(String url, final ResultCallBack callBack) {
        Log.e("url", url);
        if (!NetworkUtil.isNetworkAvailable(context)) {
            callBack.initNetWork();
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String result = s.trim();
                // The body is delivered only if, once trimmed, it is non-empty, starts and ends
                // like a JSON object or array, and passes CommonUtils.isOnlyLogin. "  [1,2] " is
                // delivered as "[1,2]"; "OK" goes to initError as a ParseError.
                if (callBack == null) {
                    return;
                }
                if (!(result.startsWith("{") && result.endsWith("}")) && !(result.startsWith("[") && result
                        .endsWith("]"))) {
                    callBack.initError(new ParseError());
                    return;
                }
                if (!CommonUtils.isOnlyLogin(context, result)) {
                    return;
                }
                callBack.initResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 报错回调
                callBack.initError(volleyError);
            }
        });
        // Volley will neither store nor reuse a cached copy of this GET; the other overloads keep
        // Volley's default.
        stringRequest.setShouldCache(false);
        // 360000 ms initial timeout, which is six minutes, with 0 retries, so a timeout reaches
        // initError straight away.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(360000, 0, 1.0f));
        stringRequest.setTag(this.tag);
        mRequestQueue.add(stringRequest);
    }

    /**
     * GET请求 带URL拼接
     *
     * @param baseUrl
     * @param path
     * @param callBack
     */
    public void getData(String baseUrl, String path, final ResultCallBack callBack) {
        Log.e("url", baseUrl + path);
        if (!NetworkUtil.isNetworkAvailable(context)) {
            callBack.initNetWork();
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, baseUrl + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String result = s.trim();
                if (callBack == null) {
                    return;
                }
                if (!(result.startsWith("{") && result.endsWith("}")) && !(result.startsWith("[") && result
                        .endsWith("]"))) {
                    callBack.initError(new ParseError());
                    return;
                }
                if (!CommonUtils.isOnlyLogin(context, result)) {
                    return;
                }
                callBack.initResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 报错回调
                callBack.initError(volleyError);
            }
        });
        // 30000 ms, which is 30 seconds, with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        stringRequest.setTag(this.tag);
        mRequestQueue.add(stringRequest);
    }

    /**
     * Post 请求
     *
     * @param baseUrl       请求 Url 前缀
     * @param path          请求路径
     * @param callBack      数据请求完成的回调
     * @param map           请求参数
     */
    public void getData(String baseUrl, String path, final ResultCallBack callBack, final Map<String, String> map) {
        Log.e("url", baseUrl + path);
        // The map must be non-null. One blank value, such as {"id": ""}, shows a toast and
        // returns, so no callback is called at all.
        if (map.values().contains("") || map.values().contains(null)) {
            showShortToast("参数含有空值");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            callBack.initNetWork();
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, baseUrl + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String result = s.trim();
                if (callBack == null) {
                    return;
                }
                if (!(result.startsWith("{") && result.endsWith("}")) && !(result.startsWith("[") && result
                        .endsWith("]"))) {
                    callBack.initError(new ParseError());
                    return;
                }
                if (!CommonUtils.isOnlyLogin(context, result)) {
                    return;
                }
                callBack.initResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 报错回调
                callBack.initError(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body.
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        stringRequest.setTag(this.tag);
        mRequestQueue.add(stringRequest);
    }

    /**
     * 显示短时间Toast
     *
     * @param msg
     */
    public void showShortToast(String msg) {
        if (this.toast == null) {
            this.toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(msg);
            this.toast.setDuration(Toast.LENGTH_SHORT);
        }
        // Gravity is reapplied on every call, so a reused toast is still centered.
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.show();
    }
}
