/*
 * Center screen view side: redraw from a list of models, or show a toast.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.CenterModel;

import java.util.List;

public interface ICenterView {

    void refresh(List<CenterModel> models);

    void showToast(String text);
}
