/*
 * Acquire screen view side: redraw from models, receive an acquire result with code, user and
 * message, or show a toast.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.UserAcquireModel;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;

import java.util.List;

public interface IUserAcquireView {

    void refresh(List<UserAcquireModel> userModels);

    void onAcquireUserResult(int code, MiGameUser data, String message);

    void showToast(String text);
}
