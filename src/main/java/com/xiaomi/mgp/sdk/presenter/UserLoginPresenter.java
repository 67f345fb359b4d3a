/*
 * Lists every locally registered user plugin channel for the login view, starts a login on the
 * chosen channel through UserProxy, and reports a cancelled login to the SDK.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.model.UserLoginModel;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.view.IUserLoginView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserLoginPresenter extends BasePresenter<IUserLoginView> implements IUserLoginPresenter {

    public UserLoginPresenter(IUserLoginView view) {
        super(view);
    }


    public void loadSupportUsers() {
        Map<Integer, IUser> userPlugins = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        List<UserLoginModel> models = new ArrayList<>();
        // Unlike the acquire list, channel 100 is included here.
        for (int i : userPlugins.keySet()) {
            models.add(new UserLoginModel(i));
        }

        mView.refresh(models);
    }

    @Override
    public void onUserLogin(int channelId, boolean isChangeAccount) {
        Log.d("MiGameSDK", "UserLoginPresenter onUserLogin-->" + channelId);
        // isChangeAccount is not passed on. The login always uses the SDK's stored context.
        UserProxy.getInstance().loginChannelUser(MiGameSdk.getInstance().getContext(), channelId);
    }

    @Override
    public void onUserCancel() {
        // The same code 51003 is sent as both result codes, with no data.
        MiGameSdk.getInstance().onLoginAuthFinished(51003,
                51003, null);
    }
}
