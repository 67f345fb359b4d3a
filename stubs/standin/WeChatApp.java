/*
 * Stand-in (not the real app): the WeChat app of the device, which the WeChat open SDK stand-in
 * hands its requests to. It answers as WeChat does, by starting the app's entry activity
 * (<package>.wxapi.WXEntryActivity, WXPayEntryActivity for payments) with the response: a sign-in
 * as the player ACCOUNT (or cancelled, if a test has the player cancel), with a code made from
 * the app id and the account; a payment unpaid (cancelled), or, once a test has set "paid", paid,
 * and then it also tells the channel server that the order of the prepay id is paid. What it is
 * asked to share it keeps in "shared".
 */
package standin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WeChatApp {

    private static final String ACCOUNT = "wx-player";
    public static volatile boolean userCancels;
    public static volatile boolean paid;
    public static final List<SendMessageToWX.Req> shared = new CopyOnWriteArrayList<>();

    private WeChatApp() {
    }

    public static void reset() {
        userCancels = false;
        paid = false;
        shared.clear();
    }

    public static boolean receive(Context context, String appId, BaseReq req) {
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp resp = new SendAuth.Resp();
            if (userCancels) {
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            } else {
                resp.code = code(appId);
            }
            return answer(context, "WXEntryActivity", resp);
        }
        if (req instanceof PayReq) {
            PayResp resp = new PayResp();
            resp.prepayId = ((PayReq) req).prepayId;
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            if (paid) {
                ChannelServer.setPrepayPaid(resp.prepayId);
                resp.errCode = BaseResp.ErrCode.ERR_OK;
            }
            return answer(context, "WXPayEntryActivity", resp);
        }
        if (req instanceof SendMessageToWX.Req) {
            return shared.add((SendMessageToWX.Req) req);
        }
        return false;
    }

    private static String code(String appId) {
        try {
            return StandInCrypto.md5(appId + ":" + ACCOUNT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answer(Context context, String entry, BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi." + entry);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
