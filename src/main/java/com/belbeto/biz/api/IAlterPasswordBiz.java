/*
 * Declares checking the current password and setting a new one; each takes token, stamp and
 * encyStr and reports an Integer to the subscriber.
 */
package com.belbeto.biz.api;

import rx.Subscriber;

public interface IAlterPasswordBiz {
    void verifyOldPassword(Subscriber<Integer> subscriber, String token, String stamp,
                           String encyStr, String oldPassword);

    void alterNewPassword(Subscriber<Integer> subscriber, String token, String stamp,
                          String encyStr, String newPassword);

}
