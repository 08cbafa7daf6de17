/*
 * Wraps two phone-number requests: whether the server already knows a number, and asking the
 * server to send a captcha to it. Both fetch a key through DesKeyManager, run the phone number
 * through DesUtil.encrypt with that key inside the callback, and subscribe the caller's Subscriber
 * to the NetService call. The call runs on Rx IO threads and reports on the Android main thread.
 */
package com.belbeto.biz.impl;

import com.belbeto.biz.api.IGetCaptchaBiz;
import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.DesUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GetCaptchaBiz implements IGetCaptchaBiz {
    private NetService mNetService;

    public GetCaptchaBiz() {
        mNetService = RetrofitManager.getInstance().getService();
    }

    @Override
    public void verifyPhoneExist(final Subscriber<Integer> subscriber, final String phoneNumber) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                String desPhoneNumber = DesUtil.encrypt(phoneNumber, desKey);
                mNetService.verifyPhoneExist(desPhoneNumber)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult httpResult) {
                                // resp is parsed as a decimal integer, so "1" yields 1; text that
                                // does not parse fails inside map and reaches onError.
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

    @Override
    public void sendCaptcha(final Subscriber<String> subscriber, final String phoneNumber) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                String desPhoneNumber = DesUtil.encrypt(phoneNumber, desKey);
                mNetService.sendCaptcha(desPhoneNumber)
                        .map(new Func1<HttpResult, String>() {
                            @Override
                            public String call(HttpResult httpResult) {
                                // Unlike verifyPhoneExist, the caller gets the reply's id string
                                // rather than resp, so this path never looks at the resp code.
                                return httpResult.getId();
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
