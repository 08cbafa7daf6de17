/*
 * Registers an account. After DesKeyManager supplies a key, phone and password are each run
 * through DesUtil.encrypt with that same key and sent to NetService.register. The subscriber
 * receives the resp field parsed into an Integer on the Android main thread, while the request
 * runs on Rx IO threads.
 */
package com.belbeto.biz.impl;

import com.belbeto.biz.api.IRegisterBiz;
import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.DesUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RegisterBiz implements IRegisterBiz {
    private NetService mNetService;

    public RegisterBiz() {
        mNetService = RetrofitManager.getInstance().getService();
    }

    @Override
    public void register(Subscriber<Integer> subscriber, final String phone, final String password) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                String desPhone = DesUtil.encrypt(phone, desKey);
                String desPassword = DesUtil.encrypt(password, desKey);
                mNetService.register(desPhone, desPassword)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult httpResult) {
                                // Parsing with new Integer turns a resp of "-1" into -1. A null or
                                // non-numeric resp throws inside map and is reported through
                                // onError.
                                return new Integer(httpResult.getResp());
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
