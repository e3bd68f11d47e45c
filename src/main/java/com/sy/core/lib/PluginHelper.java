/*
 * Unpacks a plugin archive into a local plugin folder, falling back to a copy bundled in the app
 * assets when no usable archive or extracted files exist. checkLocalPlugin is the entry point. It
 * either forces a fresh copy from assets or unpacks the archive already on disk, and a failed
 * unpack falls through to checkExtractPlugin, which copies the asset archive and unpacks it. State
 * shared between calls and launches is kept through SpUtil: the last SDK version, the load status,
 * record and load ids, and the cancel statuses. The public report methods read and update that
 * state and call PluginDownloadManager on the io scheduler.
 */
package com.sy.core.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.plugin.sy.base.utils.DeviceUtil;
import com.suny.io.reactivex.rxjava3.core.Single;
import com.suny.io.reactivex.rxjava3.schedulers.Schedulers;
import com.sy.core.lib.down.PluginDownloadManager;
import com.sy.core.lib.utils.FileUtil;
import com.sy.core.lib.utils.SpUtil;
import com.sy.core.lib.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginHelper {

    // ================================================== PLUGIN ==================================================

    /**
     * 校验本地插件是否加载成功
     * @param context 上下文
     */
    public static Single<Boolean> checkLocalPlugin(Context context) {
        // The archive path is resolved now, but it is only read when the returned Single runs. An
        // unpack that runs to its end deletes this file, so a file here means an archive is
        // waiting to be unpacked.
        File pluginFile = SdkPluginPath.getApkPluginPathFile(context);
        String cancelStatus = SpUtil.getSpValue(context, "sp_key_plugin_cancel_status", "");

        // 撤销插件, 删除本地文件, 重新解压
        if (!TextUtils.isEmpty(cancelStatus) &&
                cancelStatus.equals("3")) {
            // 删除本地失效插件
            FileUtil.delete(pluginFile);
            LogUtils.i("sy-sdk-plugin", "加载判断本地插件(checkLocalPlugin)--------撤销插件并删除本地文件");
            Log.e("sy-sdk-hotfix", "PluginHelper checkLocalPlugin 撤销补丁");

            // Passing true makes checkExtractPlugin copy from assets even when extracted files
            // already exist. It also makes it store "3" under the cancel load status once the copy
            // succeeds.
            return checkExtractPlugin(context, pluginFile, true);
        } else {
            // The file checks run inside fromCallable, so they happen on the subscriber's
            // scheduler and not when checkLocalPlugin is called.
            return Single.fromCallable(() -> preparePluginFile(context, pluginFile))
                    .flatMap(isPrepared -> {
                        LogUtils.i("sy-sdk-plugin", "加载判断本地插件(checkLocalPlugin->preparePluginFile)" +
                                "--------文件是否存在 =" + isPrepared);
                        Log.e("sy-sdk-hotfix","PluginHelper checkLocalPlugin isPrepared: "+isPrepared);

                        // A usable archive on disk is unpacked first, and only a failed unpack
                        // goes on to the asset path.
                        if (isPrepared) {
                            return extractLocalPlugin(context, pluginFile);
                        }

                        // With no archive on disk, existing extracted files are kept if the SDK
                        // version is unchanged; otherwise the asset archive is copied and
                        // unpacked.
                        return checkExtractPlugin(context, pluginFile, false);
                    });
        }
    }

    /**
     * 准备插件文件，清理无效文件
     * 处理异常情况，例如文件存在但为目录或文件存在但无内容
     */
    private static boolean preparePluginFile(Context context, File pluginFile) {
        // A folder at the archive path is removed so that the isFile check below fails and the
        // asset path is taken instead.
        if (pluginFile.isDirectory()) {
            FileUtil.delete(pluginFile);
        }

        // length() is also 0 for a missing file, so this delete only matters for an empty file,
        // which would otherwise be opened as a zip.
        if (pluginFile.length() == 0) {
            pluginFile.delete();
        }
        // True only for a non-empty regular file at the archive path.
        return pluginFile.exists() && pluginFile.isFile();
    }

    /**
     * 解压本地插件文件
     * 如果解压成功，则返回 true，否则返回 false
     * @param context 上下文
     * @param pluginFile 插件文件
     * @return 解压是否成功
     */
    private static Single<Boolean> extractLocalPlugin(Context context, File pluginFile) {
        // The false flag makes a successful unpack store "unzip_new_plugin_success_status", which
        // checkNetWorkVersionLoadStatus later reports.
        return Single.fromCallable(() -> justExtractPlugin(context, pluginFile, false))
                .flatMap(extractSuccess -> {
                    Log.e("sy-sdk-hotfix","PluginHelper extractLocalPlugin extractSuccess: "+extractSuccess);
                    if (extractSuccess) {
                        return Single.just(true);
                    }
                    // 如果解压本地插件失败，则仍然执行后续逻辑
                    return checkExtractPlugin(context, pluginFile, false);
                });
    }

    /**
     * 检查SDK版本是否发生变化
     */
    private static boolean isSdkVersionChanged(Context context) {
        String lastSdkVersion = SpUtil.getSpValue(context, "sp_key_last_sdk_version", "");
        // An empty stored value counts as a change. For example, stored "" against "5.6.33" gives
        // true, so the first run always cleans and copies from assets. The new version is only
        // written back in checkExtractPlugin.
        boolean isChanged = !"5.6.33".equals(lastSdkVersion);
        Log.w("sy-sdk-hotfix", "SDK: " + lastSdkVersion + " -> 5.6.33");
        return isChanged;
    }

    /**
     * 清理旧版本插件文件
     */
    private static void clearOldPluginFiles(Context context) {
        // Exceptions are logged and swallowed, so checkExtractPlugin still goes on to the asset
        // copy when cleanup fails.
        try {
            LogUtils.i("sy-sdk-plugin", "开始清理旧插件文件");
            
            // 清理插件dex文件
            List<File> dexList = SdkPluginPath.getApkPluginDexList(context);
            // A failed delete is only logged. justExtractPlugin deletes each target again and
            // stops if that delete fails.
            for (File dexFile : dexList) {
                if (dexFile.exists()) {
                    boolean deleted = FileUtil.delete(dexFile);
                    LogUtils.i("sy-sdk-plugin", "清理dex文件: " + dexFile.getName() + ", 结果: " + deleted);
                }
            }
            
            // 清理插件res文件
            File resFile = SdkPluginPath.getApkPluginRes(context);
            if (resFile.exists()) {
                boolean deleted = FileUtil.delete(resFile);
                LogUtils.i("sy-sdk-plugin", "清理res文件, 结果: " + deleted);
            }
            
            // 清理插件配置文件
            File configFile = SdkPluginPath.getApkPluginConfig(context);
            if (configFile.exists()) {
                boolean deleted = FileUtil.delete(configFile);
                LogUtils.i("sy-sdk-plugin", "清理config文件, 结果: " + deleted);
            }
            
            // 清理libs目录
            File libsFile = SdkPluginPath.getApkPluginConfigLibs(context);
            if (libsFile.exists()) {
                boolean deleted = FileUtil.delete(libsFile);
                LogUtils.i("sy-sdk-plugin", "清理libs文件, 结果: " + deleted);
            }
            
            LogUtils.i("sy-sdk-plugin", "清理旧插件文件完成");
            Log.e("sy-sdk-hotfix", "清理旧插件文件完成");
            
        } catch (Exception e) {
            LogUtils.i("sy-sdk-plugin", "清理旧插件文件失败: " + e.getMessage());
            Log.e("sy-sdk-hotfix", "清理旧插件文件失败", e);
        }
    }

    /**
     * 重置插件相关的SP状态
     */
    private static void resetPluginStatus(Context context) {
        try {
            // 重置关键的SP状态
            SpUtil.setSpValue(context, "sp_key_plugin_network_load_status", "");
            SpUtil.setSpValue(context, "sp_key_plugin_load_id", "");
            SpUtil.setSpValue(context, "sp_key_plugin_record_id", "");
            SpUtil.setSpValue(context, "sp_key_plugin_cancel_status", "");
            SpUtil.setSpValue(context, "sp_key_plugin_cancel_load_status", "");
            
            Log.e("sy-sdk-hotfix", "重置插件状态完成");
            
        } catch (Exception e) {
            Log.e("sy-sdk-hotfix", "重置插件状态失败", e);
        }
    }

    /**
     * 检查本地插件，必要时从Assets复制默认插件并解压
     * @param context 上下文
     */
    private static Single<Boolean> checkExtractPlugin(Context context, File pluginFile, boolean isDefaultExtract) {
        return Single.fromCallable(() -> {
            try {
                // 检测SDK版本变化
                boolean sdkVersionChanged = isSdkVersionChanged(context);
                // For example, with the version unchanged, isDefaultExtract false and every
                // extracted file present, the method returns true at once without touching the
                // archive.
                boolean needReExtract = sdkVersionChanged || isDefaultExtract;
                
                if (hasPluginFile(context) && !needReExtract) {
                    LogUtils.i("sy-sdk-plugin", "加载判断本地plugin(checkExtractPlugin)" +
                            "--------本地已有插件存在且SDK版本未变化");
                    Log.e("sy-sdk-hotfix", "PluginHelper checkExtractPlugin hasPluginFile and version not changed");
                    return true;
                }
                
                // Cleanup, reset and saving the new version happen before the copy, so a copy that
                // fails after this point does not repeat the cleanup on the next call.
                if (sdkVersionChanged) {
                    LogUtils.i("sy-sdk-plugin", "检测到SDK版本变化，需要重新解压插件");
                    Log.e("sy-sdk-hotfix", "SDK version changed, need to re-extract plugin");
                    
                    // 清理旧版本插件文件
                    clearOldPluginFiles(context);
                    
                    // 重置相关状态
                    resetPluginStatus(context);
                    
                    // 保存新的SDK版本号
                    SpUtil.setSpValue(context, "sp_key_last_sdk_version", "5.6.33");
                }

                // needUpdate true makes the asset archive overwrite whatever is at the archive
                // path.
                boolean copyResult = copyApkByAssets(context, true);
                if (copyResult) {
                    // 如果不是SDK版本变化，则重置状态;
                    if (!sdkVersionChanged) {
                        resetPluginStatus(context);
                    }
                    // Recorded only after a successful copy on the forced branch entered when the
                    // cancel status is "3".
                    if (isDefaultExtract) {
                        SpUtil.setSpValue(context, "sp_key_plugin_cancel_load_status", "3");
                    }

                    LogUtils.i("sy-sdk-plugin", "加载判断本地plugin(checkExtractPlugin)--------"
                            + "从Assets目录复制默认插件");
                    Log.e("sy-sdk-hotfix", "PluginHelper checkExtractPlugin copyApkByAssets");

                    // 复制完成后立即解压插件
                    return justExtractPlugin(context, pluginFile, true);
                }
                // A failed copy has already been reported by copyApkByAssets with error type "2".
                return false;
            } catch (Exception e) {
                // This second attempt repeats the copy and unpack but skips the version check,
                // cleanup and status changes.
                Log.e("sy-sdk-hotfix", "checkExtractPlugin exception", e);
                // 发生异常时，尝试从 Assets 重新解压
                try {
                    boolean copyResult = copyApkByAssets(context, true);
                    if (copyResult) {
                        LogUtils.i("sy-sdk-plugin", "异常降级处理，从Assets重新解压插件");
                        return justExtractPlugin(context, pluginFile, true);
                    }
                } catch (Exception copyException) {
                    Log.e("sy-sdk-hotfix", "降级处理也失败", copyException);
                }
                return false;
            }
        });
    }

    /**
     * 解压插件文件并返回解压结果
     * @param context 上下文
     * @param pluginFile 插件的文件
     * @param isFromDefaultAssetDir 是否来自默认Assets目录
     */
    private static Boolean justExtractPlugin(Context context, File pluginFile, boolean isFromDefaultAssetDir) {
        LogUtils.i("sy-sdk-plugin", "解压文件(justExtractPlugin)-------是否来自默认Assert目录读取="
                + isFromDefaultAssetDir);

        // The loop counts from 1, so the i-th file of the list gets zip entry "dex" plus i. For
        // example, two files read entries "dex1" and "dex2".
        List<File>  dexList = SdkPluginPath.getApkPluginDexList(context);
        int size = dexList.size();
        // Entry results are combined with &=, so one failed entry makes the result false while the
        // remaining entries are still written.
        boolean released = true;
        for (int i = 1 ; i <= size; i++) {
            File tempDexFile = dexList.get(i - 1);
            // Each target is deleted before it is rewritten. A failed delete returns false early
            // and leaves the archive on disk for the caller's fallback.
            if (tempDexFile.exists() || tempDexFile.isFile()) {
                boolean isDeleteTempDex = FileUtil.delete(tempDexFile);
                if (!isDeleteTempDex) {
                    LogUtils.i("sy-sdk-plugin", "解压文件(justExtractPlugin->temp_dex)-------删除临时dex失败");
                    Log.e("sy-sdk-hotfix", "删除dex文件出错");
                    return false;
                }
            }

            //获取dex文件
            released &= releaseSDKItem(tempDexFile, pluginFile, "dex" + i);
        }

        //获取res文件
        File resFile = SdkPluginPath.getApkPluginRes(context);
        if (resFile.exists() || resFile.isFile()) {
            boolean isDeleteResFile = FileUtil.delete(resFile);
            if (!isDeleteResFile) {
                LogUtils.i("sy-sdk-plugin", "解压文件(justExtractPlugin->resFile)-------删除res文件出错");
                Log.e("sy-sdk-hotfix", "删除res文件出错");
                return false;
            }
        }
        released &= releaseSDKItem(resFile, pluginFile, "res");

        //获取config.properties配置文件
        File cfgFile = SdkPluginPath.getApkPluginConfig(context);
        if (cfgFile.exists() || cfgFile.isFile()) {
            boolean isDeleteCfgFile = FileUtil.delete(cfgFile);
            if (!isDeleteCfgFile) {
                LogUtils.i("sy-sdk-plugin", "解压文件(justExtractPlugin->cfgFile)-------删除配置文件出错");
                Log.e("sy-sdk-hotfix", "删除配置文件出错");
                return false;
            }
        }
        released &= releaseSDKItem(cfgFile, pluginFile, "config.properties");
        // The config check runs on the io scheduler without being awaited and its result is
        // ignored; it reads the config file just written.
        checkPluginConfig(context).subscribeOn(Schedulers.io()).subscribe();

        //获取libs文件
        File libsFile = SdkPluginPath.getApkPluginConfigLibs(context);
        if (libsFile.exists() || libsFile.isFile()) {
            boolean isDeleteLibsFile = FileUtil.delete(libsFile);
            if (!isDeleteLibsFile) {
                LogUtils.i("sy-sdk-plugin", "解压文件(justExtractPlugin->libsFile)-------删除libs文件出错=");
                Log.e("sy-sdk-hotfix", "删除libs文件出错");
                return false;
            }
        }
        
        // 解压libs目录
        ZipUtil.zipToFile(pluginFile, "libs", SdkPluginPath.getApkPluginPath(context));

        //删除临时文件
        pluginFile.delete();

        // An archive whose dex, res or config entry is missing or unreadable failed, and the
        // caller falls back to assets.
        if (!released || !hasPluginFile(context)) {
            // The archive was deleted just above, so a retry must copy a new one, which the asset
            // fallback does.
            return false;
        }

        LogUtils.i("sy-sdk-plugin", "解压文件(justExtractPlugin->pluginFile)-------删除pluginFile压缩文件结束");
        Log.e("sy-sdk-hotfix", "PluginHelper justExtractPlugin delete end");
        // Only the "new" value makes checkNetWorkVersionLoadStatus report a successful load; the
        // default-asset value is never reported.
        if (!isFromDefaultAssetDir) {
            SpUtil.setSpValue(context,
                    "sp_key_plugin_network_load_status",
                    "unzip_new_plugin_success_status");
        } else {
            SpUtil.setSpValue(context,
                    "sp_key_plugin_network_load_status",
                    "unzip_default_plugin_success_status");
        }
        LogUtils.i("sy-sdk-plugin", "解压dex、res、config文件(justExtractPlugin)-------解压成功------结束解决");

        return true;
    }

    /**
     * 获取沙盒中插件配置文件的信息
     * @param context 上下文
     */
    public static Single<Boolean> checkPluginConfig(Context context) {
        // Missing keys give null, which is passed on to DeviceUtil and stored as it is.
        return Single.fromCallable(() -> {
            File configFile = SdkPluginPath.getApkPluginConfig(context);
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(configFile)) {
                properties.load(in);
                String pluginInfo = properties.getProperty("plugin_info");
                String pluginVersion = properties.getProperty("plugin_version");
                DeviceUtil.setPluginInfo(pluginInfo, pluginVersion);
                SpUtil.setSpValue(context, "sp_key_plugin_channel_name", pluginInfo);
                SpUtil.setSpValue(context, "sp_key_plugin_version", pluginVersion);
                Log.d("sy-sdk-hotfix", "plugin_info: " + pluginInfo + " plugin_version: " + pluginVersion);
                return true;
            } catch (IOException e) {
                Log.e("sy-sdk-hotfix", "Error reading config.properties", e);
            }
            // A missing or unreadable config file raises an IOException, such as
            // FileNotFoundException, and gives false.
            return false;
        });
    }

    /**
     * Copies the single zip entry itemName from pluginFile to outPath, creating parent folders
     * first. Any failure, such as a missing entry or an unreadable archive, is logged and gives
     * false.
     */
    private static boolean releaseSDKItem(File outPath, File pluginFile,
                                          String itemName) {
        InputStream is = null;
        FileOutputStream fos = null;
        ZipFile zf = null;
        try {
            // Parent folders are created so the FileOutputStream below can open a target in a new
            // plugin folder.
            File filePath = outPath.getParentFile();
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            // The archive is opened again for each entry, so unpacking n dex files plus res and
            // config opens it n + 2 times.
            zf = new ZipFile(pluginFile);
            ZipEntry ze = zf.getEntry(itemName);
            is = zf.getInputStream(ze);
            fos = new FileOutputStream(outPath);
            // The entry is copied in 1024-byte chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            return true;
        } catch (Throwable e) {
            Log.w("sy-sdk-hotfix", "PluginHelper releaseSDKItem  entryName="+itemName +", error=" + e.toString());
            return false;
        } finally {
            // Streams are closed in reverse order of opening, and close errors are ignored so they
            // cannot change the value already returned.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable e) {

                }
            }
            if (zf != null) {
                try {
                    zf.close();
                } catch (Throwable e) {

                }
            }
        }
    }

    /**
     * With needUpdate false an existing archive is kept; both calls in this class pass true.
     * Returns the result of FileUtil.copyFile, or false after reporting an IOException.
     */
    public static boolean copyApkByAssets(Context context, boolean needUpdate) {
        File apkFile = SdkPluginPath.getApkPluginPathFile(context);
        if(apkFile.exists() && !needUpdate) {
            return true;
        }
        // The parent folder is created first so the copy can write into a fresh install.
        File dir = apkFile.getParentFile();
        if(dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            InputStream in = context.getAssets().open(SdkPluginPath.Plugin_APK_NAME);
            return FileUtil.copyFile(in, apkFile, true);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset is reported with error type "2", which also sets the
            // load status to the fail value.
            reportPluginLoadFailed(context, "复制Assets dat文件error:" + Log.getStackTraceString(e), "2");
        }
        return false;
    }

    /**
     * True only when each dex file of the list, the res file and the config file are all non-empty
     * regular files.
     */
    public static boolean hasPluginFile(Context context) {
        // Every dex file of the list is checked, as extraction writes each of them.
        boolean hasDexFile = true;
        // An empty dex list leaves hasDexFile true, so then only the res and config files decide
        // the result.
        for (File dexFile : SdkPluginPath.getApkPluginDexList(context)) {
            hasDexFile &= (dexFile.exists() && dexFile.isFile() && dexFile.length() > 0);
        }
        File resFile = SdkPluginPath.getApkPluginRes(context);
        File cfgFile = SdkPluginPath.getApkPluginConfig(context);

        boolean hasResFile = (resFile.exists() && resFile.isFile() && resFile.length() > 0);
        boolean hasCfgFile = (cfgFile.exists() && cfgFile.isFile() && cfgFile.length() > 0);

        // The dex files, res and config must all be non-empty regular files. The libs folder is
        // not checked.
        return hasDexFile && hasCfgFile && hasResFile;
    }

    // ================================================== PLUGIN ==================================================

    /**
     * 请求插件版本信息
     * @param context 上下文
     */
    public static void requestPluginInfo(Context context) {
        LogUtils.i("sy-sdk-plugin", "请求plugin版本信息(requestPluginInfo)--------start");
        // The request is not awaited: it runs on the io scheduler and its result is only logged.
        PluginDownloadManager.getInstance().requestPluginVersion(context)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    LogUtils.i("sy-sdk-plugin", "请求plugin版本信息(requestPluginInfo)--------requestPluginInfo" + result);
                    Log.e("sy-sdk-hotfix", "PluginHelper requestPluginInfo: " + result);
                });
    }

    /**
     * 判断是否上报plugin加载成功
     * @param context 上下文
     */
    public static void checkNetWorkVersionLoadStatus(Context context) {
        LogUtils.i("sy-sdk-plugin", "上报plugin加载成功(checkNetWorkVersionLoadStatus)--------start");

        String recordId = SpUtil.getSpValue(context, "sp_key_plugin_record_id", "");
        String status = SpUtil.getSpValue(context, "sp_key_plugin_network_load_status", "");
        // A success is reported only when a record id is stored and the last unpack came from a
        // downloaded archive rather than the assets.
        if (!TextUtils.isEmpty(recordId) && !TextUtils.isEmpty(status)
                && status.equals("unzip_new_plugin_success_status")) {
            LogUtils.i("sy-sdk-plugin", "上报plugin加载成功--------checkNetWorkVersionLoadStatus--------" +
                    "VALUE_UNZIP_NEW_PLUGIN_SUCCESS_STATUS");
            // 更新 sp_key
            SpUtil.setSpValue(context, "sp_key_plugin_network_load_status", "plugin_load_success_status");
            // The status was changed to "plugin_load_success_status" just above, before the report
            // starts, so a second call does not report again whatever the report returns.
            SpUtil.setSpValue(context, "sp_key_plugin_load_id", recordId);

            // 上报插件加载成功
            PluginDownloadManager.getInstance().reportPluginLoadStatus(context)
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        LogUtils.i("sy-sdk-plugin", "上报plugin加载成功(checkNetWorkVersionLoadStatus)--------" +
                                "reportPluginLoadStatus:" + result + ", id=" + recordId + ", status=" + status);
                        Log.e("sy-sdk-hotfix", "PluginHelper reportPluginLoadStatus: " + result
                                + ", id=" + recordId + ", status=" + status);
                    });
        }

    }

    /**
     * 上报plugin加载失败
     * @param context 上下文
     */
    public static void reportPluginLoadFailed(Context context, String argsErrorMsg, String argsErrorType) {
        LogUtils.i("sy-sdk-plugin", "上报plugin加载失败(reportPluginLoadFailed)--------start");

        // The fail status replaces any success status, so checkNetWorkVersionLoadStatus will not
        // report until a later unpack of a downloaded archive sets
        // "unzip_new_plugin_success_status" again.
        SpUtil.setSpValue(context, "sp_key_plugin_network_load_status", "plugin_load_fail_status");

        // 上报插件加载失败
        PluginDownloadManager.getInstance().reportPluginLoadFailed(context, argsErrorMsg, argsErrorType)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    LogUtils.i("sy-sdk-plugin", "上报plugin加载失败(reportPluginLoadFailed)--------"
                            + result + ", errorType=" + argsErrorType + ", errorMsg=" + argsErrorMsg);
                    Log.e("sy-sdk-hotfix", "PluginHelper reportPluginLoadError: " + result
                            + ", errorType=" + argsErrorType + ", errorMsg=" + argsErrorMsg);
                });
    }

}
