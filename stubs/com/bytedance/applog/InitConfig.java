/*
 * Stand-in (not the real library): the AppLog SDK's start settings.
 */
package com.bytedance.applog;

public class InitConfig {

    final String aid;
    final String channel;
    int uriConfig;
    boolean enablePlay;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    /**
     * The value is only kept for toString; the library picks its reporting endpoint from it.
     */
    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    @Override
    public String toString() {
        return aid + " " + channel + " uri=" + uriConfig + " play=" + enablePlay;
    }
}
