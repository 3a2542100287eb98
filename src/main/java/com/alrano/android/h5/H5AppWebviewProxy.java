/*
 * Sizes a web view proxy to a requested CSS-pixel area, capped at the screen, and sets an initial
 * zoom so that area fits. Back presses go to the manager's exit dialog.
 */
package com.alrano.android.h5;

import android.util.DisplayMetrics;

import com.alrano.android.assi.ICurrentActivityResolver;
import com.alrano.android.webview.MgWebViewProxy;

public class H5AppWebviewProxy extends MgWebViewProxy {

    public H5AppWebviewProxy(ICurrentActivityResolver activityResolver,
                             int widthCssPx,
                             int heightCssPx){

        isSupportMultiWindow = true;
        setCurrentActivityResolver(activityResolver);
        initSizeByCssPx(widthCssPx, heightCssPx);
    }

    /**
     * Example: with density 2, a 1080x1920 screen and a 720x1280 request, the device sizes are
     * 1440x2560, the view is capped at 1080x1920, both ratios are 0.75 and the scale is 0.75; -1
     * keeps a ratio of 1.
     */
    void initSizeByCssPx(int widthCssPx, int heightCssPx){

        DisplayMetrics displayMetrics = this.getDisplayMetrics();

        float wRatio = 1f;
        if(widthCssPx == -1){
            webViewWidth = displayMetrics.widthPixels;
        }else {
            float devWidth = widthCssPx * displayMetrics.density;
            webViewWidth = Math.min((int) devWidth, displayMetrics.widthPixels);
            wRatio = (float) displayMetrics.widthPixels / devWidth;
        }

        float hRatio = 1f;
        if(heightCssPx == -1){
            webViewHeight = displayMetrics.heightPixels;
        }else {
            float devHeight = heightCssPx * displayMetrics.density;
            webViewHeight = Math.min((int) devHeight, displayMetrics.heightPixels);
            hRatio = (float) displayMetrics.heightPixels / devHeight;
        }

        // The smaller ratio wins so that both axes fit; a request smaller than the screen gives a
        // ratio above 1, which is clamped so the page is never enlarged.
        float initialScale = 1f;
        if(wRatio < hRatio){
            initialScale = wRatio;
        }else {
            initialScale = hRatio;
        }

        if(initialScale > 1f){
            initialScale = 1f;
        }

        initialScaleX = initialScaleY = initialScale;
    }

    public H5AppWebviewProxy(ICurrentActivityResolver activityResolver){
        this(activityResolver,-1,-1);
    }


    @Override
    public boolean onGoback() {
        // Returning true reports the back press as handled.
        H5AppManager.getInstance().showExitGameDialog(getCurrentActivity());
        return true;
    }

}
