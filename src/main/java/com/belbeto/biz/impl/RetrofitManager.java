/*
 * Builds one Retrofit-backed NetService for the whole app. The first getInstance call runs the
 * private constructor, which sets up an OkHttp client with equal connect, read and write timeouts,
 * then a Retrofit with Gson conversion and RxJava call adapting, then the service proxy.
 * getService hands out that one proxy to every caller.
 */
package com.belbeto.biz.impl;

import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.tools.ConstantContainer;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 单例,所有网络请求共用同一个 NetService
 */
public class RetrofitManager {

    /**
     * Created lazily by getInstance. The outer null check skips the lock once the instance is set,
     * and the inner check stops two threads that both passed the first check from building two
     * instances.
     */
    private static RetrofitManager mInstance;
    private NetService mNetService;

    private RetrofitManager() {
        //连接,读,写超时均为 NET_TIMEOUT 毫秒
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(ConstantContainer.NET_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(ConstantContainer.NET_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(ConstantContainer.NET_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConstantContainer.URL_HEAD)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        mNetService = retrofit.create(NetService.class);
    }

    public static RetrofitManager getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitManager.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitManager();
                }
            }
        }
        return mInstance;
    }

    public NetService getService() {
        return mNetService;
    }
}
