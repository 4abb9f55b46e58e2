/*
 * Holds app-wide state: the static session fields, the shared preferences file name, one Volley
 * request queue and the image loader, all set up in onCreate before any activity starts. It also
 * tracks every created activity through lifecycle callbacks, so exit can finish them all.
 */
package com.dormelix.sangye.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dormelix.sangye.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    // 登录后的会话信息
    public static String email;
    public static String password;
    public static String user_id;
    public static String address;
    public static String enter_name;
    public static String uuid;
    /**
     * Appended to request URLs right after the action name, so it carries the session query
     * parameters.
     */
    public static String link;

    // SharedPreferences 文件名
    public static String sangYeSP = "sangYeSP";

    public static RequestQueue mRequestQueue;

    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised first, so the static SharedPreferencesUtils helpers work before any screen
        // runs.
        SharedPreferencesUtils.init(this);
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each activity is added on create and removed on destroy, so the list holds the
                // activities not yet destroyed.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * 退出应用：关闭所有打开的界面
     */
    public void exit() {
        // Iterates over a copy because finishing an activity can lead to its removal from the
        // list, which would break iteration over the original.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
