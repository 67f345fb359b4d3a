/*
 * Binds a fixed service component by explicit action and class. It then waits up to one second for
 * AsusServiceConnection to pass the service binder through binderQueue, reads the ID through
 * AsusIdProxy, and unbinds. getOaid blocks its caller during the wait, and all calls on one
 * instance share the same connection object and one-slot queue. Any failure gives "".
 */
package com.xiaomi.onetrack.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xiaomi.onetrack.device.oaid.aidl.AsusIdInterface.AsusIdProxy;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AsusDidProvider {
    ServiceConnection serviceConnection = new AsusServiceConnection(this);
    /**
     * Capacity 1: holds at most one binder between the connection callback and the waiting getOaid
     * call.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue(1);

    public String getOaid(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.asus.msa.action.ACCESS_DID");
        intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
        // BIND_AUTO_CREATE starts the service if it is not running.
        if (context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                // Blocks the calling thread. A null result means no callback arrived within one
                // second, so control falls through to return "".
                IBinder binder = this.binderQueue.poll(1, TimeUnit.SECONDS);
                if (binder != null) {
                    return new AsusIdProxy(binder).getOaid();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    // Runs after every successful bind, including the early return above. Unbind
                    // errors are swallowed so they cannot replace the result.
                    context.unbindService(this.serviceConnection);
                } catch (Exception e) {
                }
            }
        }
        // Reached when bindService returns false, the wait times out, or the proxy call or the
        // wait throws.
        return "";
    }
}
