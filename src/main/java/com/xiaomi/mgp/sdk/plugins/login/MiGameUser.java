/*
 * Serializable user record. It holds either just a channel id and a login state, or a full
 * logged-in user with app id, user id, name, token and channel name.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import java.io.Serializable;

/**
 * 渠道用户；获取账号的结果经由 Intent 传回，故可序列化
 */
public class MiGameUser implements Serializable {

    private int appId;
    private int channelId;
    private long userId;
    private String userName;
    private String token;
    private String channelName;
    /** 1 已登录，0 未登录（仅带渠道号的结果用户） */
    private int loginState;

    /**
     * The other fields keep their defaults: 0 for the ids and null for the strings.
     */
    public MiGameUser(int channelId, int loginState) {
        this.channelId = channelId;
        this.loginState = loginState;
    }

    public MiGameUser(int appId, int channelId, long userId, String userName, String token, String channelName) {
        this.appId = appId;
        this.channelId = channelId;
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.channelName = channelName;
        // The full constructor always marks the user as logged in.
        this.loginState = 1;
    }

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getChannelName() {
        return channelName;
    }
}
