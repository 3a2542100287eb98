/*
 * Lets each host supply its current Activity to code that needs one.
 */
package com.alrano.android.assi;

import android.app.Activity;

public interface ICurrentActivityResolver {
    Activity getCurrentActivity();
}
