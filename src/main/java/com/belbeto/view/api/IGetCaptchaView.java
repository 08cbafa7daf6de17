/*
 * Callbacks for a captcha step: phone-existence result, captcha send result, and a timer start.
 */
package com.belbeto.view.api;

public interface IGetCaptchaView {

    void verifyPhoneExistSuccess(boolean isExist);

    void verifyPhoneExistFailed(int msgResId);

    void sendCaptchaSuccess(String captcha);

    void sendCaptchaFailed(int msgResId);

    void beginTimer();

}
