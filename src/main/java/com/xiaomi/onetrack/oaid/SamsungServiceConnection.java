/*
 * Hands the bound service's binder to SamsungDidProvider via its one-slot binderQueue, so its
 * blocked getOaid can continue. Disconnection is ignored.
 */
package com.xiaomi.onetrack.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.TimeUnit;

class SamsungServiceConnection implements ServiceConnection {
    final SamsungDidProvider provider;

    SamsungServiceConnection(SamsungDidProvider samsungDidProvider) {
        this.provider = samsungDidProvider;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // Waits at most one second for the slot. A false return drops the binder, and the
            // waiting getOaid then times out with "".
            this.provider.binderQueue.offer(iBinder, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
