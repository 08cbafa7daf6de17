package com.belbeto.view.api;

public interface ISettingsView {
    String getToken();

    void showDialogProgress();

    void hideDialogProgress();

    void logoutSuccess();

    /**
     * The error is passed as an int code.
     */
    void logoutFailed(int error);
}
