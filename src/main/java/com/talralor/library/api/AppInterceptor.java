package com.talralor.library.api;

import com.talralor.library.utils.CacheUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description:重写okhttp的拦截器
 */

public class AppInterceptor implements Interceptor {

    private static final String VERSION = "XX-Api-Version";
    private static final String DEVICE_TYPE = "XX-Device-Type";
    private static final String TOKEN = "XX-Token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        CacheUtils.getInstance().getString("_user_token");
        // Every outgoing request is rebuilt without the XX-Token header. No other header is added
        // or changed here.
        Request request = originalRequest.newBuilder()
                .removeHeader(TOKEN)
                .build();
        return chain.proceed(request);
    }
}
