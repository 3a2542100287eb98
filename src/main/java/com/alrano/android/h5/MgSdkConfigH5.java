/*
 * Adds the H5 game window's settings to MgSdkConfig. They cover when login is shown, whether the
 * game URL waits for init, the window size in CSS pixels and whether the screen is kept unlocked.
 */
package com.alrano.android.h5;

import com.alrano.android.mgsdk.MgSdkConfig;

/**
 * MgSdkConfig with the settings of the H5 game window.
 */
public class MgSdkConfigH5 extends MgSdkConfig {

    public enum LOGIN_SHOW_TYPE {
        SHOW_ON_H5_JAVASCRIPT_CALLBACK,
        SHOW_ON_INIT_SUCCESS
    }

    //为true时，初始化结果返回后才打开游戏地址，并附带token
    public boolean isLoadH5AfterInit = false;
    public LOGIN_SHOW_TYPE loginShowType = LOGIN_SHOW_TYPE.SHOW_ON_H5_JAVASCRIPT_CALLBACK;

    // Window size in CSS pixels; -1 means use the full screen dimension.
    public int WidthCssPx = -1;
    public int HeightCssPx = -1;

    public boolean keepScreenUnLock = true;
}
