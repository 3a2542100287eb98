/*
 * Holds one process-wide Activity in a static field that callers set, and returns it through a
 * shared resolver instance.
 */
package com.alrano.android.assi;

import android.app.Activity;

public class DefaultCurrentActivityResolver implements ICurrentActivityResolver {

    public static Activity currentActivity = null;
    static public DefaultCurrentActivityResolver instance = new DefaultCurrentActivityResolver();
    @Override
    public Activity getCurrentActivity() {
        return currentActivity;
    }

}
