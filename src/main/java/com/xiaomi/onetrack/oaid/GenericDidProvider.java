/*
 * Gets the OAID by binding to a service found by intent action and package, then waiting for a
 * binder in binderQueue. The connection is built with this provider so it can reach that queue.
 * GenericIdProxy then reads the id, and the service is unbound before returning.
 */
package com.xiaomi.onetrack.oaid;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xiaomi.onetrack.device.oaid.aidl.GenericIdInterface.GenericIdProxy;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Gets the OAID from the generic MSA ids supplier, bound by action inside its package. A failed
 * bind, a one-second timeout or an error gives "".
 */
public class GenericDidProvider {
    ServiceConnection serviceConnection = new GenericServiceConnection(this);
    /**
     * Capacity 1 means at most one binder waits in the queue, and poll removes it, so each getOaid
     * call needs a binder from its own bind.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue(1);

    public String getOaid(Context context) {
        Intent intent = new Intent("android.service.action.msa");
        intent.setPackage("com.android.creator");
        if (context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                // poll returns null on timeout, which falls through to the empty result instead of
                // throwing.
                IBinder binder = this.binderQueue.poll(1, TimeUnit.SECONDS);
                if (binder != null) {
                    return new GenericIdProxy(binder).getOaid();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                // Runs after any successful bind, whether the read returned, timed out or threw;
                // unbind errors are swallowed so they cannot replace the result.
                try {
                    context.unbindService(this.serviceConnection);
                } catch (Exception e) {
                }
            }
        }
        return "";
    }
}
