package com.xiaomi.mgp.sdk.model;

/**
 * One channel the player can log in with.
 */
public class UserLoginModel {

    private final int channelId;

    public UserLoginModel(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelId() {
        return channelId;
    }
}
