/*
 * Gives the SDK base config an app key and registers eight product names, each paired with a key
 * string through addProductKey; both constructors call registerProductKeys after setting the key.
 */
package com.alrano.mgh5webandroidsdkproject;

import com.alrano.android.mgsdk.MgSdkConfig;

public class MgSdkConfig_Test extends MgSdkConfig {
    public MgSdkConfig_Test(String gameAppKey) {
        this.AppKey = gameAppKey;
        registerProductKeys();
    }

    /**
     * Unlike the one-argument form, this one also sets CallbackId to an empty string.
     */
    public MgSdkConfig_Test() {
        this.AppKey = "YOUR_APP_KEY";
        this.CallbackId = "";
        registerProductKeys();
    }

    @Override
    public void registerProductKeys() {
        addProductKey("Gem_01","00F9B3BACEDCFBD");
        addProductKey("Gem_02","00F9B3BACEDCFBX");

        addProductKey("Gem_03", "00F9B3BACEDCFBD");
        addProductKey("Gem_04", "00F9B3BACEDCFBD");

        addProductKey("Star_01","00F9B3BACEDCFBD");
        addProductKey("Star_02","00F9B3BACEDCFBD");
        addProductKey("Star_03","00F9B3BACEDCFBD");
        addProductKey("Star_04","00F9B3BACEDCFBD");

    }
}
