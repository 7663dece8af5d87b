package com.brivavan.serve.common;

import android.os.Build;

import java.util.Locale;

/**
 * Tells which push service the phone has, from its maker and brand.
 */
public class OSUtils {

    /**返回 "huawei"、"xiaomi" 或 "other"*/
    public static String getOSName() {
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        if (maker.contains("huawei")) {
            return "huawei";
        }
        if (maker.contains("xiaomi")) {
            return "xiaomi";
        }
        return "other";
    }
}
