package com.talralor.audiouapp.model.api.vivo;

import com.talralor.library.base.BaseModel;
import com.talralor.library.base.RxObserver;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Asks the vivo app store for the latest published version of this app.
 */
public class VivoModel extends BaseModel {

    /**
     * The store's own address, used unless the system property below names another one.
     */
    public static final String DEFAULT_BASE_URL = "https://developer-api.vivo.com.cn/";
    public static final String BASE_URL_PROPERTY = "vivo.api.url";
    public static final String API_PATH = "router/rest";

    private static volatile VivoModel instance;

    public static VivoModel getInstance() {
        if (instance == null) {
            synchronized (VivoModel.class) {
                if (instance == null) {
                    instance = new VivoModel();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the params as JSON; the result arrives on the main thread.
     */
    public void getHomeInfo(VivoParams params, RxObserver<VivoResult> observer) {
        VivoApi api = createService(VivoApi.class, getBaseUrl());
        toSubscribe(api.getHomeInfo(params), observer);
    }

    private static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    public interface VivoApi {
        @POST(API_PATH)
        Observable<VivoResult> getHomeInfo(@Body VivoParams params);
    }
}
