/*
 * Main view contract: supplies a token and receives license, logout and loss-report results, with
 * dialog progress and refresh indicators.
 */
package com.belbeto.view.api;

public interface IMainView {
    String getToken();

    void getLicenseSuccess(String license);

    void getLicenseFailed();

    void logoutSuccess();

    void logoutFailed(int msgResId);

    void showDialogProgress();

    void hideDialogProgress();

    void isReportTheLoss();

    void notReportTheLoss();

    void showRefresh();

    void hideRefresh();
}
