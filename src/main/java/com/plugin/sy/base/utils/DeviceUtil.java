package com.plugin.sy.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sy.core.lib.utils.SpUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The host's and the plugin's identity as the SDK reports it.
 * getOaid is a stand-in: the OAID comes from the device's ad-identifier service, which is not
 * part of this library, so it answers an empty id.
 */
public class DeviceUtil {

    private static volatile String sPluginInfo;
    private static volatile String sPluginVersion;

    public static void setPluginInfo(String pluginInfo, String pluginVersion) {
        sPluginInfo = pluginInfo;
        sPluginVersion = pluginVersion;
    }

    /** The extracted plugin's plugin_version, or the one checkPluginConfig kept in SP. */
    public static String getPluginVersion(Context context) {
        if (!TextUtils.isEmpty(sPluginVersion)) {
            return sPluginVersion;
        }
        return SpUtil.getSpValue(context, "sp_key_plugin_version", "");
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "SY_APP_KEY");
    }

    public static String getChannelId(Context context) {
        return getMetaData(context, "AAPS_CHANNEL_TYPE");
    }

    /** A random id made once for this install and kept in SP. */
    public static String getPluginDeviceId(Context context) {
        String deviceId = SpUtil.getSpValue(context, "sp_key_plugin_device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SpUtil.setSpValue(context, "sp_key_plugin_device_id", deviceId);
        }
        return deviceId;
    }

    public static String getGameInfo(Context context) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("packageName", context.getPackageName());
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", packageInfo.versionName);
            info.put("versionCode", packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        info.put("pluginInfo", sPluginInfo);
        info.put("pluginVersion", getPluginVersion(context));
        return new Gson().toJson(info);
    }

    /** Stand-in: no ad-identifier service here. */
    public static String getOaid(Context context) {
        return "";
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value != null ? String.valueOf(value) : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
