/*
 * Drives a password change from an IAlterPasswordView in two calls: checking the old password,
 * then sending the new one, each through AlterPasswordBiz. Each call shows progress and builds its
 * request from the view's token plus a millisecond timestamp. It then turns the Integer reply code
 * into a success call or into a failure call carrying a string resource id. The presenter keeps no
 * state between the two calls beyond its view and biz references.
 */
package com.belbeto.presenter;

import com.belbeto.R;
import com.belbeto.biz.api.IAlterPasswordBiz;
import com.belbeto.biz.impl.AlterPasswordBiz;
import com.belbeto.view.api.IAlterPasswordView;

import rx.Subscriber;

public class AlterPasswordPresenter {
    private IAlterPasswordView mAlterPasswordView;
    /**
     * Created in the constructor as a concrete AlterPasswordBiz, so tests cannot inject another
     * implementation through this class.
     */
    private IAlterPasswordBiz mAlterPasswordBiz;

    /**
     * 构造方法，初始化View接口和Biz接口实例
     * @param alterPasswordView View接口
     */
    public AlterPasswordPresenter(IAlterPasswordView alterPasswordView) {
        mAlterPasswordView = alterPasswordView;
        mAlterPasswordBiz = new AlterPasswordBiz();
    }

    public void verifyOldPassword() {
        mAlterPasswordView.showProgress();
        final String oldPassword = mAlterPasswordView.getOldPassword();
        String token = mAlterPasswordView.getToken();
        // stamp is the current time in milliseconds as text, and encyStr is the token followed
        // directly by it, so token "ab" and stamp "123" give "ab123".
        String stamp = String.valueOf(System.currentTimeMillis());
        String encyStr = token + stamp;
        mAlterPasswordBiz.verifyOldPassword(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                // Progress is hidden only here and in onError, never in onNext.
                mAlterPasswordView.hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mAlterPasswordView.hideProgress();
                // Any transport or parsing failure shows the same exception message as a -1 reply.
                mAlterPasswordView.verifyOldPasswordFailed(R.string.exception);
            }

            @Override
            public void onNext(Integer resp) {
                // resp is unboxed for the switch. Codes outside -1..2 fall to default and leave
                // the view without a result callback.
                switch (resp) {
                    case -1:// exception
                        mAlterPasswordView.verifyOldPasswordFailed(R.string.exception);
                        break;

                    case 0:// not login
                        mAlterPasswordView.verifyOldPasswordFailed(R.string.not_login);
                        break;

                    case 1:// old password error
                        mAlterPasswordView.verifyOldPasswordFailed(R.string.old_password_error);
                        break;

                    case 2:// verify success
                        mAlterPasswordView.verifyOldPasswordSuccess();
                        break;

                    default:
                        // nothing to do
                }
            }
        }, token, stamp, encyStr, oldPassword);
    }

    public void alterPassword() {
        mAlterPasswordView.showProgress();
        String newPassword = mAlterPasswordView.getNewPassword();
        String token = mAlterPasswordView.getToken();
        String stamp = String.valueOf(System.currentTimeMillis());
        String encyStr = token + stamp;
        // Same request shape as verifyOldPassword, with the new password in place of the old one.
        mAlterPasswordBiz.alterNewPassword(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                mAlterPasswordView.hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mAlterPasswordView.hideProgress();
                mAlterPasswordView.alterPasswordFailed(R.string.exception);
            }

            @Override
            public void onNext(Integer resp) {
                switch (resp) {
                    case -1:// exception
                        mAlterPasswordView.alterPasswordFailed(R.string.exception);
                        break;

                    case 0:// not login
                        mAlterPasswordView.alterPasswordFailed(R.string.not_login);
                        break;

                    // There is no case for 1 on this path, so that code falls to default and the
                    // view gets neither success nor failure.
                    case 2:// alter success
                        mAlterPasswordView.alterPasswordSuccess();
                        break;

                    default:
                        // nothing to do
                }
            }
        }, token, stamp, encyStr, newPassword);
    }
}
