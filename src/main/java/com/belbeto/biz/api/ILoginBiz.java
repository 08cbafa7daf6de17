/*
 * Declares login by phone number and password, delivering the raw HttpResult to the subscriber.
 */
package com.belbeto.biz.api;

import com.belbeto.entity.HttpResult;

import rx.Subscriber;

public interface ILoginBiz {
    void login(Subscriber<HttpResult> subscriber, String phoneNo, String password);
}
