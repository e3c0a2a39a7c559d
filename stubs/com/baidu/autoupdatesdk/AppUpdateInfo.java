/** Stand-in for the Baidu auto-update SDK's AppUpdateInfo: details of an available update. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {

    private final String appChangeLog;

    AppUpdateInfo(String appChangeLog) {
        this.appChangeLog = appChangeLog;
    }

    public String getAppChangeLog() {
        return appChangeLog;
    }
}
