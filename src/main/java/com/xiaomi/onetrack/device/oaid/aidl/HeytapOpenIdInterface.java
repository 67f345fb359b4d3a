package com.xiaomi.onetrack.device.oaid.aidl;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Client side of the Heytap open-id service. getSerID (transaction 1) takes the caller's package
 * name, the SHA-1 of its signing certificate and the id type ("OUID" for the OAID). A failed
 * call throws unchecked, so HeytapDidProvider's catch turns it into "".
 */
public interface HeytapOpenIdInterface {
    String DESCRIPTOR = "com.heytap.openid.IOpenID";

    String getIdentifier(String packageName, String signature, String type);

    abstract class HeytapOpenIdStub implements HeytapOpenIdInterface {

        /**
         * A proxy for the service's binder; null for a null binder.
         */
        public static HeytapOpenIdInterface asInterface(IBinder binder) {
            return binder == null ? null : new HeytapOpenIdProxy(binder);
        }

        public static class HeytapOpenIdProxy implements HeytapOpenIdInterface {
            private final IBinder remote;

            HeytapOpenIdProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getIdentifier(String packageName, String signature, String type) {
                try {
                    return IdCall.readId(this.remote, DESCRIPTOR, 1, packageName, signature, type);
                } catch (RemoteException e) {
                    throw e.rethrowAsRuntimeException();
                }
            }
        }
    }
}
