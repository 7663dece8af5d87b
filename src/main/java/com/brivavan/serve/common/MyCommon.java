/*
 * Static helpers shared by the screens and the service. They build endpoint URLs from one base
 * address, make the time string and signature every request carries, and read and clear
 * SharedPreferences. They also check for a running service and handle version names and date
 * strings. The only state is the two static strings.
 */
package com.brivavan.serve.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: server address and request signing, SharedPreferences, version names, dates.
 */
public class MyCommon {
    /**服务器地址*/
    public static String httpUrl = "http://127.0.0.1:8080/";

    /**签名用的密钥*/
    private static final String SIGN_KEY = "brivavan_serve";

    /**接口完整地址*/
    public static String getHttpUrl(String path) {
        // Plain concatenation, so path must not start with "/" because the base already ends with
        // one. httpUrl is public and not final; assigning it changes every later URL.
        return httpUrl + path;
    }

    /**当前时间，格式yyyyMMddHHmmss*/
    public static String getTimestr() {
        // Local time to the second, always 14 digits; 3:04:05 pm ends in "150405".
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**签名: (timeStr + 密钥) 的MD5，小写十六进制*/
    public static String getSign(String timeStr) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((timeStr + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %x on a Byte prints negative bytes as their unsigned value, so -1 becomes "ff".
                // Each of the 16 MD5 bytes yields two digits, so every sign is 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // 每个Java平台都带MD5，到不了这里
            throw new IllegalStateException(e);
        }
    }

    /**读取SharedPreferences，没有时返回""*/
    public static String get_sp(Context context, String fileName, String key) {
        // A missing file or key gives "", which is why callers test equals("") rather than null.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    /**清空一个SharedPreferences文件*/
    public static void clear_sp(Context context, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // apply clears memory at once and writes to disk later, so a following get_sp already
        // returns "".
        editor.clear();
        editor.apply();
    }

    /**服务是否在运行, className为服务的完整类名*/
    @SuppressWarnings("deprecation")
    public static boolean isServiceWork(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions this lists only the caller's own services, which is enough for
        // checking one of this app's classes.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**本应用的版本名称, 如1.1.2*/
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("getVersionName", e.toString());
            return "";
        }
    }

    /**
     * Compares two version names number by number: 1 when a is newer than b, 0 when equal, -1 when
     * older. A missing part counts as 0, so 1.1 equals 1.1.0; 1.1.10 is newer than 1.1.9.
     */
    public static int checkVersionNameDaxiao(String a, String b) {
        // The dot is escaped because split takes a regex. parseInt throws NumberFormatException
        // for a non-numeric part such as "beta", and for "", whose split gives one empty part. For
        // example, "2.0" against "1.9.9" returns 1 at the first part, since 2 > 1.
        String[] arrA = a.split("\\.");
        String[] arrB = b.split("\\.");
        int len = Math.max(arrA.length, arrB.length);
        for (int i = 0; i < len; i++) {
            int numA = i < arrA.length ? Integer.parseInt(arrA[i].trim()) : 0;
            int numB = i < arrB.length ? Integer.parseInt(arrB[i].trim()) : 0;
            if (numA != numB) {
                return numA > numB ? 1 : -1;
            }
        }
        return 0;
    }

    /**"yyyy-MM-dd HH:mm:ss" 转为 "yyyy-MM-dd HH:mm"，无法解析时原样返回*/
    public static String dealDateFormatMin(String date) {
        try {
            // parse reads from the start and ignores trailing text, so "yyyy-MM-dd HH:mm:ss.0"
            // still yields the minute form.
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(d);
        } catch (ParseException e) {
            return date;
        }
    }
}
