// Stand-in for the Umeng common SDK's UMConfigure: configuration calls are accepted and ignored.
package com.umeng.commonsdk;

public class UMConfigure {

    private UMConfigure() {
    }

    /** Turns SDK logging on or off. Does nothing here. */
    public static void setLogEnabled(boolean enabled) {
    }
}
