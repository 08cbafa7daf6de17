/*
 * View contract for sending feedback content and contact with a token, plus log-file upload
 * outcomes.
 */
package com.belbeto.view.api;

public interface IFeedbackView {
    String getContent();

    String getContact();

    String getToken();

    void showProgress();

    void hideProgress();

    void commitSuccess();

    void commitFailed(int msgResId);

    void postLogFileSuccess();

    void postLogFileFailed(int msgResId);
}
