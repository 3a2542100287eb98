/*
 * Tracks the most recently resumed activity in a static field shared by all subclasses and serves
 * it as the current Activity. onResume sets it, and onDestroy clears it only if it still points at
 * the dying activity, so a newer activity's entry survives.
 */
package com.mg.yourcompany;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alrano.android.assi.ICurrentActivityResolver;

public class BaseActivity extends AppCompatActivity implements ICurrentActivityResolver {
    static Activity mCurrentActivity;
    @Override
    public Activity getCurrentActivity(){
        return mCurrentActivity;
    }

    protected void setCurrentActivity(Activity activity){
        mCurrentActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mCurrentActivity == this){
            this.setCurrentActivity(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCurrentActivity(this);
    }
}
