package com.xiaomi.onetrack.device.oaid.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Client side of the generic MSA ids supplier (isSupported 1, getUDID 2, getOAID 3).
 */
public interface GenericIdInterface {
    String DESCRIPTOR = "com.android.creator.IdsSupplier";

    String getOaid() throws RemoteException;

    class GenericIdProxy implements GenericIdInterface {
        private final IBinder remote;

        public GenericIdProxy(IBinder remote) {
            this.remote = remote;
        }

        /**
         * Transaction 3 is the service's getOAID. The id is the string after the reply's exception
         * header.
         */
        @Override
        public String getOaid() throws RemoteException {
            return IdCall.readId(this.remote, DESCRIPTOR, 3);
        }
    }
}
