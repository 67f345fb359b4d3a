/*
 * Passes the binder from the bind callback to OppoDidProvider through provider.binderQueue. On
 * disconnect, it clears the provider's openIdService, the same pattern HeytapServiceConnection
 * uses.
 */
package com.xiaomi.onetrack.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.TimeUnit;

class OppoServiceConnection implements ServiceConnection {
    final OppoDidProvider provider;

    OppoServiceConnection(OppoDidProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // Waits at most one second for queue space. If offer returns false, the binder is not
            // delivered, and exceptions are only logged.
            this.provider.binderQueue.offer(iBinder, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Drops the interface from the lost connection so it is not used again.
        this.provider.openIdService = null;
    }
}
