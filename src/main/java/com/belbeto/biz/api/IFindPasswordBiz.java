/*
 * Declares two calls keyed by phone number, verifying a VIN and setting a new password, each
 * reporting an Integer.
 */
package com.belbeto.biz.api;

import rx.Subscriber;

public interface IFindPasswordBiz {
    void verifyVehicleFrame(Subscriber<Integer> subscriber, String phoneNo, String vin);

    void setNewPassword(Subscriber<Integer> subscriber, String phoneNo, String password);
}
