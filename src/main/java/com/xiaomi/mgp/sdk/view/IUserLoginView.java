/*
 * Login screen view side: redraw from a list of models, or show a toast.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.UserLoginModel;

import java.util.List;

public interface IUserLoginView {

    void refresh(List<UserLoginModel> userModels);

    void showToast(String text);
}
