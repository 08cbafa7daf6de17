/*
 * Carries out the password change over the network. Each method first obtains the DES key through
 * DesKeyManager, encrypts the token, encyStr and password with it, and calls the matching
 * NetService endpoint. The response is reduced to its resp value as an Integer, the request runs
 * on the io scheduler, and the subscriber is notified on the Android main thread. A failure to
 * fetch the key goes to the same subscriber's onError, and no request is made.
 */
package com.belbeto.biz.impl;

import com.belbeto.biz.api.IAlterPasswordBiz;
import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.DesUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AlterPasswordBiz implements IAlterPasswordBiz {
    private NetService mNetService = RetrofitManager.getInstance().getService();

    @Override
    public void verifyOldPassword(final Subscriber<Integer> subscriber, final String token,
                                  final String stamp, final String encyStr, final String oldPassword) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                // stamp is passed through unencrypted, while the other three values are
                // DES-encrypted with the same key.
                final String desToken = DesUtil.encrypt(token, desKey);
                final String desOldPassword = DesUtil.encrypt(oldPassword, desKey);
                final String desEncyStr = DesUtil.encrypt(encyStr, desKey);

                mNetService.verifyOldPassword(desToken, stamp, desEncyStr, desOldPassword)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult httpResult) {
                                // Only resp reaches the subscriber; any data or message in the
                                // HttpResult is not passed on.
                                return new Integer(httpResult.getResp());
                            }
                        }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
            }
        });
    }

    @Override
    public void alterNewPassword(final Subscriber<Integer> subscriber, final String token,
                                 final String stamp, final String encyStr, final String newPassword) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                final String desToken = DesUtil.encrypt(token, desKey);
                final String desNewPassword = DesUtil.encrypt(newPassword, desKey);
                final String desEncyStr = DesUtil.encrypt(encyStr, desKey);

                mNetService.alterNewPassword(desToken, stamp, desEncyStr, desNewPassword)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult httpResult) {
                                return new Integer(httpResult.getResp());
                            }
                        }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
            }
        });
    }

}
