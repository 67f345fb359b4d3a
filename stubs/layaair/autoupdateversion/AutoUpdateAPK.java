/*
 * Stand-in (not the real engine): the engine's APK update check. There is no update server here:
 * config.ini's ApkVersionCode stands for the newest version on offer and ApkUpdateUrl for where it
 * is downloaded. A newer version opens the download and answers 0 (the game must not start); else 1.
 */
package layaair.autoupdateversion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;

import layaair.game.config.config;

public class AutoUpdateAPK {

    public AutoUpdateAPK(Context context, ValueCallback<Integer> callback) {
        long offered = Long.parseLong(config.GetInstance().getProperty("ApkVersionCode", "0"));
        long installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        Log.d("AutoUpdateAPK", "installed " + installed + ", offered " + offered);
        if (offered > installed) {
            Intent download = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(config.GetInstance().getProperty("ApkUpdateUrl", "")));
            download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(download);
            callback.onReceiveValue(0);
        } else {
            callback.onReceiveValue(1);
        }
    }
}
