/*
 * Ties the location callback held by ApplicationWeekend to one activity: bindActivity registers
 * application-wide lifecycle callbacks, and when that activity is destroyed they clear the
 * callback, unregister themselves and reset both fields. Binding again drops the earlier
 * registration first, so at most one set of callbacks from this helper stays registered.
 */
package com.zenmemex.travel.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenmemex.travel.android.ApplicationWeekend;

/**
 * 把定位回调的生命周期绑到界面上: 绑定的界面销毁时, 应用不再把定位结果交给它
 * (ApplicationWeekend 只保存一个回调, 界面关闭后它还引用着旧界面)。
 */
public class LocationHelper {

    private Activity activity;
    private Application.ActivityLifecycleCallbacks callbacks;

    public void bindActivity(Activity target) {
        final Application application = target.getApplication();
        // Unregisters through the old activity's application before the fields are overwritten;
        // both fields are null after a destroy, so the same callbacks are never unregistered
        // twice.
        if (callbacks != null && activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        }
        activity = target;
        callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // Callbacks fire for every activity of the application, so any other destroyed
                // activity is ignored.
                if (destroyed != activity) {
                    return;
                }
                if (application instanceof ApplicationWeekend) {
                    ((ApplicationWeekend) application).setLocationCallback(null);
                }
                application.unregisterActivityLifecycleCallbacks(this);
                callbacks = null;
                activity = null;
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        };
        application.registerActivityLifecycleCallbacks(callbacks);
    }
}
