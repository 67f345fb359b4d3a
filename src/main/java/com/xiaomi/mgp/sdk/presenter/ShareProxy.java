/*
 * Sends game share requests to third-party share plugins, which are kept in a map keyed by channel
 * id and taken from the SDK's plugin parameters when the single instance is built. init must run
 * on that map before share does anything. share then picks the plugin for the requested channel
 * and passes it the parameters, either as a photo or as a link. For photos, judgeFormat first
 * loads the bitmap from a drawable name or a file path. onActivityResult passes activity results
 * on to every plugin in the map.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.share.IShare;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享代理类
 *
 */
public class ShareProxy {

    /**
     * 存储读写权限
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * The single shared instance. It is volatile so that the double-checked locking in getInstance
     * never hands out a partly built object.
     */
    private static volatile ShareProxy mInstance;

    /**
     * 用来存放所能用到的第三方对应的分享插件类
     */
    private Map<Integer, IShare> shareMap = new HashMap<>();



    /**
     * This flag is true only after at least one plugin's init has returned. An empty or null map
     * leaves it false, so share logs an error and returns.
     */
    boolean isInited = false;

    /**
     * The empty HashMap set at the field is replaced here by the SDK's plugin map, so shareMap can
     * be null if the SDK returns null.
     */
    private ShareProxy() {
        shareMap = MiGameSdk.getInstance().getPluginParams().getSharePlugins();

    }

    public static ShareProxy getInstance() {
        if (mInstance == null) {
            synchronized (ShareProxy.class) {
                if (mInstance == null) {
                    mInstance = new ShareProxy();
                }
            }
        }
        return mInstance;
    }


    //region 统一接口方法

    /**
     * 初始化所有分享插件
     *
     * @param activity
     */
    public void init(Activity activity) {
        if (shareMap != null) {
            // The flag is set inside the loop. If a plugin's init throws, the flag keeps the value
            // it had before that plugin.
            for (int i : shareMap.keySet()) {// 遍历当前map中的键
                (shareMap.get(i)).init(activity);
                isInited = true;

            }
        }


    }

    /**
     * 分享
     *
     * @param activity
     * @param channel     第三方分享渠道Id
     * @param shareParams
     */
    public void share(final Activity activity, final int channel, MiGameShareParams shareParams) {
        // The checks run in this order: initialised, then parameters present, then a plugin exists
        // for the channel. Only the first failed check is logged.
        if (!isInited) {
            Log.e("MiGameSDK", "The share plugin is not inited or inited failed");
            return;
        }
        if (shareParams == null) {
            Log.e("MiGameSDK", "Please check the shareParams,it can not be null");
            return;
        }
        if (shareMap.size() <= 0 || (shareMap.get(channel) == null)) {
            Log.e("MiGameSDK", "The current aar is not support share plugins,please check the osdk.json");
            return;
        }

        // Type 10020 goes to sharePhoto and 10010 goes to shareLink. Any other type is only
        // logged, and nothing is shared.
        switch (shareParams.getType()) {
            case 10020: {
                // The bitmap is resolved and stored on the parameters before sharePhoto is called.
                // If neither name nor path gives an image, it is null.
                shareParams.setBitmap(judgeFormat(shareParams, MiGameSdk.getInstance().getContext()));
                shareMap.get(channel).sharePhoto(shareParams);
                break;
            }

            case 10010: {
                shareMap.get(channel).shareLink(shareParams);
                break;
            }
            default:
                Log.d("MiGameSDK", "please confirm your share type according to demo");
                break;
        }
    }

    //endregion


    /**
     * onActivityResult，转发给各个分享插件
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 各个SDK进行回调，提供给第三方SDK判断结果
        for (Map.Entry<Integer, IShare> entry : shareMap.entrySet()) {
            // Every plugin in the map gets each result, whether or not init has run, and each
            // plugin decides whether the request code is its own.
            entry.getValue().onActivityResult(requestCode, resultCode, data);
            Log.d("MiGameSDK", "The current iterator entry key is --->" + entry.getValue());
        }
    }
    /**
     * 根据图片资源名或图片路径解析出要分享的图片
     *
     * @param miGameShareParams
     * @return
     */
    public Bitmap judgeFormat(MiGameShareParams miGameShareParams, Context context) {


        // A drawable name is tried first and an image path second. When both are set, a bitmap
        // read from the path replaces the drawable one.
        Log.d("MiGameSDK", "MiGameShareParams" + miGameShareParams.toString());
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(miGameShareParams.getImageName())) {
            String imageName = miGameShareParams.getImageName();

            // Only the last extension is removed, because resource names carry none. For example,
            // "bg.icon.png" becomes "bg.icon".
            int index = miGameShareParams.getImageName().lastIndexOf(".");
            if (index != -1) {
                imageName = miGameShareParams.getImageName().substring(0, index);
            }
            // getIdentifier returns 0 when no drawable has that name.
            int id = context.getResources().getIdentifier(imageName, "drawable",
                    context.getPackageName());
            bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        }

        if (!TextUtils.isEmpty(miGameShareParams.getImagePath())) {
            Log.e("MiGameSDK", "处理前Path---------------->" + miGameShareParams.getImagePath());
            String path = miGameShareParams.getImagePath();
            String sandbox = MiGameSdk.getInstance().getContext().getPackageName();
            InputStream is = null;
            try {
                // Only the part of the path starting at the package name is kept, and it is placed
                // under the real storage root. For example, the files dir
                // "/storage/X/Android/data/a.b/files" gives the prefix "/storage/X/Android/data/",
                // so "/sdcard/Android/data/a.b/files/p.png" becomes
                // "/storage/X/Android/data/a.b/files/p.png". Other paths are used as given.
                if (path.contains(sandbox)) {
                    String pathpre = MiGameSdk.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath();
                    pathpre = pathpre.substring(0, pathpre.indexOf(sandbox));
                    path = pathpre + path.substring(path.indexOf(sandbox));
                } else {
                    Log.e("MiGameSDK", "找不到对应包名");
                }
                Log.e("MiGameSDK", "处理前Path---------------->" + path);
                is = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // If the file cannot be opened, the stream stays null and any drawable bitmap from
            // above is returned unchanged.
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
