package com.xiaomi.onetrack.device.oaid.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Client side of the Asus supplementary device-id service (isSupport 1, getUDID 2, getOAID 3).
 */
public interface AsusIdInterface {
    String DESCRIPTOR = "com.asus.msa.SupplementaryDID.IDidAidlInterface";

    String getOaid() throws RemoteException;

    class AsusIdProxy implements AsusIdInterface {
        private final IBinder remote;

        public AsusIdProxy(IBinder remote) {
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
