/*
 * Holds the report settings: an app id and key that the Builder requires at construction, plus
 * three optional pairs of id or channel and key set through chained Builder setters.
 * Builder.create copies every Builder field into a new ReportConfigs whose fields are final, so
 * later setter calls on the same Builder leave configs already built unchanged. Any optional field
 * whose setter is never called stays null.
 */
package com.peldadex.sdk.plugin.utils;

/**
 * What ReportSDK.init sets up: the app's id and key and the ids of each ad reporter; an id left
 * unset means no reporter of that kind.
 */
public class ReportConfigs {

    /**
     * The two app fields always come from the Builder constructor, so they are set in every
     * instance, though either may still be null if the caller passed null.
     */
    private final String appId;
    private final String appKey;
    private final String oneTrackAppId;
    private final String oneTrackChannel;
    private final String toutiaoAid;
    private final String toutiaoChannel;
    private final String gdtActionSetID;
    private final String gdtAppSecretKey;

    /**
     * Private, so instances come only from Builder.create; each field takes the Builder's value at
     * the moment create runs.
     */
    private ReportConfigs(Builder builder) {
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.oneTrackAppId = builder.oneTrackAppId;
        this.oneTrackChannel = builder.oneTrackChannel;
        this.toutiaoAid = builder.toutiaoAid;
        this.toutiaoChannel = builder.toutiaoChannel;
        this.gdtActionSetID = builder.gdtActionSetID;
        this.gdtAppSecretKey = builder.gdtAppSecretKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getOneTrackAppId() {
        return oneTrackAppId;
    }

    public String getOneTrackChannel() {
        return oneTrackChannel;
    }

    public String getToutiaoAid() {
        return toutiaoAid;
    }

    public String getToutiaoChannel() {
        return toutiaoChannel;
    }

    public String getGDTActionSetID() {
        return gdtActionSetID;
    }

    public String getGDTAppSecretKey() {
        return gdtAppSecretKey;
    }

    /**
     * The text leaves out appKey and gdtAppSecretKey, so logging a config does not print either
     * key.
     */
    @Override
    public String toString() {
        return "ReportConfigs{appId=" + appId + ", oneTrackAppId=" + oneTrackAppId + ", oneTrackChannel=" + oneTrackChannel
                + ", toutiaoAid=" + toutiaoAid + ", toutiaoChannel=" + toutiaoChannel + ", gdtActionSetID=" + gdtActionSetID + "}";
    }

    /**
     * Each setter stores its argument and returns this for chaining; calling a setter twice keeps
     * the last value, and passing null puts the field back to unset.
     */
    public static class Builder {
        private final String appId;
        private final String appKey;
        private String oneTrackAppId;
        private String oneTrackChannel;
        private String toutiaoAid;
        private String toutiaoChannel;
        private String gdtActionSetID;
        private String gdtAppSecretKey;

        public Builder(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
        }

        public Builder setOneTrackAppId(String oneTrackAppId) {
            this.oneTrackAppId = oneTrackAppId;
            return this;
        }

        public Builder setOneTrackChannel(String oneTrackChannel) {
            this.oneTrackChannel = oneTrackChannel;
            return this;
        }

        public Builder setToutiaoAid(String toutiaoAid) {
            this.toutiaoAid = toutiaoAid;
            return this;
        }

        public Builder setToutiaoChannel(String toutiaoChannel) {
            this.toutiaoChannel = toutiaoChannel;
            return this;
        }

        public Builder setGDTActionSetID(String gdtActionSetID) {
            this.gdtActionSetID = gdtActionSetID;
            return this;
        }

        public Builder setGDTAppSecretKey(String gdtAppSecretKey) {
            this.gdtAppSecretKey = gdtAppSecretKey;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new ReportConfigs, so changing the
         * Builder between calls gives configs with different values.
         */
        public ReportConfigs create() {
            return new ReportConfigs(this);
        }
    }
}
