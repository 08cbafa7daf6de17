/*
 * Logs out by sending the session token to NetService after running it through DesUtil.encrypt
 * with a key fetched from DesKeyManager; the request is only built inside the key callback.
 */
package com.belbeto.biz.impl;

import com.belbeto.biz.api.IMainBiz;
import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.DesUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainBiz implements IMainBiz {
    private NetService mNetService;

    public MainBiz() {
        mNetService = RetrofitManager.getInstance().getService();
    }

    @Override
    public void logout(final Subscriber<Integer> subscriber, final String token) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                String desToken = DesUtil.encrypt(token, desKey);
                mNetService.logout(desToken)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult httpResult) {
                                // The reply's resp text becomes an Integer for the subscriber, so
                                // "2" gives 2. Text that does not parse ends in onError rather
                                // than onNext. Delivery happens on the main thread after the
                                // IO-thread request.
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
