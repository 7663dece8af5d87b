package com.brivavan.serve.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the app's activities, so that logout and sign-in can close them all at once.
 */
public class xj_AM_Base {
    private static xj_AM_Base instance;
    private final List<Activity> activityStack = new ArrayList<>();

    private xj_AM_Base() {
    }

    /**单例*/
    public static xj_AM_Base getScreenManager() {
        if (instance == null) {
            instance = new xj_AM_Base();
        }
        return instance;
    }

    /**加入栈*/
    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**关闭栈中所有activity并清空栈*/
    public void popAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }
}
