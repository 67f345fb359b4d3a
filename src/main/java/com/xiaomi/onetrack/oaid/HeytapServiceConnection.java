/*
 * Delivers the identity service binder to HeytapDidProvider through its one-slot binderQueue. On
 * disconnect, it clears the provider's openIdService so the interface from the lost connection is
 * not kept.
 */
package com.xiaomi.onetrack.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.TimeUnit;

class HeytapServiceConnection implements ServiceConnection {
    final HeytapDidProvider provider;

    HeytapServiceConnection(HeytapDidProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // Waits up to one second for the slot. A false return drops the binder, and getOaid
            // then times out and returns "".
            this.provider.binderQueue.offer(iBinder, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // The next getOaid call sets this again from a fresh binder.
        this.provider.openIdService = null;
    }
}
