package com.xiaomi.mgp.sdk.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The request a screen is started with (its data) and, once the player acts, its result and code.
 */
public class DataAction implements Parcelable {

    public Bundle data;
    public ActionTransfor.ActionResult result;
    public int code;

    public DataAction() {
        this(new Bundle());
    }

    public DataAction(Bundle data) {
        this.data = data;
    }

    protected DataAction(Parcel in) {
        data = in.readBundle(getClass().getClassLoader());
        int ordinal = in.readInt();
        result = ordinal < 0 ? null : ActionTransfor.ActionResult.values()[ordinal];
        code = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
        dest.writeInt(result == null ? -1 : result.ordinal());
        dest.writeInt(code);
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
