package com.xiaomi.onetrack.device.oaid.aidl;

import android.os.IBinder;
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
            return IdCall.readId(this.remote, DESCRIPTOR, 1);
        }
    }
}
