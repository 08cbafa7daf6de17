/*
 * Issues two NetService requests, getVehicleFrameNo and getVehicleLicense, for a session token.
 * Each waits for a key from DesKeyManager, runs token and encyStr through DesUtil.encrypt with it,
 * and hands the raw HttpResult to the caller's Subscriber. The request runs on Rx IO threads and
 * results arrive on the Android main thread.
 */
package com.belbeto.biz.impl;

import com.belbeto.biz.api.IVehicleInfoBiz;
import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.DesUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VehicleInfoBiz implements IVehicleInfoBiz {
    private NetService mNetService;

    public VehicleInfoBiz() {
        mNetService = RetrofitManager.getInstance().getService();
    }

    @Override
    public void getVehicleFrameNo(final Subscriber<HttpResult> subscriber, final String token, final String stamp, final String encyStr) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                String desToken = DesUtil.encrypt(token, desKey);
                String desEncyStr = DesUtil.encrypt(encyStr, desKey);
                // stamp goes out untransformed while token and encyStr are transformed, so the
                // server receives the plain timestamp alongside the two transformed values.
                mNetService.getVehicleFrameNo(desToken, stamp, desEncyStr)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
            }
        });
    }

    @Override
    public void getVehicleLicense(final Subscriber<HttpResult> subscriber, final String token, final String stamp, final String encyStr) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                String desToken = DesUtil.encrypt(token, desKey);
                String desEncyStr = DesUtil.encrypt(encyStr, desKey);
                // Same pattern as getVehicleFrameNo. With no map step, interpreting resp codes is
                // left to the subscriber.
                mNetService.getVehicleLicense(desToken, stamp, desEncyStr)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
            }
        });
    }
}
