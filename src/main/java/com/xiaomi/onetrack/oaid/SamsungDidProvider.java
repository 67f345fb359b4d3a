/*
 * Binds an explicit service class and waits up to one second for SamsungServiceConnection to pass
 * its binder through binderQueue. It then reads the ID via SamsungIdProxy and unbinds in every
 * case after a successful bind. A refused bind, a timeout or an exception gives "".
 */
package com.xiaomi.onetrack.oaid;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xiaomi.onetrack.device.oaid.aidl.SamsungIdInterface.SamsungIdProxy;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SamsungDidProvider {
    ServiceConnection serviceConnection = new SamsungServiceConnection(this);
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue(1);

    public String getOaid(Context context) {
        // Never reassigned, so the final return always gives "". Successful results return from
        // inside try.
        String oaid = "";
        Intent intent = new Intent();
        // setClassName makes the intent explicit, so no action is set.
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        if (context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder binder = this.binderQueue.poll(1, TimeUnit.SECONDS);
                // Null after the one-second wait means no binder arrived. The finally block still
                // unbinds before "" is returned.
                if (binder == null) {
                    return "";
                }
                return new SamsungIdProxy(binder).getOaid();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    // Runs for the normal return, the timeout return and the exception path alike.
                    context.unbindService(this.serviceConnection);
                } catch (Exception e) {
                }
            }
        }
        return oaid;
    }
}
