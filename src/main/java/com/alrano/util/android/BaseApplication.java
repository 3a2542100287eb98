/*
 * Publishes the application object through a static field in onCreate. The field is null until
 * then, so anything reading it must run later.
 */
package com.alrano.util.android;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context where code without an activity reaches it (AndroidUtil.exitApp).
 */
public class BaseApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
