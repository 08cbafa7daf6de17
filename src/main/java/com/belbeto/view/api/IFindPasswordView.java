/*
 * View contract for resetting a password: supplies phone, frame number and new password, and
 * receives verification and reset outcomes.
 */
package com.belbeto.view.api;

public interface IFindPasswordView {
    String getPhoneNumber();

    String getVehicleFrameNo();

    String getPassword();

    void showProgress();

    void hideProgress();

    void verifyVehicleFrameNoSuccess();

    void verifyVehicleFrameNoFailed(int msgResId);

    void setNewPasswordSuccess();

    void setNewPasswordFailed(int msgResId);
}
