package com.xiaomi.onetrack.device.oaid.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the Huawei open device identifier service (getOaid 1, isOaidTrackLimited 2).
 */
public interface HuaweiIdInterface {
    String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";

    String getOaid() throws RemoteException;

    class HuaweiIdProxy implements HuaweiIdInterface {
        private final IBinder remote;

        public HuaweiIdProxy(IBinder remote) {
            this.remote = remote;
        }

        /**
         * Transaction 1 is the service's getOAID. The id is the string after the reply's exception
         * header.
         */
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
