/*
 * Logout contract: the result code reaches the caller through the given Subscriber.
 */
package com.belbeto.biz.api;

import rx.Subscriber;

public interface ISettingsBiz {

    void logout(Subscriber<Integer> subscriber, String token);
}
