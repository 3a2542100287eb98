/*
 * Unit tests for MgSdkConfig that need no Android runtime. They cover product-key mapping,
 * duplicate detection, two preset configs and building a config from JSON.
 */
package com.alrano.android.mgsdk;

import static org.junit.Assert.*;

import com.alrano.mgh5webandroidsdkproject.MgSdkConfig_Test;
import com.alrano.mgh5webandroidsdkproject.MgSdkConfig_Zombies_Defense;

import org.junit.Test;

public class MgSdkConfigTest {

    @Test
    public void productKeysMapAndADuplicateThrows() {
        MgSdkConfig config = new MgSdkConfig();
        config.addProductKey("Gem_01", "P1");
        // An empty product key counts as no mapping, so the original key is returned.
        config.addProductKey("Gem_02", "");
        assertEquals("P1", config.getProductKeyOrOriginalKey("Gem_01"));
        assertEquals("Gem_02", config.getProductKeyOrOriginalKey("Gem_02"));
        assertEquals("Other", config.getProductKeyOrOriginalKey("Other"));
        try {
            // Adding the same game key again throws, even with a different product key.
            config.addProductKey("Gem_01", "P2");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Product key is exist:Gem_01", e.getMessage());
        }

        // The preset configs carry their own product maps.
        assertEquals("00F9B3BACEDCFBX", new MgSdkConfig_Test("K").getProductKeyOrOriginalKey("Gem_02"));
        assertEquals("D8B11F9EEA8B79B", new MgSdkConfig_Zombies_Defense().getProductKeyOrOriginalKey("Star_04"));
    }

    @Test
    public void fromJsonNeedsAppKey() {
        MgSdkConfig config = MgSdkConfig.fromJson(
                "{\"AppKey\":\"K\",\"CallbackId\":\"cb\",\"productIDMap\":{\"Gem_01\":\"P1\"},\"InitialScale\":0.5}");
        assertEquals("K", config.AppKey);
        assertEquals("cb", config.CallbackId);
        assertEquals("P1", config.getProductKeyOrOriginalKey("Gem_01"));
        assertEquals(0.5f, config.initialScale, 0f);
        // loginMode stays at LOGIN_MODE_H5_WEB when the JSON does not set it.
        assertEquals(MgSdkConfig.LOGIN_MODE_H5_WEB, config.loginMode);

        // An InitialScale that is not a number falls back to 1.
        assertEquals(1f, MgSdkConfig.fromJson("{\"AppKey\":\"K\",\"InitialScale\":\"big\"}").initialScale, 0f);
        // Without an AppKey, fromJson returns null instead of a config.
        assertNull(MgSdkConfig.fromJson("{\"CallbackId\":\"cb\"}"));
    }
}
