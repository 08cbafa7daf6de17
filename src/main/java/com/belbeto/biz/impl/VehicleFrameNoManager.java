/*
 * Supplies the vehicle frame number, using the value QuickSimpleIO holds under "vehicleFrameNo"
 * when there is one, and otherwise fetching it from NetService and storing it. Results arrive
 * through OnVehicleFrameNoListener. A stored value is reported at once on the calling thread; a
 * fetched one is reported on the Android main thread after the IO-thread request.
 */
package com.belbeto.biz.impl;

import com.belbeto.entity.HttpResult;
import com.belbeto.tools.QuickSimpleIO;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VehicleFrameNoManager {
    /**
     * Protected static, so only code in this package or subclasses can call it. token, stamp and
     * encyStr go to the service exactly as given.
     */
    protected static void getVehicleFrameNo(final OnVehicleFrameNoListener listener, final String token, final String stamp, final String encyStr) {
        QuickSimpleIO simpleIO = QuickSimpleIO.getInstance();
        // Only null counts as missing, so a stored empty string is returned as a cached hit.
        if (simpleIO.getString("vehicleFrameNo") == null) {
            RetrofitManager.getInstance().getService()
                    .getVehicleFrameNo(token, stamp, encyStr)
                    .map(new Func1<HttpResult, String>() {
                        @Override
                        public String call(HttpResult httpResult) {
                            return httpResult.getId();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // The failure callback carries no detail, and nothing is cached, so
                            // the next call tries the network again.
                            listener.onVehicleFrameNoGetFailed();
                        }

                        @Override
                        public void onNext(String vehicleFrameNo) {
                            // The value is stored before the listener is notified, so a call made
                            // from inside the listener already finds it cached.
                            simpleIO.setString("vehicleFrameNo", vehicleFrameNo);
                            listener.onVehicleFrameNoGet(vehicleFrameNo);
                        }
                    });
        } else {
            listener.onVehicleFrameNoGet(simpleIO.getString("vehicleFrameNo"));
        }
    }

    public interface OnVehicleFrameNoListener {
        void onVehicleFrameNoGet(String vehicleFrameNo);

        void onVehicleFrameNoGetFailed();
    }
}
