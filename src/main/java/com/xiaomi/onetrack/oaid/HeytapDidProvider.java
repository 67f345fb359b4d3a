/*
 * Binds a fixed identity service and takes its binder from binderQueue once
 * HeytapServiceConnection delivers it. It wraps the binder with HeytapOpenIdStub.asInterface and
 * asks for the "OUID" identifier, passing the caller's package name and the SHA1 hex of its first
 * signing certificate. The hash is computed once per instance and kept in cachedAppSignature.
 * openIdService must be set before queryIdentifier runs, and the connection clears it on
 * disconnect. The service is unbound after every successful bind, and failures give "".
 */
package com.xiaomi.onetrack.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xiaomi.onetrack.device.oaid.aidl.HeytapOpenIdInterface;
import com.xiaomi.onetrack.device.oaid.aidl.HeytapOpenIdInterface.HeytapOpenIdStub;

import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class HeytapDidProvider {
    /**
     * Lowercase hex SHA1 of the first signing certificate, filled by the first queryIdentifier
     * call. It stays null, and is recomputed on the next call, when no signature or digest was
     * available.
     */
    private String cachedAppSignature;
    /**
     * Set in getOaid from the delivered binder and read by queryIdentifier.
     * HeytapServiceConnection sets it to null on disconnect.
     */
    HeytapOpenIdInterface openIdService;
    ServiceConnection serviceConnection = new HeytapServiceConnection(this);
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue(1);

    public String getOaid(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
        if (context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                // Waits at most one second for the connection callback. A null result skips to the
                // final return "".
                IBinder binder = this.binderQueue.poll(1, TimeUnit.SECONDS);

                if (binder != null) {
                    this.openIdService = HeytapOpenIdStub.asInterface(binder);
                    if (this.openIdService != null) {
                        // Returns from inside try, so the finally block unbinds only after the
                        // identifier call has completed.
                        return queryIdentifier("OUID", context);
                    }
                    return "";
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    context.unbindService(this.serviceConnection);
                } catch (Exception e) {
                }
            }
        }
        return "";
    }

    /**
     * Precondition: openIdService is non-null. idType is passed to the service unchanged, and the
     * package name comes from the caller's context.
     */
    private String queryIdentifier(String idType, Context context) {
        String packageName = context.getPackageName();
        if (this.cachedAppSignature == null) {
            String signatureHash = null;
            Signature[] signatures;
            try {
                // GET_SIGNATURES returns the certificates the package was signed with. Only the
                // first one is hashed below.
                signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                signatures = null;
            }
            if (signatures != null && signatures.length > 0) {
                byte[] signatureBytes = signatures[0].toByteArray();
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA1");
                    if (digest != null) {
                        byte[] hash = digest.digest(signatureBytes);
                        StringBuilder builder = new StringBuilder();
                        // each byte as two lowercase hex digits
                        for (byte value : hash) {
                            // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps
                            // a leading zero. For example, byte 0x0a becomes 0x10a, then "10a",
                            // then "0a".
                            builder.append(Integer.toHexString(value & 0xff | 0x100).substring(1, 3));
                        }
                        signatureHash = builder.toString();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // Stores null when the signature lookup or hashing failed, so the next call tries
            // again.
            this.cachedAppSignature = signatureHash;
        }
        // The signature argument may be null here when hashing failed.
        return this.openIdService.getIdentifier(packageName, this.cachedAppSignature, idType);
    }

    private boolean isHeytapInstalled(Context context) {
        try {
            boolean installed = false;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.heytap.openid", 0);
            if (packageInfo == null) {
                return false;
            }
            // Counts as installed only when the package's versionCode is at least 1. An exception
            // from the lookup is logged and returns true.
            if (packageInfo.versionCode >= 1) {
                installed = true;
            }
            return installed;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return true;
        }
    }
}
