package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

/**
 * A screen's content view: the activity that hosts it and the intent that started it.
 */
public class BaseView extends FrameLayout {

    protected Activity mContext;
    protected Intent mIntent;

    public BaseView(Activity context, Intent intent) {
        super(context);
        mContext = context;
        mIntent = intent;
    }

    public void finishActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Hands the request this screen was started with, answered with result, to the callback
     * registered for its view key.
     */
    public void post_data_action(Context context, ActionTransfor.ActionResult result, int code) {
        DataAction dataAction = mIntent.getBundleExtra("action_bundle").getParcelable("action_request");
        dataAction.result = result;
        ActionTransfor.post_action_result((Activity) context, mIntent.getStringExtra(ViewsClassKey.CLASS_KEY), dataAction);
    }
}
