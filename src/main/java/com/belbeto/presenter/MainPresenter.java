/*
 * Serves the main screen with three separate requests: the vehicle licence from the vehicle-info
 * layer, logout from the main layer, and the loss-report status from the Bluetooth key layer. Each
 * request reads the token from the view at call time. The licence and key requests also send a
 * millisecond timestamp and the token joined with it, while logout sends the token alone. Only
 * logout drives the dialog progress indicator.
 */
package com.belbeto.presenter;

import android.util.Log;

import com.belbeto.R;
import com.belbeto.biz.api.IBluetoothBiz;
import com.belbeto.biz.api.IMainBiz;
import com.belbeto.biz.api.IVehicleInfoBiz;
import com.belbeto.biz.impl.BluetoothBiz;
import com.belbeto.biz.impl.MainBiz;
import com.belbeto.biz.impl.VehicleInfoBiz;
import com.belbeto.entity.HttpResult;
import com.belbeto.view.api.IMainView;

import rx.Subscriber;

public class MainPresenter {

    private IMainView mMainView;
    private IMainBiz mMainBiz;
    private IVehicleInfoBiz mVehicleInfoBiz;
    private IBluetoothBiz mBluetoothBiz;

    public MainPresenter(IMainView mainView) {
        this.mMainView = mainView;
        this.mMainBiz = new MainBiz();
        this.mVehicleInfoBiz = new VehicleInfoBiz();
        this.mBluetoothBiz = new BluetoothBiz();
    }

    /**
     * 发送请求获取行驶证图片
     */
    public void getLicense() {
        String token = mMainView.getToken();
        String stamp = String.valueOf(System.currentTimeMillis());
        String encyStr = token + stamp;
        mVehicleInfoBiz.getVehicleLicense(new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mMainView.getLicenseFailed();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                // Any response other than "2", including "-1" and "0", ends in the same failure
                // callback, which takes no message.
                switch (httpResult.getResp()) {
                    case "2":
                        mMainView.getLicenseSuccess(httpResult.getId());
                        break;
                    default:
                        mMainView.getLicenseFailed();
                        break;
                }
            }
        }, token, stamp, encyStr);
    }

    public void logout() {
        mMainView.showDialogProgress();
        String token = mMainView.getToken();
        mMainBiz.logout(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                mMainView.hideDialogProgress();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mMainView.hideDialogProgress();
                mMainView.logoutFailed(R.string.exception);
            }

            @Override
            public void onNext(Integer resp) {
                // Codes other than 2 and -1 change nothing in the view beyond hiding the dialog on
                // completion.
                switch (resp) {
                    case 2:
                        mMainView.logoutSuccess();
                        break;
                    case -1:
                        mMainView.logoutFailed(R.string.exception);
                        break;
                    default:
                        break;
                }
            }
        }, token);
    }

    /**
     * 获取挂失状态
     */
    public void getReportTheLossStatus() {
        String token = mMainView.getToken();
        String stamp = String.valueOf(System.currentTimeMillis());
        String encyStr = token + stamp;
        mBluetoothBiz.getBlueKey(new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed key request is only logged; the view gets no callback.
                Log.d("MainPresenter", "获取key失败");
            }

            @Override
            public void onNext(HttpResult httpResult) {
                // Responses other than "2" reach no view call.
                switch (httpResult.getResp()) {
                    case "2":
                        // 最后一位为挂失状态
                        char status = httpResult.getId().charAt(httpResult.getId().length() - 1);
                        // The id must not be empty, since charAt(length - 1) then throws
                        // StringIndexOutOfBoundsException. An id ending in '2' reports the loss,
                        // and any other final character reports no loss.
                        switch (status) {
                            case '2':
                                mMainView.isReportTheLoss();
                                break;
                            default:
                                mMainView.notReportTheLoss();
                                break;
                        }
                        break;
                }
            }
        }, token, stamp, encyStr);
    }
}
