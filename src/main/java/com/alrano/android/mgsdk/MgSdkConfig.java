/*
 * Holds the SDK settings: app key, callback ID, a product key remapping table, initial scale, a
 * Unity flag and the login mode. fromJson builds one from a JSON string and returns null if any
 * step fails, so callers must check for null.
 */
package com.alrano.android.mgsdk;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MgSdkConfig {
    public static final int LOGIN_MODE_H5_WEB = 1;
    public static final int LOGIN_MODE_LOCAL = 2;
    public String AppKey = "";
    public String CallbackId = "";

    /**
     * Maps a product key to its original key; it is filled only through addProductKey, which keeps
     * keys unique.
     */
    protected HashMap<String,String> productIDMap= new HashMap<>();
    /**
     * Falls back to the given key when no entry exists or the mapped value is empty, e.g. with
     * {"a"->"orig_a"}, "a" gives "orig_a" and "b" gives "b".
     */
    public String getProductKeyOrOriginalKey(String productKey){
        String ret = productIDMap.get(productKey);
        if(ret==null||ret.isEmpty()){
            return productKey;
        }
        else{
            return ret;
        }
    }

    /**
     * A key already present throws RuntimeException, even when the new original key is the same,
     * so a table cannot be registered twice on one config.
     */
    public void addProductKey(String productKey,String originalKey){
        boolean isExist = productIDMap.containsKey(productKey);
        if(isExist){
            throw new RuntimeException("Product key is exist:" + productKey);
        }
        productIDMap.put(productKey, originalKey);
    }

    /**
     * Subclasses with a product table register it here; a plain config has none.
     */
    public void registerProductKeys() {
    }

    public float initialScale = 1f;
    public boolean isUnity = false;


    //登录模式，请使用LOGIN_MODE_H5_WEB或LOGIN_MODE_LOCAL
    public int loginMode = LOGIN_MODE_H5_WEB;

    /**
     * AppKey is required: if it is missing, getString throws JSONException and the result is null;
     * a missing CallbackId becomes an empty string.
     */
    public static MgSdkConfig fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String appKey = obj.getString("AppKey");
            String callbackId = obj.optString("CallbackId");
            MgSdkConfig cfg = new MgSdkConfig();
            cfg.AppKey = appKey;
            cfg.CallbackId = callbackId;

            JSONObject jObj= obj.optJSONObject("productIDMap");
            if(jObj!=null){
                Iterator<String> keys = jObj.keys();
                while(keys.hasNext()){
                    String key=keys.next();
                    String value=jObj.getString(key);
                    // Keys from one JSONObject are unique, so no duplicate arises here, but any
                    // exception is caught below and discards the whole config.
                    cfg.addProductKey(key,value);
                }
            }

            // optDouble yields NaN when InitialScale is absent or not numeric; NaN survives the
            // float cast, so the next line turns it into 1, while 0.5 stays 0.5f.
            double dScale = obj.optDouble("InitialScale");
            cfg.initialScale=(float)dScale;
            cfg.initialScale=Double.isNaN(cfg.initialScale)?1:cfg.initialScale;

            return cfg;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
