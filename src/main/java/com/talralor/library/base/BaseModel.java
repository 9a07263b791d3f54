/*
 * Model base that collects request parameters in a shared map and turns them, or a given JSON
 * string, into JSON request bodies for Retrofit calls.
 */
package com.talralor.library.base;

import android.text.TextUtils;
import android.util.Log;

import com.talralor.library.api.BaseRetrofit;
import com.talralor.library.utils.L;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class BaseModel extends BaseRetrofit {

    private static final String TAG = "BaseModel";

    protected int count = 10;
    protected Map<String, Object> mParams = new HashMap<>();

    @Override
    protected Map<String, String> getCommonMap() {
        //获取公共参数
        return new HashMap<>();
    }

    protected void addParams(String key,Object value){
        // Empty keys and null values are logged and dropped, so the map never holds null values; a
        // repeated key replaces the earlier value.
        if (TextUtils.isEmpty(key) || value == null){
            Log.e(TAG, "the key or value is null");
            return ;
        }
        mParams.put(key,value);
    }

    protected void addParams(Map<String,Object> map){
        if (map == null){
            Log.e(TAG, "the map is null");
            return;
        }
        mParams.putAll(map);
    }

    protected RequestBody getJson(String json){
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json);
        L.i("上传参数:" + json);
        return requestBody;
    }

    /**
     * Serialises every parameter added so far. This method does not clear the map, so later calls
     * also include the earlier parameters.
     */
    protected RequestBody getJson(){
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"),
                new JSONObject(mParams).toString());
        L.i("上传参数:" + new JSONObject(mParams).toString());
        return requestBody;
    }
}
