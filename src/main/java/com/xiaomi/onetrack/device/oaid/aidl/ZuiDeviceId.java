package com.xiaomi.onetrack.device.oaid.aidl;

import android.os.IBinder;
import android.os.Parcel;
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
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
