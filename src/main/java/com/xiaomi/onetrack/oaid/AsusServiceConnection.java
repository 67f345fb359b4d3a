/*
 * Passes the binder from the bind callback to the owning AsusDidProvider, whose getOaid is waiting
 * on binderQueue. Disconnection is ignored.
 */
package com.xiaomi.onetrack.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.TimeUnit;

class AsusServiceConnection implements ServiceConnection {
    final AsusDidProvider provider;

    AsusServiceConnection(AsusDidProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // Waits at most one second for the single slot. If the slot is still full, for example
            // holding a binder from an earlier bind that was never taken, offer returns false and
            // this binder is dropped.
            this.provider.binderQueue.offer(iBinder, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
