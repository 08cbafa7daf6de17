/*
 * Login view contract: supplies phone and password, and receives a token or an int failure code.
 */
package com.belbeto.view.api;

public interface ILoginView {
    String getPhoneNumber();

    String getPassword();

    void loginSuccess(String token);

    void loginFailed(int msgResId);

    void showProgress();

    void hideProgress();
}
