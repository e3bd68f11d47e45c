/*
 * Checks a server for a newer plugin package, downloads it into the SDK plugin directory, and
 * reports download and load outcomes back to the server. requestPluginVersion runs one synchronous
 * chain: read manifest meta-data, post the update query, filter the reply (cancel status "3", a
 * blank or already-recorded id, a blank url), then download on the IO scheduler. Each early stop
 * emits false, and a finished download emits its own Boolean result. The steps share state through
 * preferences: the record id saved after a successful download is what the duplicate check
 * compares against and what every report sends. Queries and reports go to a host taken from a
 * cached business-host map when one is set, otherwise to the default client; downloads always use
 * the default client.
 */
package com.sy.core.lib.down;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.plugin.sy.base.utils.DeviceUtil;
import com.suny.io.reactivex.rxjava3.core.Observable;
import com.suny.io.reactivex.rxjava3.core.ObservableEmitter;
import com.suny.io.reactivex.rxjava3.core.Single;
import com.suny.io.reactivex.rxjava3.schedulers.Schedulers;
import com.sy.core.lib.SdkPluginPath;
import com.sy.core.lib.http.PluginApiService;
import com.sy.core.lib.http.PluginRetrofitClient;
import com.sy.core.lib.model.PluginBaseResponse;
import com.sy.core.lib.model.PluginInfoResponse;
import com.sy.core.lib.model.PluginReportParams;
import com.sy.core.lib.model.PluginUpdateParams;
import com.sy.core.lib.utils.SpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 插件下载处理类
 */
public class PluginDownloadManager {

    /**
     * Name of the preferences file and key that hold the business-host map as a JSON object of
     * string to string.
     */
    private static final String KEY_BUSINESS_LIST = "ywhy_sy_business_list";
    private static final String PREF_BUSINESS_NAME = "ywhy_sy_business_cache_sp";
    /**
     * Key in the business-host map whose non-empty value becomes the base URL of the alternate API
     * client.
     */
    private static final String SY_HOTFIX_SERVER = "sy_hotfix_server";
    /**
     * Client built from PluginRetrofitClient's default configuration; it is the fallback for
     * queries and reports and is always used for file downloads.
     */
    private PluginApiService mApiService;
    /**
     * Client built from the cached host; once created, it is reused for the life of the singleton.
     */
    private PluginApiService mNewApiService;
    private Context mContext;

    /**
     * Parsed once, on the first call to getApiService; an empty map stays cached, so later changes
     * to the preference are not picked up.
     */
    private Map<String, String> mBusinessHostMap;

    private PluginDownloadManager() {
        mApiService = PluginRetrofitClient.getClient().create(PluginApiService.class);
    }

    public static PluginDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the Retrofit client
     * is built lazily, and JVM class initialisation guarantees a single instance.
     */
    private static class SingletonHolder {
        private static final PluginDownloadManager INSTANCE = new PluginDownloadManager();
    }

    /**
     * Picks the client for queries and reports: a previously built host client wins, otherwise the
     * host map is loaded and a new client is built if it has a non-empty sy_hotfix_server entry,
     * otherwise the default client is returned.
     */
    private PluginApiService getApiService(Context context) {
        if (mNewApiService != null) {
            return mNewApiService;
        }

        // A null result from parsing (for example JSON "null") leaves the field null, so the
        // preference is read again on the next call.
        if (mBusinessHostMap == null) {
            mBusinessHostMap = getBusinessHost(context);
        }

        if (mBusinessHostMap != null && !mBusinessHostMap.isEmpty()) {
            String ywhyHostServer = mBusinessHostMap.get(SY_HOTFIX_SERVER);
            if (!TextUtils.isEmpty(ywhyHostServer)) {
                // 使用获取到的BaseUrl创建新的RetrofitClient
                mNewApiService = PluginRetrofitClient.getClient(ywhyHostServer).create(PluginApiService.class);
                return mNewApiService;
            }
        }
        //返回默认的mApiService
        return mApiService;
    }

    public Observable<Boolean> requestPluginVersion(Context context) {
        mContext = context;
        // Nothing runs until the Observable is subscribed; the whole query, and the download
        // start, then happen on the subscriber's thread.
        return Observable.create(emitter -> requestVersion(context, emitter));
    }

    /**
     * Sends the common report parameters and emits true only for a successful HTTP status with a
     * non-null body; an IOException emits false instead of an error.
     */
    public Observable<Boolean> reportPluginDownloadStatus(Context context) {
        return Observable.create(emitter -> {
            PluginReportParams params = getPluginReportParams(context);
            try {
                Response<?> response = getApiService(context).reportPluginDownloadStatus(params).execute();
                Log.e("sy-sdk-hotfix", "PluginDownloadManager reportPluginDownloadStatus: "+response.isSuccessful());
                emitter.onNext(response != null && response.isSuccessful() && response.body() != null);
            } catch (IOException e) {
                e.printStackTrace();
                emitter.onNext(false);
            }
        });
    }

    public Observable<Boolean> reportPluginLoadStatus(Context context) {
        return Observable.create(emitter -> {
            PluginReportParams params = getPluginReportParams(context);
            try {
                Response<?> response = getApiService(context).reportPluginLoadStatus(params).execute();
                Log.e("sy-sdk-hotfix", "PluginDownloadManager reportPluginLoadStatus: "+response.isSuccessful());
                emitter.onNext(response != null && response.isSuccessful() && response.body() != null);
            } catch (IOException e) {
                e.printStackTrace();
                emitter.onNext(false);
            }
        });
    }

    /**
     * Same as the other reports, but adds the failure text and error type to the shared parameters
     * before sending.
     */
    public Observable<Boolean> reportPluginLoadFailed(Context context, String plugFailContent, String errorType) {
        return Observable.create(emitter -> {
            PluginReportParams params = getPluginReportParams(context);
            params.setContent(plugFailContent);
            params.setErrorType(errorType);
            try {
                Response<?> response = getApiService(context).reportPluginLoadFail(params).execute();
                Log.e("sy-sdk-hotfix", "PluginDownloadManager reportPluginLoadFailed: "+response.isSuccessful());
                emitter.onNext(response != null && response.isSuccessful() && response.body() != null);
            } catch (IOException e) {
                e.printStackTrace();
                emitter.onNext(false);
            }
        });
    }

    /**
     * Builds the parameters shared by all three reports; the id is the record id stored after the
     * last successful download, or "" if none has been recorded.
     */
    private PluginReportParams getPluginReportParams(Context context) {
        String reportId = SpUtil.getSpValue(context, "sp_key_plugin_record_id", "");
        PluginReportParams params = new PluginReportParams();
        params.setId(reportId);
        params.setVersionCode("5.6.33");
        params.setDeviceCode(DeviceUtil.getPluginDeviceId(context));
        params.setJsonBody(DeviceUtil.getGameInfo(context));
        params.setChannel(DeviceUtil.getChannelId(context));
        params.setAppkey(DeviceUtil.getAppKey(context));
        params.setOaid(DeviceUtil.getOaid(context));
        return params;
    }

    private void requestVersion(Context context, ObservableEmitter<Boolean> emitter) {
        Log.w("sy-sdk-hotfix", "PluginDownloadManager requestVersion version:5.6.33");
        String appKey = "";
        String channelType = "";
        String contractId = "";
        String pluginVersion = "";

        // If the package lookup fails, the three meta-data values and the plugin version stay ""
        // and the query is still sent with those empty fields.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;

            channelType = getMetaData(metaData, "AAPS_CHANNEL_TYPE", "");
            contractId = getMetaData(metaData, "SY_PLUGIN_CONTRACT_ID", "");
            appKey = getMetaData(metaData, "SY_APP_KEY", "");
            pluginVersion = DeviceUtil.getPluginVersion(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        PluginUpdateParams params = new PluginUpdateParams.Builder()
                .appkey(appKey)
                .channel(channelType)
                .contractGameId(contractId)
                .versionCode("5.6.33")
                .pluginVersionCode(pluginVersion)
                .packageName(context.getPackageName())
                .jsonBody(DeviceUtil.getGameInfo(context))
                .oaid(DeviceUtil.getOaid(context))
                .build();

        Log.w("sy-sdk-hotfix", "PluginUpdateParams: " + params.toString());
        LogUtils.i("sy-sdk-plugin", "请求plugin版本信息(requestVersion)--------PluginUpdateParams" + params.toString());
        processPluginDownloadInfo(context, emitter, params);
    }

    /**
     * Converts a meta-data value of any type with String.valueOf, so an integer entry 1001 becomes
     * "1001"; a missing key returns the default.
     */
    private String getMetaData(Bundle metaData, String key, String defaultValue) {
        final Object value = metaData.get(key);
        return value != null ? String.valueOf(value) : defaultValue;
    }

    /**
     * Runs the update query synchronously on the calling thread; an unsuccessful status, a null
     * body or a null data field each emit false.
     */
    private void processPluginDownloadInfo(Context context, ObservableEmitter<Boolean> emitter, PluginUpdateParams params) {
        try {
            Response<PluginBaseResponse<PluginInfoResponse>> response = getApiService(context).getPluginDownloadInfo(params).execute();
            if (response == null || !response.isSuccessful() || response.body() == null) {
                emitter.onNext(false);
                LogUtils.i("sy-sdk-plugin", "请求plugin版本信息(processPluginDownloadInfo)-------- false1= 暂无插件更新数据(response = null)");
                Log.e("sy-sdk-hotfix", "PluginDownloadManager processPluginDownloadInfo false1");
                return;
            }

            PluginInfoResponse pluginInfo = response.body().data;

            if (pluginInfo == null) {
                emitter.onNext(false);
                LogUtils.i("sy-sdk-plugin", "请求plugin版本信息(processPluginDownloadInfo)-------- false2= 暂无插件更新数据(pluginInfo = null)");
                Log.e("sy-sdk-hotfix", "PluginDownloadManager processPluginDownloadInfo false2 ");
                return;
            }
            handlePluginInfoResponse(context, pluginInfo, emitter);
        } catch (Exception e) {
            emitter.onNext(false);
            LogUtils.i("sy-sdk-plugin", "请求plugin版本信息(processPluginDownloadInfo)--------processPluginDownloadInfo = false3 Exception=" + e.getMessage());
            Log.e("sy-sdk-hotfix", "PluginDownloadManager processPluginDownloadInfo false3");
            e.printStackTrace();
        }
    }

    /**
     * The server's logCollect field turns both console and file logging on only when it equals 1;
     * any other value turns them off, before any filtering happens.
     */
    private void handlePluginInfoResponse(Context context, PluginInfoResponse pluginInfo, ObservableEmitter<Boolean> emitter) {
        //日志开关set
        LogUtils.getConfig().setLog2FileSwitch(pluginInfo.logCollect == 1);
        LogUtils.getConfig().setLogSwitch(pluginInfo.logCollect == 1);

        if (isPluginCancelled(context, pluginInfo)) {
            emitter.onNext(false);
            LogUtils.i("sy-sdk-plugin", "请求plugin版本信息(handlePluginInfoResponse)--------isPluginCancelled 撤销");
            Log.e("sy-sdk-hotfix", "PluginDownloadManager handlePluginInfoResponse 撤销");
            return;
        }

        // Cleared only after the cancel check, so the "3" marker written by isPluginCancelled
        // survives a cancel response and is reset by any later normal response.
        SpUtil.setSpValue(context, "sp_key_plugin_cancel_status", "");

        if (!isValidPluginId(context, pluginInfo)) {
            emitter.onNext(false);
            LogUtils.i("sy-sdk-plugin", "请求plugin版本信息(handlePluginInfoResponse)--------isValidPluginId 插件与已下载的重复");
            Log.e("sy-sdk-hotfix", "PluginDownloadManager handlePluginInfoResponse id非法");
            return;
        }

        downloadPluginIfNeeded(context, pluginInfo, emitter);
    }

    /**
     * Status "3" always stops the chain, but the cancel marker is written only when a download has
     * already succeeded (the load status preference is non-empty).
     */
    private boolean isPluginCancelled(Context context, PluginInfoResponse pluginInfo) {
        if (pluginInfo.status.equals("3")) {
            String loadStatus = SpUtil.getSpValue(context, "sp_key_plugin_network_load_status", "");

            if (!TextUtils.isEmpty(loadStatus)) {
                SpUtil.setSpValue(context, "sp_key_plugin_cancel_status", "3");
            }
            return true;
        }
        return false;
    }

    /**
     * Passes only a non-empty id that differs from the stored one: with "12" stored, a reply id of
     * "12" stops the chain and "13" proceeds to download.
     */
    private boolean isValidPluginId(Context context, PluginInfoResponse pluginInfo) {
        String newId = pluginInfo.id;
        String oldId = SpUtil.getSpValue(context, "sp_key_plugin_record_id", "");
        LogUtils.i("sy-sdk-plugin", "请求plugin版本信息(isValidPluginId)--------newId =" + newId + "------oldId" + oldId);
        return !TextUtils.isEmpty(newId) && !newId.equals(oldId);
    }

    private void downloadPluginIfNeeded(Context context, PluginInfoResponse pluginInfo, ObservableEmitter<Boolean> emitter) {
        if (TextUtils.isEmpty(pluginInfo.url)) {
            emitter.onNext(false);
            LogUtils.i("sy-sdk-plugin", "下载plugin文件(downloadPluginIfNeeded)--------pluginInfo.url url为空");
            Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadPluginIfNeeded url为空");
            return;
        }

        // The download runs on the IO scheduler, so the result is emitted from an IO thread, after
        // this method has already returned.
        downloadFile(context, pluginInfo.url).subscribe(
                success -> handleDownloadSuccess(context, success, pluginInfo.id, emitter),
                throwable -> {
                    emitter.onNext(false);
                    LogUtils.i("sy-sdk-plugin", "下载plugin文件(downloadPluginIfNeeded) downloadFile error:" + throwable.getMessage());
                    Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadPluginIfNeeded downloadFile error:" + throwable.getMessage());
                    throwable.printStackTrace();
                });
    }

    /**
     * The id and load status are saved before the report is sent, so getPluginReportParams picks
     * up the new id; the report runs on the IO scheduler and its result is ignored.
     */
    private void handleDownloadSuccess(Context context, Boolean success, String pluginId, ObservableEmitter<Boolean> emitter) {
        LogUtils.i("sy-sdk-plugin", "下载plugin文件(handleDownloadSuccess) downloadFile state:" + success);
        Log.e("sy-sdk-hotfix", "PluginDownloadManager handleDownloadSuccess success:" + success);

        // Unboxes the Boolean; downloadFile returns false rather than null, so a failed download
        // skips the bookkeeping and emits false.
        if (success) {
            SpUtil.setSpValue(context, "sp_key_plugin_record_id", pluginId);
            SpUtil.setSpValue(context, "sp_key_plugin_network_load_status", "download_success_status");
            reportPluginDownloadStatus(context).subscribeOn(Schedulers.io()).subscribe(result -> {
            });

        }
        emitter.onNext(success);
    }

    /**
     * Streams the body into a uniquely named temporary file, checks its length against
     * Content-Length, then replaces the plugin APK by renaming. Every exception inside the
     * callable becomes false.
     */
    private Single<Boolean> downloadFile(Context context, String url) {

        return Single.fromCallable(() -> {
            try {
                LogUtils.i("sy-sdk-plugin", "下载plugin文件(downloadFile)--------pluginInfo.url = " + url);
                // 使用Retrofit的同步调用，在IO线程上运行
                Response<ResponseBody> response = mApiService.downloadFile(url).execute();

                if (!response.isSuccessful()) {
                    LogUtils.i("sy-sdk-plugin", "下载plugin文件(downloadFile)  downloadFile failed: " + response.message());
                    Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile failed: " + response.message());
                    return false;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    LogUtils.i("sy-sdk-plugin", "下载plugin文件(downloadFile)  downloadFile failed: body is null");
                    Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile failed: body is null");
                    return false;
                }


                File destinationDir = new File(SdkPluginPath.getApkPluginPath(context));
                if (!destinationDir.exists()) {
                    // mkdir creates only the last directory level, so the parent of the plugin
                    // path must already exist.
                    destinationDir.mkdir();
                }

                // 创建临时文件和目标文件
                String tempFileName = "temp_plugin_" + System.currentTimeMillis();
                File tempFile = new File(destinationDir, tempFileName);
                File targetFile = new File(destinationDir, SdkPluginPath.Plugin_APK_NAME);

                if (tempFile.exists()) {
                    tempFile.delete();
                }

                long totalBytes = body.contentLength();
                long downloadedBytes = 0;

                try (InputStream inputStream = body.byteStream();
                     OutputStream outputStream = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        downloadedBytes += bytesRead;

                        // Percentage of bytes received so far: with totalBytes 200000 and 50000
                        // bytes written, this gives 50000*100/200000 = 25.
                        int progress = (int) (downloadedBytes * 100 / totalBytes);
                        LogUtils.i("sy-sdk-plugin", "下载plugin文件(downloadFile)  downloadFile progress->" + progress + "%");
                        Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile progress->" + progress + "%");
                    }

                    // Flushed inside the try-with-resources block, so the data is written before
                    // the length check and the rename read the file.
                    outputStream.flush();
                }

                // 检查文件完整性; an unknown length (-1, as with a chunked body) is not checked.
                if (totalBytes != -1 && downloadedBytes != totalBytes) {
                    // A length mismatch, for example 150000 bytes received against a declared
                    // 200000, discards the temporary file and reports failure without touching the
                    // existing APK.
                    tempFile.delete();
                    LogUtils.i("sy-sdk-plugin", "下载plugin文件(downloadFile) 下载文件完整");
                    Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile incomplete");
                    return false;
                }

                // 使用 renameTo 将文件重命名为目标文件名
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                boolean renamed = tempFile.renameTo(targetFile);
                if (renamed) {
                    LogUtils.i("sy-sdk-plugin", "下载plugin文件(downloadFile) 下载重命名成功");
                    Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile renameTo success");
                    return true;
                } else {
                    // If the rename fails, the temporary file is removed so failed attempts do not
                    // accumulate in the plugin directory.
                    tempFile.delete();
                    LogUtils.i("sy-sdk-plugin", "下载plugin文件(downloadFile) 下载重命名失败");
                    Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile Failed to rename file");
                    return false;
                }
            } catch (Exception e) {
                LogUtils.i("sy-sdk-plugin", "下载plugin文件(downloadFile) 下载文件异常：" + e.getMessage());
                Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile Exception: " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * Reads the host map from its own private preferences file; a missing, blank or unparsable
     * value yields an empty map, so the default client is used.
     */
    private Map<String, String> getBusinessHost(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_BUSINESS_NAME, Context.MODE_PRIVATE);
        String jsonValue = sharedPreferences.getString(KEY_BUSINESS_LIST, "");

        if (!TextUtils.isEmpty(jsonValue)) {
            try {
                LogUtils.i("sy-sdk-plugin", "获取域名(getBusinessHost) getBusinessHost");
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                return new Gson().fromJson(jsonValue, type);
            } catch (Exception e) {
                LogUtils.i("sy-sdk-plugin", "获取域名(getBusinessHost) getBusinessHost：Error" + e.getMessage());
                Log.e("sy-sdk-hotfix", "PluginDownloadManager getBusinessHost: Error " + e.getMessage());
            }
        }
        LogUtils.i("sy-sdk-plugin", "获取域名(getBusinessHost) getBusinessHost：Empty");
        Log.e("sy-sdk-hotfix", "PluginDownloadManager getBusinessHost: Empty");
        return new HashMap<>();
    }
}
