package com.xiaomi.mgp.sdk.model;

/**
 * One channel the current account can be bound to, and whether it already is.
 */
public class UserAcquireModel {

    public static final int STATUS_NOT_BIND = 0;
    public static final int STATUS_HAS_BIND = 1;

    private final int channelId;
    private final int status;

    public UserAcquireModel(int channelId, int status) {
        this.channelId = channelId;
        this.status = status;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getStatus() {
        return status;
    }
}
