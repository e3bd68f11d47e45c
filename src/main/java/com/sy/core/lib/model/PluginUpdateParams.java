/*
 * Carries the update-check request as an immutable object assembled by its Builder. Each builder
 * setter stores one value and returns the builder for chaining, and build copies all eight values
 * into final fields. Gson serializes those fields under their own names, which PluginServerTest
 * matches in the request body.
 */
package com.sy.core.lib.model;

/** What the update check sends the plugin server. */
public class PluginUpdateParams {
    private final String appkey;
    private final String channel;
    private final String contractGameId;
    private final String versionCode;
    private final String pluginVersionCode;
    private final String packageName;
    private final String jsonBody;
    private final String oaid;

    /**
     * Private, so instances come only from Builder.build; a value never set on the builder stays
     * null here.
     */
    private PluginUpdateParams(Builder builder) {
        appkey = builder.appkey;
        channel = builder.channel;
        contractGameId = builder.contractGameId;
        versionCode = builder.versionCode;
        pluginVersionCode = builder.pluginVersionCode;
        packageName = builder.packageName;
        jsonBody = builder.jsonBody;
        oaid = builder.oaid;
    }

    /**
     * Lists every field for logs; unset ones print as null.
     */
    @Override
    public String toString() {
        return "PluginUpdateParams{appkey='" + appkey + "', channel='" + channel
                + "', contractGameId='" + contractGameId + "', versionCode='" + versionCode
                + "', pluginVersionCode='" + pluginVersionCode + "', packageName='" + packageName
                + "', jsonBody='" + jsonBody + "', oaid='" + oaid + "'}";
    }

    /**
     * The builder can be reused: each build takes a snapshot of its current values, so later
     * setter calls leave objects already built unchanged.
     */
    public static class Builder {
        private String appkey;
        private String channel;
        private String contractGameId;
        private String versionCode;
        private String pluginVersionCode;
        private String packageName;
        private String jsonBody;
        private String oaid;

        public Builder appkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder contractGameId(String contractGameId) {
            this.contractGameId = contractGameId;
            return this;
        }

        public Builder versionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder pluginVersionCode(String pluginVersionCode) {
            this.pluginVersionCode = pluginVersionCode;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder jsonBody(String jsonBody) {
            this.jsonBody = jsonBody;
            return this;
        }

        public Builder oaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        /**
         * build does no checking, so a request with every field null is allowed.
         */
        public PluginUpdateParams build() {
            return new PluginUpdateParams(this);
        }
    }
}
