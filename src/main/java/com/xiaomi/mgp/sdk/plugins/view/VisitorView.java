/*
 * Visitor-mode notice that lists its restrictions in a ListView and offers to bind an account or
 * to carry on. A LimitsAdapter fills the list from the fixed tips that getTips builds. The bind
 * button reports a forward with 0. The ignore button finishes the activity and then reports a
 * cancel with -1.
 */
package com.xiaomi.mgp.sdk.plugins.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.adapter.LimitsAdapter;
import com.xiaomi.mgp.sdk.utils.ActionTransfor;
import com.xiaomi.mgp.sdk.view.BaseView;

import java.util.ArrayList;

public class VisitorView extends BaseView {

    private ListView lv_limits;
    private Button btn_visitor_bind, btn_visitor_ignore;

    public VisitorView(Activity context ,Intent intent) {
        super(context,intent);
        initView();
    }

    private void initView() {
        View visitorView = LayoutInflater.from(mContext).inflate(R.layout.migame_view_user_visitor,this);
        lv_limits = visitorView.findViewById(R.id.lv_visitor_limits);
        btn_visitor_bind = visitorView.findViewById(R.id.btn_visitor_bind);
        btn_visitor_ignore = visitorView.findViewById(R.id.btn_visitor_ignore);

        // Each tip string becomes one row, using the migame_limits_item layout.
        LimitsAdapter limitsAdapter = new LimitsAdapter(
                mContext,R.layout.migame_limits_item,getTips());
        lv_limits.setAdapter(limitsAdapter);
        btn_visitor_bind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_FORWARD, 0);
            }
        });
        btn_visitor_ignore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing comes before the cancel report, as in the other visitor prompt.
                finishActivity(getContext());

                post_data_action(mContext, ActionTransfor.ActionResult.ACTION_CANCEL, -1);

            }
        });
    }

    /**
     * Builds a new list on every call, holding the two fixed tip strings in display order.
     */
    private ArrayList<String> getTips(){

        ArrayList<String> tips = new ArrayList<>();
        tips.add("游客模式15天内累计游戏时长不得超过60分钟,超时将不能登录游戏");
        tips.add("游客模式无法进行支付");

        return tips;
    }
}
