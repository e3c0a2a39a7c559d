/*
 * A bound service whose onBind hands the same Binder instance to every client, so binding succeeds
 * but the binder carries no calls.
 */
package com.zenmemex.travel.android.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 后台服务：首页(MainV6Activity)在打开时绑定，把服务的生命周期跟首页绑在一起，首页关闭时随之结束。
 * 绑定方不调用服务的任何方法，所以只返回一个普通的 Binder。
 */
public class Zenmemex_Service extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
