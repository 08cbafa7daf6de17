/*
 * Runs logout for the settings screen: it shows a progress dialog, takes the token from the view
 * and passes it with a subscriber to the business layer, whose integer result is mapped onto
 * success or failure calls on the view.
 */
package com.belbeto.presenter;

import com.belbeto.R;
import com.belbeto.biz.api.ISettingsBiz;
import com.belbeto.biz.impl.SettingsBiz;
import com.belbeto.view.api.ISettingsView;

import rx.Subscriber;

/**
 * 描述: 我的界面Presenter
 */

public class SettingsPresenter {
    private ISettingsView mSettingsView;
    private ISettingsBiz mSettingsBiz;

    public SettingsPresenter(ISettingsView mSettingsView) {
        this.mSettingsView = mSettingsView;
        this.mSettingsBiz = new SettingsBiz();
    }

    public void logout() {
        mSettingsView.showDialogProgress();
        String token = mSettingsView.getToken();
        mSettingsBiz.logout(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                mSettingsView.hideDialogProgress();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mSettingsView.hideDialogProgress();
                mSettingsView.logoutFailed(R.string.net_not_available);
            }

            @Override
            public void onNext(Integer resp) {
                // Result 2 reports success and -1 reports the exception message; any other value
                // changes nothing on the view, and the dialog is hidden only by onCompleted or
                // onError.
                switch (resp) {
                    case 2:
                        mSettingsView.logoutSuccess();
                        break;
                    case -1:
                        mSettingsView.logoutFailed(R.string.exception);
                        break;
                    default:
                        break;
                }
            }
        }, token);
    }
}
