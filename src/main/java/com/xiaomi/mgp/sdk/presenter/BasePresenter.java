/*
 * Gives a presenter its view, fixed at construction and reachable by subclasses through mView.
 */
package com.xiaomi.mgp.sdk.presenter;

public class BasePresenter<V> {

    protected V mView;

    public BasePresenter(V view) {
        this.mView = view;
    }
}
