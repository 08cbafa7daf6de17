/*
 * Logs out by first fetching a key from DesKeyManager, encrypting the token with it through
 * DesUtil, and sending the encrypted token to the logout endpoint of the network service obtained
 * from RetrofitManager. The response's resp value becomes an Integer for the subscriber. The
 * request runs on the io scheduler, and results arrive on the Android main thread.
 */
package com.belbeto.biz.impl;

import com.belbeto.biz.api.ISettingsBiz;
import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.DesUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SettingsBiz implements ISettingsBiz {

    private NetService mNetService;

    public SettingsBiz() {
        this.mNetService = RetrofitManager.getInstance().getService();
    }

    @Override
    public void logout(final Subscriber<Integer> subscriber, final String token) {

        // The request is built only inside the key callback, so no logout call is made until a key
        // arrives; the subscriber is also handed to the key lookup.
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String key) {
                String desToken = DesUtil.encrypt(token, key);

                mNetService.logout(desToken)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult result) {
                                return new Integer(result.getResp());
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
            }
        });


    }
}
