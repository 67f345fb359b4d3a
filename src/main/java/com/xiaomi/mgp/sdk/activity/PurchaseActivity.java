/*
 * Shows a horizontal list of the pay channels received from the server, reusing the login layout
 * with a pay title, and passes the chosen channel and the order from the Intent to PayProxy. Both
 * the pick and the close button finish the Activity before calling PayProxy, so the result is
 * delivered while this screen is already closing.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.adapter.UserLoginAdapter;
import com.xiaomi.mgp.sdk.model.UserLoginModel;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.presenter.PayProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay view (ViewsClassKey.KEY_PURCHASE_PAY_VIEW): one entry per loaded pay channel; a pick
 * pays the order of "EXTRA_ORDER_DATA" on that channel, closing reports the pay cancelled.
 */
public class PurchaseActivity extends Activity {

    private MiGameOrder mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // null when the Intent lacks the extra; it is passed on to payChannel as it is.
        mOrder = (MiGameOrder) getIntent().getSerializableExtra("EXTRA_ORDER_DATA");
        setContentView(R.layout.migame_view_user_login);
        ((TextView) findViewById(R.id.tv_login_title)).setText(R.string.mi_title_pay);

        List<UserLoginModel> channels = new ArrayList<>();
        // Needs a successful init, since getPluginParams returns null before that and this line
        // would throw.
        for (int channelId : MiGameSdk.getInstance().getPluginParams().getPayPlugins().keySet()) {
            channels.add(new UserLoginModel(channelId));
        }
        UserLoginAdapter adapter = new UserLoginAdapter(this, channels);
        adapter.setOnItemClicklistener(new UserLoginAdapter.OnItemClicklistener() {
            @Override
            public void onItemClick(int channelId) {
                finish();
                // Pays with the game Activity held by MiGameSdk instead of this one, which is
                // finishing.
                PayProxy.getInstance().payChannel(MiGameSdk.getInstance().getContext(), channelId, mOrder);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_login_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_login_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Reported with code 52003, -1 in both other int arguments and a null order id.
                PayProxy.getInstance().deliverPurchaseResult(-1, 52003, -1, null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closing goes through the close button, which reports the result.
    }
}
