package com.talralor.library.api;

import android.text.TextUtils;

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
        String token = CacheUtils.getInstance().getString("_user_token");
        // Every outgoing request carries the cached token in the XX-Token header, or no XX-Token
        // header when none is cached. No other header is added or changed here.
        Request.Builder builder = originalRequest.newBuilder()
                .removeHeader(TOKEN);
        if (!TextUtils.isEmpty(token)) {
            builder.header(TOKEN, token);
        }
        return chain.proceed(builder.build());
    }
}
