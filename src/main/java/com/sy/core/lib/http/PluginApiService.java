/*
 * Declares the plugin server's calls for Retrofit: one update query, three reports that share one
 * body type, and a file download. Relative paths resolve against the base URL the client was built
 * with.
 */
package com.sy.core.lib.http;

import com.sy.core.lib.model.PluginBaseResponse;
import com.sy.core.lib.model.PluginInfoResponse;
import com.sy.core.lib.model.PluginReportParams;
import com.sy.core.lib.model.PluginUpdateParams;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The plugin server's API.
 */
public interface PluginApiService {

    @POST("plugin/info")
    Call<PluginBaseResponse<PluginInfoResponse>> getPluginDownloadInfo(@Body PluginUpdateParams params);

    @POST("plugin/report/download")
    Call<PluginBaseResponse<Object>> reportPluginDownloadStatus(@Body PluginReportParams params);

    @POST("plugin/report/load")
    Call<PluginBaseResponse<Object>> reportPluginLoadStatus(@Body PluginReportParams params);

    @POST("plugin/report/fail")
    Call<PluginBaseResponse<Object>> reportPluginLoadFail(@Body PluginReportParams params);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
