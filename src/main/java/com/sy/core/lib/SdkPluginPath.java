package com.sy.core.lib;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Where the plugin archive and the files extracted from it stand in the app's files.
 */
public class SdkPluginPath {

    /** The archive's name in the host's assets and in the plugin folder. */
    public static final String Plugin_APK_NAME = "sy_plugin.dat";

    public static String getApkPluginPath(Context context) {
        return new File(context.getFilesDir(), "sy_plugin").getAbsolutePath();
    }

    public static File getApkPluginPathFile(Context context) {
        return new File(getApkPluginPath(context), Plugin_APK_NAME);
    }

    /** The files that the archive's entries dex1 and dex2 are extracted to. */
    public static List<File> getApkPluginDexList(Context context) {
        String path = getApkPluginPath(context);
        return Arrays.asList(new File(path, "plugin1.dex"), new File(path, "plugin2.dex"));
    }

    public static File getApkPluginRes(Context context) {
        return new File(getApkPluginPath(context), "plugin.res");
    }

    public static File getApkPluginConfig(Context context) {
        return new File(getApkPluginPath(context), "config.properties");
    }

    public static File getApkPluginConfigLibs(Context context) {
        return new File(getApkPluginPath(context), "libs");
    }
}
