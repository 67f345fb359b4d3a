/*
 * Real-name registration prompt shown inside a BaseView, with a decline option and a register
 * button. The isForced extra of the launching intent changes only the wording of the decline
 * option. Both choices are reported through post_data_action: cancel with -1 and OK with 0.
 * Neither listener in this class finishes the activity.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.view.BaseView;

public class ProtectionRegisterView extends BaseView {


    TextView titleView;
    TextView contentView;
    TextView nextView;

    Button registerBtn;

    public ProtectionRegisterView(Activity context, Intent intent) {
        super(context, intent);
        initView();
    }

    public void initView() {

        LayoutInflater.from(mContext).inflate(R.layout.migame_protection_register_view, this);

        titleView = findViewById(R.id.tv_realname_title);
        contentView = findViewById(R.id.tv_realname_content);
        nextView = findViewById(R.id.tv_realname_not_now);
        registerBtn = findViewById(R.id.btn_realname_register);

        // This defaults to false when the extra is absent, which selects the second of the two
        // decline labels.
        boolean isForceRegister = mIntent.getBooleanExtra("isForced",false);


        nextView.setText(isForceRegister?"不了":"下次再说");
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL, -1);

            }
        });

        registerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_OK, 0);

            }
        });
    }

}
