/*
 * Lists the two requests a page can make of the SDK: open the login page, or open a payment page.
 */
package com.alrano.android.h5;

/**
 * What the page's calls ask of the MG SDK; H5AppManager answers them.
 */
public interface IH5JSCallbackMgSdk {
    void showLogin();

    void showPayment(String digitalGoodsKey, String comment, String callback);
}
