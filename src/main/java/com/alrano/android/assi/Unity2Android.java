/*
 * Bridges a Unity player and Android. The current Activity comes from UnityPlayer, and outgoing
 * strings go to a fixed Unity object through UnitySendMessage. Calls into fromUnity are raised as
 * an event to subscribers, and toasts and titled alerts are shown on that Activity.
 */
package com.alrano.android.assi;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.alrano.event.EventHandler;
import com.unity3d.player.UnityPlayer;

public class Unity2Android  implements ICurrentActivityResolver{

    @Override
    public Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    final static String UNITY_RECEIVE_MESSAGE_METHOD =  "fromAndroid";
    final static String UNITY_RECEIVE_MESSAGE_OBJECT = "com.alrano.android.interop.UnityAndroidInterOpMessageReceiver";

    public EventHandler<String[]> EVENT_MESSAGE_FROM_UNITY = new EventHandler<String[]>();

    public void callUnity(String arg, String ext){
        // Joins arg and ext with a comma, so "a" and "b" reach the receiver method as "a,b".
        callUnity(UNITY_RECEIVE_MESSAGE_OBJECT, UNITY_RECEIVE_MESSAGE_METHOD,arg + "," + ext);
    }

    public void callUnity(String gameObject, String name, String arg){
        UnityPlayer.UnitySendMessage(gameObject,name,arg);
    }


    public void fromUnity(String msg, String ext){
        // Subscribers receive this instance as sender and the two-element array {msg, ext} as
        // data.
        EVENT_MESSAGE_FROM_UNITY.execute(this, new String[]{msg, ext});
    }

    public void showToast(String text){
        Toast.makeText(getCurrentActivity() ,text,Toast.LENGTH_SHORT).show();
    }

    public void showAlert(String text){
        Activity activity = getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(text);
        AlertDialog dlg = builder.create();
        dlg.show();
    }


}
