/*
 * Registers a user by reading the phone number and password from the view and sending them to the
 * registration layer. The integer code it emits is mapped to registerSuccess or to registerFailed
 * with a message. Progress is shown first and hidden on the first reply or on error.
 */
package com.belbeto.presenter;

import com.belbeto.R;
import com.belbeto.biz.api.IRegisterBiz;
import com.belbeto.biz.impl.RegisterBiz;
import com.belbeto.view.api.IRegisterView;

import rx.Subscriber;

public class RegisterPresenter {

    private final static int EXCEPTION = -1;
    /**
     * Code 0 maps to the registered message, meaning the account already exists.
     */
    private final static int EXIST = 0;
    private final static int SUCCESS = 2;

    private IRegisterView mRegisterView;
    private IRegisterBiz mRegisterBiz;

    public RegisterPresenter(IRegisterView view) {
        this.mRegisterView = view;
        mRegisterBiz = new RegisterBiz();
    }

    public void register() {
        mRegisterView.showProgress();
        String phone = mRegisterView.getPhoneNumber();
        String password = mRegisterView.getPassword();
        mRegisterBiz.register(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mRegisterView.hideProgress();
                mRegisterView.registerFailed(R.string.exception);
                e.printStackTrace();
            }

            @Override
            public void onNext(Integer resp) {
                // Progress is hidden before the code is handled, so the indicator clears whatever
                // the result.
                mRegisterView.hideProgress();
                handlerResult(resp);
            }
        }, phone, password);
    }
    
    private void handlerResult(Integer resp) {
        // A null resp throws NullPointerException on unboxing, and codes other than these three
        // reach no view call.
        switch (resp) {
            case EXCEPTION:
                mRegisterView.registerFailed(R.string.exception);
                break;
            case EXIST:
                mRegisterView.registerFailed(R.string.registered);
                break;
            case SUCCESS:
                mRegisterView.registerSuccess();
                break;
        }
    }

}
