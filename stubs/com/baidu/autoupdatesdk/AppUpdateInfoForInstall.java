/** Stand-in for the Baidu auto-update SDK's AppUpdateInfoForInstall: an update package already on the device. */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {

    private final String installPath;

    AppUpdateInfoForInstall(String installPath) {
        this.installPath = installPath;
    }

    public String getInstallPath() {
        return installPath;
    }
}
