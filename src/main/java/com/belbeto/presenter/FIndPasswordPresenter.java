/*
 * Runs password recovery from an IFindPasswordView in two calls: verifying the phone number
 * against a vehicle frame number, then setting a new password, both through FindPasswordBiz. Each
 * call shows progress and reads its inputs from the view at call time. It then maps the Integer
 * reply code to the view's success method, or to a failure method given a string resource id.
 */
package com.belbeto.presenter;

import com.belbeto.R;
import com.belbeto.biz.api.IFindPasswordBiz;
import com.belbeto.biz.impl.FindPasswordBiz;
import com.belbeto.view.api.IFindPasswordView;

import rx.Subscriber;

public class FIndPasswordPresenter {
    /**
     * Reply codes matched by the switches below: -1 is treated as an exception, 1 as a frame
     * number mismatch, and 2 as success.
     */
    private static final int EXCEPTION = -1;
    private static final int VIN_ERROR = 1;
    private static final int SUCCESS = 2;

    private IFindPasswordView mFindPasswordView;
    private IFindPasswordBiz mFindPasswordBiz;

    /**
     * 找回密码Presenter构造函数
     *
     * @param findPasswordView IFindPasswordView实例
     */
    public FIndPasswordPresenter(IFindPasswordView findPasswordView) {
        mFindPasswordView = findPasswordView;
        mFindPasswordBiz = new FindPasswordBiz();
    }

    /**
     * 向Biz请求校验车架号
     */
    public void verifyVehicleFrame() {
        mFindPasswordView.showProgress();
        String phone = mFindPasswordView.getPhoneNumber();
        String vehicleFrameNo = mFindPasswordView.getVehicleFrameNo();
        mFindPasswordBiz.verifyVehicleFrame(
                new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // Progress is hidden on completion or error only, not when a reply code
                        // arrives.
                        mFindPasswordView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFindPasswordView.hideProgress();
                        // Network or parsing failures show the same message as a -1 reply.
                        mFindPasswordView.verifyVehicleFrameNoFailed(R.string.exception);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Integer resp) {
                        // Codes other than -1, 1 and 2, such as 0, hit default and give the view
                        // no result callback.
                        switch (resp) {
                            case EXCEPTION:
                                mFindPasswordView.verifyVehicleFrameNoFailed(R.string.exception);
                                break;

                            case VIN_ERROR:
                                mFindPasswordView.verifyVehicleFrameNoFailed(R.string.vehicleFrameNo_error);
                                break;

                            case SUCCESS:
                                mFindPasswordView.verifyVehicleFrameNoSuccess();
                                break;

                            default:
                                // nothing to do
                        }
                    }
                }, phone,
                vehicleFrameNo);
    }

    /**
     * 向Biz发出设置新密码请求
     */
    public void setNewPassword() {
        mFindPasswordView.showProgress();
        String phone = mFindPasswordView.getPhoneNumber();
        // The phone number is read again here rather than kept from verifyVehicleFrame, so the
        // view must still hold the verified number.
        String password = mFindPasswordView.getPassword();
        mFindPasswordBiz.setNewPassword(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                mFindPasswordView.hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                mFindPasswordView.hideProgress();
                mFindPasswordView.setNewPasswordFailed(R.string.exception);
                e.printStackTrace();
            }

            @Override
            public void onNext(Integer resp) {
                // Only -1 and 2 are handled here, so a reply of 1 produces no result callback on
                // this path.
                switch (resp) {
                    case EXCEPTION:
                        mFindPasswordView.setNewPasswordFailed(R.string.exception);
                        break;

                    case SUCCESS:
                        mFindPasswordView.setNewPasswordSuccess();
                        break;

                    default:
                        // nothing to do
                }
            }
        }, phone, password);
    }
}
