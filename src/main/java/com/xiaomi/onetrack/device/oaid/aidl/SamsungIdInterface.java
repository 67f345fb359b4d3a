package com.xiaomi.onetrack.device.oaid.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Client side of the Samsung device-id service (getOAID 1).
 */
public interface SamsungIdInterface {
    String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";

    String getOaid() throws RemoteException;

    class SamsungIdProxy implements SamsungIdInterface {
        private final IBinder remote;

        public SamsungIdProxy(IBinder remote) {
            this.remote = remote;
        }

        /**
         * Transaction 1 is the service's getOAID. The id is the string after the reply's exception
         * header.
         */
        @Override
        public String getOaid() throws RemoteException {
            return IdCall.readId(this.remote, DESCRIPTOR, 1);
        }
    }
}
