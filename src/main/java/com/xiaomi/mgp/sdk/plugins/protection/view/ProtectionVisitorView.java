/*
 * Visitor-account prompt with two buttons. One reports a forward with 0 through post_data_action.
 * The other finishes the hosting activity and then reports a cancel with -1.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.view.BaseView;

public class ProtectionVisitorView extends BaseView {

    private Button btn_go_bind;
    private Button btn_quit_now;


    public ProtectionVisitorView(Activity context,Intent intent) {
        super(context, intent);
        initView();
    }

    private void initView() {
        View realnameView = LayoutInflater.from(mContext).inflate(R.layout.migame_protection_visitor_view,this);

        btn_go_bind = realnameView.findViewById(R.id.btn_go_bind);
        btn_quit_now = realnameView.findViewById(R.id.btn_quit_now);

        btn_go_bind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_FORWARD, 0);
            }
        });

        btn_quit_now.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished first, so the cancel report goes out after the screen
                // has already been asked to close.
                finishActivity(getContext());

                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL, -1);

            }
        });
    }
}
