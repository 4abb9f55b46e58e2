/*
 * Static helpers shared across the app: blank-string checks, MD5 hex digests, query-string
 * building, fast-click filtering, a check for a "-1" response code that sends the user to login,
 * and dp-to-pixel conversion. isFastClick keeps its last accepted time in a static field, so all
 * callers share one click clock.
 */
package com.dormelix.sangye.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dormelix.sangye.activity.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 常用工具类
 */
public class CommonUtils {

    /**
     * Uptime of the last accepted click, shared by every caller of isFastClick; 0 means no click
     * yet.
     */
    private static long lastClickTime;

    public static boolean isEmpty(String str) {
        // A string of only whitespace also counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * MD5 加密，32位小写
     */
    public static String MD5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masks the byte to 0..255 and prints two hex digits, so byte -1 becomes "ff"; the
                // 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 把参数 map 转成 GET 请求的参数串，值按 UTF-8 编码
     */
    public static String postToGet(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // A null value is written as "key=" rather than skipped.
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                // Only values are URL-encoded; keys are written as given. For example, {a: "x y"}
                // gives "a=x+y". Pairs follow the map's iteration order.
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /**
     * 空值显示为空串
     */
    public static String handString(String str) {
        // Also catches the literal text "null", as found in some server replies.
        if (str == null || "null".equals(str)) {
            return "";
        }
        return str;
    }

    /**
     * 两次点击间隔小于 time 毫秒时返回 true
     */
    public static boolean isFastClick(long time) {
        long now = SystemClock.uptimeMillis();
        // The first call always passes, since lastClickTime starts at 0. A rejected click does not
        // move lastClickTime. With time 1000 and an accepted click at 5000, a call at 5600 returns
        // true and a call at 6100 returns false.
        if (lastClickTime != 0 && now - lastClickTime < time) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * code 为 -1 时账号已在另一台手机登录：打开登录页并返回 false
     */
    public static boolean isOnlyLogin(Context context, String result) {
        // Any other code returns true, including a missing code, an empty reply or an unparsable
        // reply, since the map is then empty.
        if (!"-1".equals(JsonUtil.parseKeyAndValueToMap(result).get("code"))) {
            return true;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isOnlyLogin", false);
        // CLEAR_TASK together with NEW_TASK empties the current task, so the login screen is left
        // as the only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        return false;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 50 dp at density 1.5 is 75.5, which becomes 75;
        // 60 dp at density 2.0 is 120.5, which becomes 120.
        return (int) (dpValue * scale + 0.5f);
    }
}
