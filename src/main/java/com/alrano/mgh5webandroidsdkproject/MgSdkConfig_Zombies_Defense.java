/*
 * Gives the SDK base config an app key and an empty callback id, then registers eight product
 * names, each paired with its own key string.
 */
package com.alrano.mgh5webandroidsdkproject;

import com.alrano.android.mgsdk.MgSdkConfig;

public class MgSdkConfig_Zombies_Defense extends MgSdkConfig {
    public MgSdkConfig_Zombies_Defense() {
        this.AppKey = "YOUR_APP_KEY";
        this.CallbackId = "";
        registerProductKeys();
    }

    /**
     * The constructor calls this, so the keys are registered as soon as the object is built.
     */
    @Override
    public void registerProductKeys() {
        addProductKey("Gem_01","3C02AFD71389DA0");
        addProductKey("Gem_02","1D3A6FBF65CA450");

        addProductKey("Gem_03", "E11B6DE5E1BEFD6");
        addProductKey("Gem_04", "B5B6215982BD20F");

        addProductKey("Star_01", "831A1E014DAC07E");
        addProductKey("Star_02", "4954ECB6D7C1B56");
        addProductKey("Star_03", "863FC39D349D654");
        addProductKey("Star_04", "D8B11F9EEA8B79B");
    }
}
