/*
 * Fetches two vehicle records for the current user, the frame number and the licence image URL,
 * from the vehicle-info layer. Both methods read the token from the view at call time and send it
 * with a millisecond timestamp and the token joined with that timestamp. The HttpResult carries a
 * string code. "2" passes the id field to the matching success callback, and "0" reports
 * not_login. "-1" and any request error report the generic exception message. Any other code
 * reaches no view call.
 */
package com.belbeto.presenter;

import com.belbeto.R;
import com.belbeto.biz.api.IVehicleInfoBiz;
import com.belbeto.biz.impl.VehicleInfoBiz;
import com.belbeto.entity.HttpResult;
import com.belbeto.view.api.IVehicleInfoView;

import rx.Subscriber;

public class VehicleInfoPresenter {

    private IVehicleInfoView mVehicleInfoView;
    private IVehicleInfoBiz mVehicleInfoBiz;

    public VehicleInfoPresenter(IVehicleInfoView view) {
        this.mVehicleInfoView = view;
        this.mVehicleInfoBiz = new VehicleInfoBiz();
    }

    /**
     * 获取车架号
     */
    public void getVehicleFrameNo() {
        String token = mVehicleInfoView.getToken();
        // The stamp is computed once, so both arguments carry the same value: token "abc" and
        // stamp "123" send encyStr "abc123".
        String stamp = String.valueOf(System.currentTimeMillis());
        String encyStr = token + stamp;
        mVehicleInfoBiz.getVehicleFrameNo(new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mVehicleInfoView.getVehicleFrameNoFailed(R.string.exception);
            }

            @Override
            public void onNext(HttpResult httpResult) {
                // Codes are compared as strings, so a value such as "02" matches no case.
                switch (httpResult.getResp()) {
                    case "-1":
                        mVehicleInfoView.getVehicleFrameNoFailed(R.string.exception);
                        break;
                    case "0":
                        mVehicleInfoView.getVehicleFrameNoFailed(R.string.not_login);
                        break;
                    case "2":
                        // The result's id field is the payload handed to the success callback.
                        mVehicleInfoView.getVehicleFrameNoSuccess(httpResult.getId());
                        break;
                }
            }
        }, token, stamp, encyStr);
    }

    /**
     * 获取行驶证图片url
     */
    public void getVehicleLicense() {
        String token = mVehicleInfoView.getToken();
        String stamp = String.valueOf(System.currentTimeMillis());
        String encyStr = token + stamp;
        mVehicleInfoBiz.getVehicleLicense(new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mVehicleInfoView.getVehicleLicenseFailed(R.string.exception);
            }

            @Override
            public void onNext(HttpResult httpResult) {
                // Same code mapping as getVehicleFrameNo, but routed to the licence failure and
                // success callbacks.
                switch (httpResult.getResp()) {
                    case "-1":
                        mVehicleInfoView.getVehicleLicenseFailed(R.string.exception);
                        break;
                    case "0":
                        mVehicleInfoView.getVehicleLicenseFailed(R.string.not_login);
                        break;
                    case "2":
                        mVehicleInfoView.getVehicleLicenseSuccess(httpResult.getId());
                        break;
                }
            }
        }, token, stamp, encyStr);
    }
}
