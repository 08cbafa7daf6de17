/*
 * Sends the two steps of password recovery to the server: checking a phone number against a
 * vehicle frame number, and setting a new password for a phone number. Each method first asks
 * DesKeyManager for a key, and only inside that callback runs its arguments through
 * DesUtil.encrypt and calls the shared NetService from RetrofitManager. The reply's resp text is
 * parsed into an Integer for the caller's Subscriber. The request runs on Rx IO threads and
 * results arrive on the Android main thread.
 */
package com.belbeto.biz.impl;

import com.belbeto.biz.api.IFindPasswordBiz;
import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.DesUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FindPasswordBiz implements IFindPasswordBiz {
    /**
     * Set once in the constructor; every request this class makes goes through this one service.
     */
    private NetService mNetService;

    public FindPasswordBiz() {
        mNetService = RetrofitManager.getInstance().getService();
    }

    @Override
    public void verifyVehicleFrame(final Subscriber<Integer> subscriber, final String phone, final String vehicleFrameNo) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                String desPhone = DesUtil.encrypt(phone, desKey);
                String desVehicleFrameNo = DesUtil.encrypt(vehicleFrameNo, desKey);
                // The request is built only after the key arrives, so both values are transformed
                // with the same key.
                mNetService.verifyVehicleFrame(desPhone, desVehicleFrameNo)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult httpResult) {
                                // new Integer(String) parses the resp text, so "2" becomes 2. Text
                                // that is not a decimal integer throws NumberFormatException
                                // inside map, and Rx reports it to the subscriber's onError
                                // instead of onNext.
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
    public void setNewPassword(Subscriber<Integer> subscriber, String phone, String newPassword) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                String desPhone = DesUtil.encrypt(phone, desKey);
                String desPassword = DesUtil.encrypt(newPassword, desKey);
                // Same chain as verifyVehicleFrame: parse resp into an Integer, do the network
                // work on IO threads, and deliver to the subscriber on the main thread.
                mNetService.setNewPassword(desPhone, desPassword)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult httpResult) {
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
