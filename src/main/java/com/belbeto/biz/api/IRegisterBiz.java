/*
 * Declares registration by phone number and password, reporting an Integer to the subscriber.
 */
package com.belbeto.biz.api;

import rx.Subscriber;

public interface IRegisterBiz {
    void register(Subscriber<Integer> subscriber, String phoneNo, String password);
}
