/*
 * Registration view contract that supplies phone and password and receives the registration
 * outcome.
 */
package com.belbeto.view.api;

public interface IRegisterView {
    String getPhoneNumber();
    String getPassword();
    void showProgress();
    void hideProgress();
    void registerSuccess();
    void registerFailed(int msgResId);
}
