package com.belbeto.view.api;

public interface ISettingsView {
    String getToken();

    void showDialogProgress();

    void hideDialogProgress();

    void logoutSuccess();

    /**
     * The failure message is passed as a string resource id.
     */
    void logoutFailed(int msgResId);
}
