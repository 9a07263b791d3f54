package com.talralor.library.api;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 基类: builds services on one shared OkHttp client and runs requests on io, delivering
 * results on the main thread.
 */
public abstract class BaseRetrofit {

    private static OkHttpClient sClient;

    /**
     * 公共参数
     */
    protected abstract Map<String, String> getCommonMap();

    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .addInterceptor(new AppInterceptor())
                    .build();
        }
        return sClient;
    }

    /**
     * 创建接口服务, baseUrl must end with "/".
     */
    protected <S> S createService(Class<S> cls, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(cls);
    }

    /**
     * 订阅: request on io, callbacks on the main thread.
     */
    protected <T> void toSubscribe(Observable<T> o, Observer<T> s) {
        o.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }
}
