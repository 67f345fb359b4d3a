package com.xiaomi.onetrack.oaid;

/**
 * Oppo devices serve the OAID from the same open-id service as Heytap, asked with "OUID", the
 * package name and the signing-certificate hash; only the connection is Oppo's own.
 */
public class OppoDidProvider extends HeytapDidProvider {

    public OppoDidProvider() {
        this.serviceConnection = new OppoServiceConnection(this);
    }
}
