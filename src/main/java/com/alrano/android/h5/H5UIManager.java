/*
 * Shows and tears down the exit-game confirmation dialog, choosing Chinese or English text from
 * AndroidUtil.isLanguageChinese. showExitGameDialog keeps the dialog it builds in a field, so
 * dispose can dismiss it if it is still on screen and then drop the reference. Calling dispose
 * twice, or before any dialog was shown, does nothing because of the null check.
 */
package com.alrano.android.h5;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alrano.util.android.AndroidUtil;

/**
 * Dialogs that the H5 app shows over the game.
 */
public class H5UIManager {
    AlertDialog exitGameDialog;

    /**
     * OK ends the app; Cancel only closes the dialog.
     */
    public boolean showExitGameDialog(Activity activity) {
        boolean isChinese = AndroidUtil.isLanguageChinese();
        exitGameDialog = AndroidUtil.showDialog(activity,
                isChinese ? "退出游戏" : "Exit game",
                isChinese ? "确定要退出游戏吗？" : "Do you want to exit the game?",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndroidUtil.exitApp();
                    }
                }, null);
        return true;
    }

    public void dispose() {
        if (exitGameDialog != null && exitGameDialog.isShowing()) {
            exitGameDialog.dismiss();
        }
        exitGameDialog = null;
    }
}
