/*
 * Holds the fields of a download, load or load-failure report, filled through setters and sent as
 * the JSON request body. Gson writes the private fields under their own names, so these names are
 * the keys the server receives.
 */
package com.sy.core.lib.model;

/** What a download, load or load-failure report carries. */
public class PluginReportParams {
    private String id;
    private String versionCode;
    private String deviceCode;
    private String jsonBody;
    private String channel;
    private String appkey;
    private String oaid;
    /**
     * content and errorType carry the failure text and its kind; PluginServerTest finds both in
     * the /plugin/report/fail body.
     */
    private String content;
    private String errorType;

    public void setId(String id) {
        this.id = id;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }
}
