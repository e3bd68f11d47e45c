package com.sy.core.lib.model;

/** The server's answer around its data. */
public class PluginBaseResponse<T> {
    public T data;
}
