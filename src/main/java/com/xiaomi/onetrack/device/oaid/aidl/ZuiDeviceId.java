/*
 * Declares a binder client for the interface named by DESCRIPTOR. ZuiDeviceIdProxy keeps the
 * IBinder it is given and answers getOaid by passing that binder, DESCRIPTOR and transaction code
 * 1 to IdCall.readId, returning its result unchanged.
 */
package com.xiaomi.onetrack.device.oaid.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Client side of the Zui (Lenovo) device-id service (getOAID 1, getUDID 2, isSupport 3).
 */
public interface ZuiDeviceId {
    String DESCRIPTOR = "com.zui.deviceidservice.IDeviceidInterface";

    String getOaid() throws RemoteException;

    abstract class ZuiDeviceIdStub implements ZuiDeviceId {

        public static class ZuiDeviceIdProxy implements ZuiDeviceId {
            private final IBinder remote;

            public ZuiDeviceIdProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                return IdCall.readId(this.remote, DESCRIPTOR, 1);
            }
        }
    }
}
