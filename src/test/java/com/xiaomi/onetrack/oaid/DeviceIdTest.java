/*
 * Checks how the OAID providers talk to each maker's id service. IdService is a Binder registered
 * with the shadow application under a component name, so a provider's bindService reaches it. It
 * checks the interface token and the transaction code, keeps the strings sent, and replies with
 * oaid-of plus its token. Provider calls run on a worker thread through offMain, because the
 * connection is delivered on the main thread. The tests also cover failed binds, the Heytap
 * signature argument, and IdentifierManager choosing a service or a content provider by
 * manufacturer.
 */
package com.xiaomi.onetrack.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;

import com.peldadex.sdk.manager.IdentifierManager;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A vendor's id service: checks the interface token and the code, keeps the strings sent and
     * answers its id.
     */
    static final class IdService extends Binder {
        /**
         * The caller must write this token first, and this is the only transaction code answered.
         */
        final String descriptor;
        final int code;
        /**
         * Strings read after the token, in order; the Heytap test compares them to the package,
         * the hash and OUID.
         */
        final List<String> args = new ArrayList<>();

        IdService(String descriptor, int code) {
            this.descriptor = descriptor;
            this.code = code;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Any other code returns false, so the transaction counts as unhandled and no reply is
            // written.
            if (code != this.code) {
                return false;
            }
            // Throws SecurityException when the caller wrote a different interface token, which
            // fails the provider's call.
            data.enforceInterface(descriptor);
            // Reads every string left in the parcel, so a caller may send none or several.
            while (data.dataAvail() > 0) {
                args.add(data.readString());
            }
            // The reply layout is the no-exception header, then one string: the id.
            reply.writeNoException();
            reply.writeString("oaid-of-" + descriptor);
            return true;
        }
    }

    private IdService serve(String pkg, String descriptor, int code) {
        IdService service = new IdService(descriptor, code);
        // Maps the component pkg plus .IdService to this binder for bindService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(pkg, pkg + ".IdService"), service);
        return service;
    }

    /** Runs the call on a worker thread, as a caller must: the connection arrives on the main thread. */
    private static String offMain(Callable<String> call) throws Exception {
        // FutureTask keeps either the result or the exception; task.get rethrows the exception
        // wrapped in ExecutionException.
        FutureTask<String> task = new FutureTask<>(call);
        new Thread(task).start();
        Wait.until(task::isDone);
        return task.get();
    }

    private void assertAnswers(String pkg, String descriptor, int code, Callable<String> provider) throws Exception {
        serve(pkg, descriptor, code);
        assertEquals("oaid-of-" + descriptor, offMain(provider));
    }

    @Test
    public void eachBinderProviderAnswersItsServiceId() throws Exception {
        // Each provider has its own package, interface token and code. Asus and the generic
        // provider use code 3 and the rest use code 1; Heytap and Oppo share one service.
        assertAnswers("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.IDidAidlInterface", 3,
                () -> new AsusDidProvider().getOaid(app));
        assertAnswers("com.huawei.hwid", "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1,
                () -> new HuaweiDidProvider().getOaid(app));
        assertAnswers("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.IDeviceIdService", 1,
                () -> new SamsungDidProvider().getOaid(app));
        assertAnswers("com.zui.deviceidservice", "com.zui.deviceidservice.IDeviceidInterface", 1,
                () -> new ZuiDidProvider().getOaid(app));
        assertAnswers("com.android.creator", "com.android.creator.IdsSupplier", 3,
                () -> new GenericDidProvider().getOaid(app));
        assertAnswers("com.heytap.openid", "com.heytap.openid.IOpenID", 1,
                () -> new HeytapDidProvider().getOaid(app));
        assertAnswers("com.heytap.openid", "com.heytap.openid.IOpenID", 1,
                () -> new OppoDidProvider().getOaid(app));
        // Every bind was released again.
        assertEquals(7, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void failedBindOrSilentServiceGivesEmptyWithinASecond() {
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"));
        serve("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.IDeviceIdService", 1);
        long start = System.currentTimeMillis();
        // Samsung's DeviceIdService component is declared unbindable, so the bind fails and the
        // provider returns empty in under 500 ms.
        assertEquals("", new SamsungDidProvider().getOaid(app));
        assertTrue(System.currentTimeMillis() - start < 500);

        // On the main thread the connection is never delivered while the provider waits.
        serve("com.huawei.hwid", "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1);
        start = System.currentTimeMillis();
        // Called on the main thread, the provider gives up and returns empty in under 1500 ms.
        // Only this connection is counted as unbound.
        assertEquals("", new HuaweiDidProvider().getOaid(app));
        assertTrue(System.currentTimeMillis() - start < 1500);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void heytapSendsSha1OfFirstSigningCertificateWithOuid() throws Exception {
        // Two signatures are installed, but only the first one's SHA-1 is expected.
        Signature first = new Signature(new byte[]{0x0a, (byte) 0xff, 0x30, 0x01});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{first, new Signature(new byte[]{0x02})};
        IdService service = serve("com.heytap.openid", "com.heytap.openid.IOpenID", 1);

        assertEquals("oaid-of-com.heytap.openid.IOpenID", offMain(() -> new HeytapDidProvider().getOaid(app)));

        StringBuilder sha1 = new StringBuilder();
        // Each byte of the first certificate's SHA-1 becomes two lowercase hex digits; for example
        // 0x0a gives 0a.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(first.toByteArray())) {
            sha1.append(String.format("%02x", b));
        }
        // The package name, then the hash, then the literal OUID, in that order.
        assertEquals(Arrays.asList(app.getPackageName(), sha1.toString(), "OUID"), service.args);
    }

    @Test
    public void getOaidAsksTheMakersService() throws Exception {
        serve("com.huawei.hwid", "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1);
        // The manufacturer decides the source: HUAWEI reaches the Huawei binder, and Nokia gets an
        // empty string.
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals("oaid-of-com.uodis.opendevice.aidl.OpenDeviceIdentifierService", offMain(() -> IdentifierManager.getOAID(app)));

        ShadowBuild.setManufacturer("Nokia");
        assertEquals("", offMain(() -> IdentifierManager.getOAID(app)));

        // Meizu is read from the content provider at com.meizu.flyme.openidsdk. This call runs on
        // the test thread because no service connection is involved.
        Robolectric.setupContentProvider(MeizuIds.class, "com.meizu.flyme.openidsdk");
        ShadowBuild.setManufacturer("Meizu");
        assertEquals("oaid-of-meizu", IdentifierManager.getOAID(app));
    }

    /** A maker's id provider whose first column is the id. */
    public static final class MeizuIds extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The id is in the first column, value; the code column holds 0.
            MatrixCursor cursor = new MatrixCursor(new String[] {"value", "code"});
            cursor.addRow(new Object[] {"oaid-of-meizu", 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
