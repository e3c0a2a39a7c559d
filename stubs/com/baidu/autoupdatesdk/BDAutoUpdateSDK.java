/**
 * Stand-in for the Baidu auto-update SDK's BDAutoUpdateSDK: there is no update server, so there
 * is never an update. A download request fails at once through its callback (on the main
 * looper) and an install request does nothing.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BDAutoUpdateSDK {

    private BDAutoUpdateSDK() {
    }

    public static void cpUpdateDownload(Context context, AppUpdateInfo info, final CPUpdateDownloadCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(new IllegalStateException("no update available"), "no update");
            }
        });
    }

    public static void cpUpdateInstall(Context context, String apkPath) {
    }
}
