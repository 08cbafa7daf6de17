/*
 * Logs a user in by reading the phone number and password from the view and passing them to the
 * login business layer. The HttpResult it emits becomes either loginSuccess with the returned id
 * or loginFailed with a message resource. Progress is shown before the request and hidden on
 * completion or on error.
 */
package com.belbeto.presenter;

import com.belbeto.R;
import com.belbeto.biz.api.ILoginBiz;
import com.belbeto.biz.impl.LoginBiz;
import com.belbeto.entity.HttpResult;
import com.belbeto.view.api.ILoginView;

import rx.Subscriber;

public class LoginPresenter {

    /**
     * Codes as parsed from HttpResult.getResp(); code 2 has no case in this presenter.
     */
    private final static int EXCEPTION = -1;
    private final static int ERROR = 0;
    private final static int SUCCESS = 1;
    private final static int NOT_EXIST = 3;
    private final static int HAVE_LOGIN = 4;

    private ILoginView mLoginView;
    private ILoginBiz mLoginBiz;

    public LoginPresenter(ILoginView view) {
        this.mLoginView = view;
        mLoginBiz = new LoginBiz();
    }

    public void login() {
        mLoginView.showProgress();
        String phone = mLoginView.getPhoneNumber();
        String password = mLoginView.getPassword();
        mLoginBiz.login(new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {
                mLoginView.hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                mLoginView.hideProgress();
                mLoginView.loginFailed(R.string.exception);
                e.printStackTrace();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                handlerResult(httpResult);
            }
        }, phone, password);
    }

    private void handlerResult(HttpResult httpResult) {
        // The response string is parsed to an int, so "3" becomes NOT_EXIST and shows
        // user_not_exist. A non-numeric value makes new Integer throw NumberFormatException, and a
        // number outside these five cases reaches no view call.
        switch (new Integer(httpResult.getResp())) {
            case EXCEPTION:
                mLoginView.loginFailed(R.string.exception);
                break;
            case ERROR:
                mLoginView.loginFailed(R.string.login_error);
                break;
            case SUCCESS:
                mLoginView.loginSuccess(httpResult.getId());
                break;
            case NOT_EXIST:
                mLoginView.loginFailed(R.string.user_not_exist);
                break;
            case HAVE_LOGIN:
                mLoginView.loginFailed(R.string.have_login);
                break;
        }
    }

}
