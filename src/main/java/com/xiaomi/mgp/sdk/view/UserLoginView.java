/*
 * Shows the supported login channels as a horizontal list that UserLoginPresenter fills through
 * refresh. Both closing and picking a channel finish the activity before calling the presenter.
 * Closing reports a cancel, and picking a channel starts a login with that channel id.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.adapter.UserLoginAdapter;
import com.xiaomi.mgp.sdk.model.UserLoginModel;
import com.xiaomi.mgp.sdk.presenter.UserLoginPresenter;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class UserLoginView extends BaseView implements IUserLoginView {

    private TextView titleView;
    private ImageButton closeBtn;
    private RecyclerView recyclerView;
    private UserLoginAdapter mUserAdapter;
    private UserLoginPresenter mLoginPresenter;



    public UserLoginView(Activity context, Intent intent) {
        super(context, intent);
        // The views and adapter exist before loadSupportUsers, so the presenter can call refresh
        // right away.
        initView();
        mLoginPresenter = new UserLoginPresenter(UserLoginView.this);
        mLoginPresenter.loadSupportUsers();
    }

    private void initView() {
        int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_login");
        View view = LayoutInflater.from(mContext).inflate(layoutId, this);
        titleView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_login_title"));
        closeBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_login_close"));
        recyclerView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.rv_login_container"));

        titleView.setText(ResourceHelper.getStringByIdentifier(mContext, "R.string.mi_title_login"));
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(mContext);
                // Reports the cancel after the finish request, so it is sent even though the
                // screen is closing.
                mLoginPresenter.onUserCancel();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mUserAdapter = new UserLoginAdapter(mContext, new ArrayList<UserLoginModel>());
        mUserAdapter.setOnItemClicklistener(new UserLoginAdapter.OnItemClicklistener() {
            @Override
            public void onItemClick(int channelId) {
                finishActivity(mContext);
                // Passes the tapped channel id with the true flag. The acquisition screen passes
                // false for the same call shape.
                mLoginPresenter.onUserLogin(channelId, true);
            }
        });
        recyclerView.setAdapter(mUserAdapter);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public void refresh(List<UserLoginModel> userModels) {
        // Replaces the adapter's channel list with the presenter's supported users.
        mUserAdapter.setModels(userModels);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

}
