/*
 * Application subclass that adds nothing to the default startup.
 */
package com.brivavan.serve;

import android.app.Application;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
