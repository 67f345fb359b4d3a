/*
 * Binds by action and target package instead of an explicit class. It waits up to one second for
 * HuaweiServiceConnection to deliver the binder through binderQueue, reads the ID via
 * HuaweiIdProxy, and unbinds. A refused bind, a timeout or any exception gives "".
 */
package com.xiaomi.onetrack.oaid;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xiaomi.onetrack.device.oaid.aidl.HuaweiIdInterface.HuaweiIdProxy;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class HuaweiDidProvider {
    ServiceConnection serviceConnection = new HuaweiServiceConnection(this);
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue(1);

    public String getOaid(Context context) {
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        // Limiting the implicit intent to one package is what lets bindService accept it on newer
        // Android releases, which reject fully implicit service intents.
        intent.setPackage("com.huawei.hwid");
        if (context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                // A null result means no callback arrived within one second.
                IBinder binder = this.binderQueue.poll(1, TimeUnit.SECONDS);
                if (binder != null) {
                    return new HuaweiIdProxy(binder).getOaid();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    // Unbinds on both the return path and the exception path. Unbind errors are
                    // ignored.
                    context.unbindService(this.serviceConnection);
                } catch (Exception e) {
                }
            }
        }
        return "";
    }
}
