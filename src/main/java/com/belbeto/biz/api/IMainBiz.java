/*
 * Declares logout for a token, reporting an Integer to the subscriber.
 */
package com.belbeto.biz.api;

import rx.Subscriber;

public interface IMainBiz {
    void logout(Subscriber<Integer> subscriber, String token);
}
