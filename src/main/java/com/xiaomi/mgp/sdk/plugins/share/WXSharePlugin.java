/*
 * Wraps a link or an image in a WeChat media message, and send fills in title and description from
 * the params. send then posts it to the chat-session scene through WXHelperUtil's shared API
 * object. Nothing is reported back: sendReq's return value is ignored and onActivityResult does
 * nothing.
 */
package com.xiaomi.mgp.sdk.plugins.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperUtil;

/**
 * 微信分享插件（渠道2）：链接与图片分享到微信会话
 */
public class WXSharePlugin implements IShare {

    /**
     * 分享前应用须已在微信注册，WXHelperUtil 建立时完成注册
     */
    @Override
    public void init(Activity activity) {
        // Called only to make sure the helper instance exists; the returned object is discarded.
        WXHelperUtil.getInstance();
    }

    @Override
    public void shareLink(MiGameShareParams shareParams) {
        WXWebpageObject webpage = new WXWebpageObject();
        // Only the URL goes into the webpage object; title and description are added in send.
        webpage.webpageUrl = shareParams.getUrl();
        send(new WXMediaMessage(webpage), shareParams);
    }

    /**
     * 图片为 ShareProxy 按图片名或路径解析出的 bitmap，解析不到时不分享
     */
    @Override
    public void sharePhoto(MiGameShareParams shareParams) {
        if (shareParams.getBitmap() == null) {
            Log.e("MiGameSDK", "WXSharePlugin no bitmap to share -->" + shareParams);
            return;
        }
        send(new WXMediaMessage(new WXImageObject(shareParams.getBitmap())), shareParams);
    }

    private void send(WXMediaMessage message, MiGameShareParams shareParams) {
        message.title = shareParams.getTitle();
        message.description = shareParams.getDesc();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        // WXSceneSession sends to a single chat rather than to the timeline or favourites scenes.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        WXHelperUtil.getInstance().getIwxapi().sendReq(req);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
