/*
 * Declares a phone-number existence check with an Integer result and a captcha send with a String
 * result.
 */
package com.belbeto.biz.api;

import rx.Subscriber;

public interface IGetCaptchaBiz {
    void verifyPhoneExist(Subscriber<Integer> subscriber, String phoneNo);

    void sendCaptcha(Subscriber<String> subscriber, String phoneNo);
}
