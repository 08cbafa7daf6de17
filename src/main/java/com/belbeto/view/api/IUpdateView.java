/*
 * Update view contract: reports the installed version code and receives check results, download
 * progress and the download outcome.
 */
package com.belbeto.view.api;

public interface IUpdateView {
    void checkUpdateSuccess(boolean needUpdate, String versionDesc);
    void checkUpdateFailed();
    int getVersionCode();
    void downloading(int progress);
    void downloadSuccess();
    void downloadFailed();
}
