/*
 * Passes the binder received on connection to the binderQueue of its GenericDidProvider, the same
 * hand-off the other connection classes here use. Disconnection is ignored.
 */
package com.xiaomi.onetrack.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.TimeUnit;

class GenericServiceConnection implements ServiceConnection {
    final GenericDidProvider provider;

    GenericServiceConnection(GenericDidProvider genericDidProvider) {
        this.provider = genericDidProvider;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // Waits up to one second for queue space. A false return is ignored, so the binder is
            // then not delivered, and any exception is only logged.
            this.provider.binderQueue.offer(iBinder, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
