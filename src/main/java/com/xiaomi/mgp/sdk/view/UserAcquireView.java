/*
 * Shows a list of account types for binding and returns the chosen account to the calling
 * activity. The constructor builds an empty list and then has UserAcquirePresenter fetch the
 * configs, which come back through refresh. Tapping an item shows a non-cancelable waiting dialog
 * and starts the acquisition. onAcquireUserResult hides the dialog and, for the matching acquire
 * codes only, sets the result extras code, data and extra before finishing.
 */
package com.xiaomi.mgp.sdk.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.adapter.UserAcquireAdapter;
import com.xiaomi.mgp.sdk.adapter.UserLoginAdapter;
import com.xiaomi.mgp.sdk.fragment.WaitingFragment;
import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.presenter.UserAcquirePresenter;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class UserAcquireView extends BaseView implements IUserAcquireView {

    private TextView titleView;
    private ImageButton closeBtn;
    private RecyclerView recyclerView;
    private UserAcquirePresenter mAcquirePresenter;
    private UserAcquireAdapter mAcquireAdapter;


    public UserAcquireView(Activity context, Intent intent) {
        super(context,intent);
        // initView must run before the fetch, so the adapter already exists when the presenter
        // calls refresh.
        initView();
        mAcquirePresenter = new UserAcquirePresenter(UserAcquireView.this);
        mAcquirePresenter.onFetchUserAcquireConfigs();
    }

    private void initView() {
        int layoutId = ResourceHelper.getIdentifier(mContext, "R.layout.migame_view_user_acquire");
        View view = LayoutInflater.from(mContext).inflate(layoutId, this);

        titleView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.tv_bind_title"));
        closeBtn = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.btn_bind_close"));
        recyclerView = view.findViewById(ResourceHelper.getIdentifier(getContext(), "R.id.migame_recycler_view"));
        titleView.setText(ResourceHelper.getStringByIdentifier(mContext, "R.string.mi_title_bind"));
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only notifies the presenter and does not finish the activity here.
                mAcquirePresenter.onAcquireCancel();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAcquireAdapter = new UserAcquireAdapter(mContext, new ArrayList<UserAcquireModel>());
        // The listener type comes from UserLoginAdapter, so both adapters report clicks as channel
        // ids.
        mAcquireAdapter.setOnItemClicklistener(new UserLoginAdapter.OnItemClicklistener() {
            @Override
            public void onItemClick(int channelId) {
                showLoading();
                // The false flag differs from the login screen, which passes true.
                mAcquirePresenter.onAcquireUser(mContext, channelId, false);
            }
        });
        recyclerView.setAdapter(mAcquireAdapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void refresh(List<UserAcquireModel> userModels) {
        mAcquireAdapter.setModels(userModels);
        // setModels is followed by notifyDataSetChanged so the list is redrawn.
        mAcquireAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAcquireUserResult(int code, MiGameUser data, String message) {
        dismissLoading();
        int acquire_code = mIntent.getIntExtra("acquire_code", -1);
        // 51804: Xiaomi account acquisition; -1: no acquire code passed
        if (acquire_code == 51804 || acquire_code == -1) {
            Intent intent = new Intent();
            intent.putExtra("code", code);
            intent.putExtra("data", data);
            intent.putExtra("extra", message);
            mContext.setResult(Activity.RESULT_OK, intent);
            finishActivity(mContext);
        }
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A single fragment is created on first use and reused for later loads.
     */
    private WaitingFragment waitingFragment;
    private void showLoading() {
        Bundle bundle = new Bundle();
        // The channel id is fixed at 0 and the text is the bind-loading string.
        bundle.putInt("channelId", 0);
        bundle.putString("desc", ResourceHelper.getString(mContext, "migame_bind_loading"));
        if(waitingFragment == null){
            waitingFragment = new WaitingFragment();
            // Non-cancelable, so the user cannot dismiss it while a request runs.
            waitingFragment.setCancelable(false);
        }
        waitingFragment.setArguments(bundle);
        FragmentManager manager = mContext.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(waitingFragment, "waiting");
        // Committing while allowing state loss avoids an exception if the activity state has
        // already been saved.
        transaction.commitAllowingStateLoss();
    }

    private void dismissLoading() {
        // Skips the call if the dialog was never shown.
        if (waitingFragment != null) {
            waitingFragment.dismissAllowingStateLoss();
        }
    }

}
