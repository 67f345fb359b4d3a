package com.xiaomi.mgp.sdk.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The request a screen is started with (its data, which travels in the intent) and, once the
 * player acts, its result.
 */
public class DataAction implements Parcelable {

    public Bundle data;
    public ActionTransfor.ActionResult result;

    public DataAction() {
        this(new Bundle());
    }

    public DataAction(Bundle data) {
        this.data = data;
    }

    protected DataAction(Parcel in) {
        data = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataAction> CREATOR = new Creator<DataAction>() {
        @Override
        public DataAction createFromParcel(Parcel in) {
            return new DataAction(in);
        }

        @Override
        public DataAction[] newArray(int size) {
            return new DataAction[size];
        }
    };
}
