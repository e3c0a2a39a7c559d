/** Stand-in for the Baidu auto-update SDK's CPCheckUpdateCallback: the answer to an update check. */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {

    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
