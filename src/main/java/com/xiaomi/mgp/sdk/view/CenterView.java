/*
 * Shows the user center screen: the account icon, name and id read from shared preferences, plus a
 * one-column list of modules taken from the launching intent. Closing the screen only finishes the
 * activity. Switching accounts and opening a module are both passed to CenterPresenter. The
 * presenter can push a new list through refresh and show messages through showToast.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.adapter.CenterAdapter;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.presenter.CenterPresenter;
import com.xiaomi.mgp.sdk.utils.PluginsUtil;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class CenterView extends BaseView implements ICenterView {

    private ImageButton closeBtn;
    private ImageView iconView;
    private TextView nameView;
    private TextView uidView;
    private Button switchBtn;
    private RecyclerView recyclerView;
    private CenterAdapter mAdapter;
    private CenterPresenter mPresenter;

    public CenterView(Activity context, Intent intent) {
        super(context, intent);
        // The views and listeners are set up before the presenter exists. This works because the
        // listeners read mPresenter only when clicked.
        initView();
        mPresenter = new CenterPresenter(CenterView.this);
    }

    private void initView() {
        int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_center");
        View view = LayoutInflater.from(mContext).inflate(layoutId, this);
        closeBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_center_close"));
        iconView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.img_account_icon"));
        nameView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_account_nickname"));
        uidView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_account_uid"));
        switchBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_account_switch"));
        recyclerView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rv_center_container"));

        // Uses -1 when no channel has been stored.
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        int icon = PluginsUtil.getIcon(channelId);
        iconView.setImageResource(icon);
        // Channel 100 shows the channel's display name and the stored cpUserId. Every other
        // channel shows the stored username and numeric userId, with the uid shown as 0 if none is
        // stored.
        if (channelId != 100) {
            long uid = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
            String name = SharedPreferencesUtil.getInstance().getString("username");
            // Concatenating with an empty string turns a missing name into the text "null".
            nameView.setText(name + "");
            uidView.setText(uid + "");
        } else {
            String cpUserId = SharedPreferencesUtil.getInstance().getString("cpUserId");
            nameView.setText(PluginsUtil.getName(channelId));
            uidView.setText(cpUserId);
        }

        // The intent must carry the EXTRA_DATA bundle with a "data" list, or this throws a
        // NullPointerException.
        Bundle bundle = mIntent.getBundleExtra("EXTRA_DATA");
        ArrayList<CenterModel> models = (ArrayList) bundle.getSerializable("data");

        // A span count of 1 on a vertical grid lays the modules out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false);
        mAdapter = new CenterAdapter(mContext, models);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });

        switchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished first, and only then does the presenter start the
                // account change.
                finishActivity(mContext);
                mPresenter.changeAccount(mContext);
            }
        });

        mAdapter.setClickedListener(new CenterAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(int moduleId) {
                mPresenter.openPluginsModule(mContext, moduleId);
            }
        });


    }

    @Override
    public void refresh(List<CenterModel> models) {
        // Replaces the adapter's module list with the presenter's new data.
        mAdapter.setModels(models);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }


}
