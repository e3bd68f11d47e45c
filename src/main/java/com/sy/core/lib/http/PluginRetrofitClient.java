package com.sy.core.lib.http;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the Retrofit client for the plugin server, with Gson. */
public class PluginRetrofitClient {

    /**
     * Placeholder: the real plugin server's address is not part of this code. Hosts point the SDK
     * at theirs through the business-host list (sy_hotfix_server).
     */
    private static final String DEFAULT_BASE_URL = "https://plugin-server.invalid/";

    public static Retrofit getClient() {
        return getClient(DEFAULT_BASE_URL);
    }

    public static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
