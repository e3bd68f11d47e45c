package com.sy.core.lib.model;

/** The newest plugin the server offers: status "3" revokes the plugin; logCollect 1 turns logs on. */
public class PluginInfoResponse {
    public String id;
    public String url;
    public String status;
    public int logCollect;
}
