/*
 * A service that can only be started, never bound; creation initializes AndroidSdk with this
 * service, and each start command initializes KeyGuard and then enables it before returning the
 * default start mode.
 */
package com.norvomex.module.locks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.client.AndroidSdk;
import com.norvomex.module.locks.keyguard.KeyGuard;

public class PopupWork extends Service {
    public PopupWork() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses any bind request.
        return null;
    }

    @Override
    public void onCreate() {
        AndroidSdk.onCreate(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeyGuard.init(this);
        KeyGuard.enableKeyguard(this);
        return super.onStartCommand(intent, flags, startId);
    }
}
