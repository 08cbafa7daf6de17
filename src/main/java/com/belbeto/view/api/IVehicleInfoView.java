/*
 * Vehicle info view contract that supplies a token and receives license and frame-number lookup
 * results.
 */
package com.belbeto.view.api;

public interface IVehicleInfoView {
    String getToken();

    void getVehicleLicenseSuccess(String license);
    void getVehicleLicenseFailed(int msgResId);

    void getVehicleFrameNoSuccess(String frameNo);
    void getVehicleFrameNoFailed(int msgResId);
}
