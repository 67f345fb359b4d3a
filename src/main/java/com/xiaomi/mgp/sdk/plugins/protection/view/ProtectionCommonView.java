/*
 * Result screen for a protection check, built inside a BaseView and filled entirely from a
 * DataAction carried in the launching intent. The icon, title, description and button text all
 * come from that action's data bundle, and a spending bar appears only when the data flags a pay
 * limit. Two views report back through post_data_action: the real-name link reports a forward, and
 * the confirm button finishes the activity and then reports OK.
 */
package com.xiaomi.mgp.sdk.plugins.protection.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.utils.DataAction;
import com.xiaomi.mgp.sdk.view.BaseView;

public class ProtectionCommonView extends BaseView {


    ImageView iconView;

    TextView resultView;

    TextView descView;

    MoneyLineView moneyLineView;

    Button confirmBtn;

    TextView realnameView;

    public ProtectionCommonView(Activity context, Intent intent) {
        super(context, intent);
        initView(context);
    }


    public void initView(final Activity context) {
        LayoutInflater.from(context).inflate(R.layout.migame_protection_common_view, this);

        iconView = findViewById(R.id.img_protection_icon);
        resultView = findViewById(R.id.tv_protection_result);
        descView = findViewById(R.id.tv_protection_desc);
        moneyLineView = findViewById(R.id.ll_money_limit_view);
        confirmBtn = findViewById(R.id.btn_protection_confirm);
        realnameView = findViewById(R.id.tv_protection_realname);

        // mIntent is inherited from BaseView. It must carry a Bundle extra named action_bundle
        // that holds a DataAction under action_request, and every key read below lives in that
        // action's data bundle.
        Bundle actionBundle = mIntent.getParcelableExtra("action_bundle");

        DataAction protectDataAction = actionBundle.getParcelable("action_request");


        // A missing isPayLimit key reads as false, which hides the spending bar. cur and max are
        // amounts in hundredths and go straight to MoneyLineView.
        boolean isPayRest = protectDataAction.data.getBoolean("isPayLimit");

        if(isPayRest){
            int cur = protectDataAction.data.getInt("cur");
            int max = protectDataAction.data.getInt("max");
            moneyLineView.setProgress(max,cur);
            moneyLineView.setVisibility(VISIBLE);
        }else {
            moneyLineView.setVisibility(GONE);
        }


        iconView.setImageResource(protectDataAction.data.getInt("iconRes"));
        resultView.setText(protectDataAction.data.getString("resultContent"));
        descView.setText(protectDataAction.data.getString("descContent"));
        confirmBtn.setText(protectDataAction.data.getString("btnTitle"));

        realnameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                post_data_action(context, ActionTransfor.ActionResult.ACTION_FORWARD,0);
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is asked to finish before the OK result is posted.
                finishActivity(mContext);
                post_data_action(context, ActionTransfor.ActionResult.ACTION_OK, 0);

            }
        });
    }
}
