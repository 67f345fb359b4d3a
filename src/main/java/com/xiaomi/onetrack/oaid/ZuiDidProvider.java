/*
 * Binds an explicit service class and waits up to one second for ZuiServiceConnection to deliver
 * its binder through binderQueue. It wraps the binder in ZuiDeviceIdProxy, returns the ID from
 * getOaid, and unbinds after every successful bind. Refused binds, timeouts and exceptions give
 * "".
 */
package com.xiaomi.onetrack.oaid;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xiaomi.onetrack.device.oaid.aidl.ZuiDeviceId;
import com.xiaomi.onetrack.device.oaid.aidl.ZuiDeviceId.ZuiDeviceIdStub.ZuiDeviceIdProxy;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ZuiDidProvider {
    ServiceConnection serviceConnection = new ZuiServiceConnection(this);
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue(1);

    public String getOaid(Context context) {
        context.getPackageName();
        Intent intent = new Intent();
        // Explicit package and class, so bindService targets exactly this service.
        intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
        if (context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                // Blocks up to one second. A null result means the connection callback did not
                // arrive in time.
                IBinder binder = this.binderQueue.poll(1, TimeUnit.SECONDS);
                if (binder != null) {
                    ZuiDeviceId zuiDeviceId = new ZuiDeviceIdProxy(binder);
                    return zuiDeviceId != null ? zuiDeviceId.getOaid() : "";
                } else {
                    return "";
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    // Unbind failures are ignored so they do not hide the returned value.
                    context.unbindService(this.serviceConnection);
                } catch (Exception e) {
                }
            }
        }
        // Reached only when bindService refused or an exception was caught above.
        return "";
    }
}
