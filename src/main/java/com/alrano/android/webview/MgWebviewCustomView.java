/*
 * A RelativeLayout that inflates mg_webview_layout into itself, looks up the close button and the
 * web view container, and sends close button clicks to the mgWebview field's onClick_closeBtn.
 * mgWebview must be assigned before the button can be clicked.
 */
package com.alrano.android.webview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alrano.unityandroidinteropmodule.R;

public class MgWebviewCustomView extends RelativeLayout {

    private Button btnClose;
    public MgWebview mgWebview;
    public RelativeLayout mgWebviewContainer;

    /**
     * Records the last requested state only; SetCloseButtonVisibility can change the button
     * without updating this flag.
     */
    public boolean isNeedCloseButton = false;

    public MgWebviewCustomView(Context context) {
        super(context);
        //前端viewgroup创建的时候，应该先inflate，然后可以findviewbyid和添加listener
        inflate(context, R.layout.mg_webview_layout, this);
        initView(this);
    }


    public void SetIsNeedCloseButton(boolean is_need_close_button){
        isNeedCloseButton = is_need_close_button;
        SetCloseButtonVisibility(is_need_close_button);
    }

    public void SetCloseButtonVisibility(boolean isVisibility){
        if(isVisibility){
            btnClose.setVisibility(VISIBLE);
        }else {
            btnClose.setVisibility(GONE);
        }
    }

    /**
     * Moves the button to the end of the container's drawing order so children added after it do
     * not cover it.
     */
    void bringCloseBtnToFront() {
        mgWebviewContainer.bringChildToFront(btnClose);
    }

    void initView(View view) {
        btnClose = view.findViewById(R.id.btnClose);
        mgWebviewContainer = view.findViewById(R.id.mgWebviewContainer);

        //设置各触发事件的listener代码
        initViewEvent();
    }

    void initViewEvent() {
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i("MgWebviewCustomView","btnClose onClick");
                // Uses the outer view's current mgWebview at click time; if it is still null, the
                // click throws NullPointerException.
                MgWebviewCustomView.this.mgWebview.onClick_closeBtn();
            }
        });
    }
}
