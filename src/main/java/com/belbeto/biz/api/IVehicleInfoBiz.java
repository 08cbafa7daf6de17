/*
 * Declares fetching the vehicle frame number and the vehicle license, each taking token, stamp and
 * encyStr and delivering the raw HttpResult.
 */
package com.belbeto.biz.api;

import com.belbeto.entity.HttpResult;

import rx.Subscriber;

public interface IVehicleInfoBiz {
    void getVehicleFrameNo(Subscriber<HttpResult> subscriber, String token, String stamp,
                           String encyStr);

    void getVehicleLicense(Subscriber<HttpResult> subscriber, String token, String stamp,
                           String encyStr);
}
