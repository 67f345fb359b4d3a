/*
 * Presenter for the account center view. Switching account starts a new user login with the SDK's
 * context, ignoring the activity passed in. Opening a plugin module forwards the module id to each
 * login listener registered with the SDK.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.view.ICenterView;

public class CenterPresenter extends BasePresenter<ICenterView> implements ICenterPresenter {

    public CenterPresenter(ICenterView centerView) {
        super(centerView);
    }

    @Override
    public void changeAccount(Activity activity) {
        UserProxy.getInstance().loginUser(MiGameSdk.getInstance().getContext());
    }

    @Override
    public void openPluginsModule(Activity activity, int moduleId) {
      for (IUserListener iLoginListener :
              MiGameSdk.getInstance().getLoginListeners()) {
          iLoginListener.onCenterModuleClicked(activity, moduleId);
      }
    }


}
