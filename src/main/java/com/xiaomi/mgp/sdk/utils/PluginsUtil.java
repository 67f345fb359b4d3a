/*
 * Maps a channel id to string and drawable resource ids using the same cases: 1 store, 2 WeChat,
 * 100 visitor. Any other id gets the generic entry, so an unknown id never fails.
 */
package com.xiaomi.mgp.sdk.utils;

import com.xiaomi.mgp.sdk.R;

/**
 * Display name and icon of each channel.
 */
public class PluginsUtil {

    /**
     * Returns a resource id, not text, so pass it to getString. Example: getName(5) gives
     * migame_channel_other.
     */
    public static int getName(int channelId) {
        switch (channelId) {
            case 1:
                return R.string.migame_channel_store;
            case 2:
                return R.string.migame_channel_wechat;
            case 100:
                return R.string.migame_channel_visitor;
            default:
                return R.string.migame_channel_other;
        }
    }

    public static int getIcon(int channelId) {
        switch (channelId) {
            case 1:
                return R.drawable.migame_icon_channel_store;
            case 2:
                return R.drawable.migame_icon_channel_wechat;
            case 100:
                return R.drawable.migame_icon_channel_visitor;
            default:
                return R.drawable.migame_icon_channel_other;
        }
    }
}
