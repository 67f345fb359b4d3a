/*
 * Passes the bound service's binder to HuaweiDidProvider through its single-slot binderQueue so
 * the waiting getOaid can continue. Disconnection is ignored.
 */
package com.xiaomi.onetrack.oaid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.TimeUnit;

class HuaweiServiceConnection implements ServiceConnection {
    final HuaweiDidProvider provider;

    HuaweiServiceConnection(HuaweiDidProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // Gives up after one second if the slot is still occupied. The false return is
            // ignored, and exceptions are only logged.
            this.provider.binderQueue.offer(iBinder, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
