/*
 * Handles the captcha step: it asks the captcha layer whether a phone number already exists and
 * requests a captcha for it, turning each result into view callbacks. The existence check emits an
 * integer code that handlerResult maps, while the captcha request emits the captcha string or
 * null. Request errors on either path report the generic exception message through the matching
 * failure callback.
 */
package com.belbeto.presenter;

import com.belbeto.R;
import com.belbeto.biz.api.IGetCaptchaBiz;
import com.belbeto.biz.impl.GetCaptchaBiz;
import com.belbeto.view.api.IGetCaptchaView;

import rx.Subscriber;

public class GetCaptchaPresenter {

    /**
     * Reply codes of the existence check; a code other than these three reaches no view call.
     */
    private static final int EXCEPTION = -1;
    private static final int SUCCESS = 2;
    private static final int EXIST = 3;

    private IGetCaptchaView mGetCaptchaView;
    private IGetCaptchaBiz mGetCaptchaBiz;

    public GetCaptchaPresenter(IGetCaptchaView view) {
        this.mGetCaptchaView = view;
        this.mGetCaptchaBiz = new GetCaptchaBiz();
    }

    /**
     * 验证手机号是否存在
     *
     * @param phoneNumber 手机号
     */
    public void verifyPhoneExist(String phoneNumber) {
        mGetCaptchaBiz.verifyPhoneExist(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mGetCaptchaView.verifyPhoneExistFailed(R.string.exception);
                e.printStackTrace();
            }

            @Override
            public void onNext(Integer resp) {
                handlerResult(resp);
            }
        }, phoneNumber);
    }

    /**
     * 请求验证码
     *
     * @param phoneNumber 手机号
     */
    public void sendCaptcha(String phoneNumber) {
        mGetCaptchaBiz.sendCaptcha(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mGetCaptchaView.sendCaptchaFailed(R.string.exception);
                e.printStackTrace();
            }

            @Override
            public void onNext(String captcha) {
                // A null captcha counts as a failed send; otherwise the countdown timer starts
                // before the captcha is handed to the view.
                if (captcha != null) {
                    mGetCaptchaView.beginTimer();
                    mGetCaptchaView.sendCaptchaSuccess(captcha);
                } else {
                    mGetCaptchaView.sendCaptchaFailed(R.string.captcha_send_failed);
                }
            }
        }, phoneNumber);
    }

    private void handlerResult(Integer resp) {
        switch (resp) {
            case EXCEPTION:
                mGetCaptchaView.verifyPhoneExistFailed(R.string.exception);
                break;
            case SUCCESS:
                // SUCCESS and EXIST both reach the success callback and differ only in the flag:
                // code 2 passes false and code 3 passes true.
                mGetCaptchaView.verifyPhoneExistSuccess(false);
                break;
            case EXIST:
                mGetCaptchaView.verifyPhoneExistSuccess(true);
                break;
        }
    }

}
