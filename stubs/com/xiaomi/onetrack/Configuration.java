/*
 * Stand-in (not the real library): OneTrack's settings, built by Configuration.Builder.
 */
package com.xiaomi.onetrack;

/**
 * Holds the app id, channel and mode copied from its Builder at build; any not set stay null.
 */
public class Configuration {

    final String appId;
    final String channel;
    final OneTrack.Mode mode;

    private Configuration(Builder builder) {
        appId = builder.appId;
        channel = builder.channel;
        mode = builder.mode;
    }

    @Override
    public String toString() {
        return appId + " " + channel + " " + mode;
    }

    public static class Builder {
        private String appId;
        private String channel;
        private OneTrack.Mode mode;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
