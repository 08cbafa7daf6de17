/*
 * View contract for changing a password: supplies old and new passwords and a token, then receives
 * verification and change outcomes.
 */
package com.belbeto.view.api;

public interface IAlterPasswordView {
    String getOldPassword();

    String getNewPassword();

    void showProgress();

    void hideProgress();

    String getToken();

    void verifyOldPasswordFailed(int msgResId);

    void verifyOldPasswordSuccess();

    void alterPasswordSuccess();

    void alterPasswordFailed(int msgResId);
}
