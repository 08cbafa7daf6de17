/*
 * Logs in by fetching a key from DesKeyManager, running phone and password through DesUtil.encrypt
 * with that key, and calling NetService.login. The caller's Subscriber receives the full
 * HttpResult with no map step, so it must read resp and the other fields itself. The call runs on
 * Rx IO threads and reports on the Android main thread.
 */
package com.belbeto.biz.impl;

import com.belbeto.biz.api.ILoginBiz;
import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.DesUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginBiz implements ILoginBiz {
    private NetService mNetService;

    public LoginBiz() {
        mNetService = RetrofitManager.getInstance().getService();
    }

    @Override
    public void login(Subscriber<HttpResult> subscriber, final String phone, final String password) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                String desPhone = DesUtil.encrypt(phone, desKey);
                String desPassword = DesUtil.encrypt(password, desKey);
                mNetService.login(desPhone, desPassword)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
            }
        });
    }
}
