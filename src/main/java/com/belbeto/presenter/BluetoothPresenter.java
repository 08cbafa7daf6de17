/*
 * Connects an IBluetoothVIew to BluetoothBiz for three jobs: scanning for devices with the view's
 * adapter, reporting a blue key type to the server, and requesting a blue key. Scan results come
 * back through a listener and are forwarded to the view through a Handler. The two server calls
 * use Subscribers whose reply codes decide between the view's success and failure callbacks.
 * Server requests carry the view's token, a millisecond timestamp, and the two joined together.
 */
package com.belbeto.presenter;

import android.os.Handler;
import android.util.Log;

import com.belbeto.biz.api.IBluetoothBiz;
import com.belbeto.biz.impl.BluetoothBiz;
import com.belbeto.entity.BluetoothDevice;
import com.belbeto.entity.HttpResult;
import com.belbeto.view.api.IBluetoothVIew;

import java.util.List;

import rx.Subscriber;

public class BluetoothPresenter {
    private IBluetoothVIew mBluetoothVIew;
    private IBluetoothBiz mBluetoothBiz;
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the presenter. Scan results are re-posted onto that thread before they touch the view.
     */
    private Handler mHandler = new Handler();

    public BluetoothPresenter(IBluetoothVIew bluetoothVIew) {
        mBluetoothVIew = bluetoothVIew;
        mBluetoothBiz = new BluetoothBiz();
    }

    public void findDevice() {
        // beginFind is always paired with endFind, which runs in both scan outcomes after the
        // result callback.
        mBluetoothVIew.beginFind();
        mBluetoothBiz.findDevice(new BluetoothBiz.OnScanDeviceListener() {
            @Override
            public void onScanSuccess(final List<BluetoothDevice> devices) {
                // devices is final so the posted Runnable can read it later on the handler's
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothVIew.findDeviceSuccess(devices);
                        mBluetoothVIew.endFind();
                    }
                });
            }

            @Override
            public void onScanFailed() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothVIew.findDeviceFailed();
                        mBluetoothVIew.endFind();
                    }
                });
            }
        }, mBluetoothVIew.getBluetoothAdapter());
    }

    public void callbackToServer(String blueKeyType) {
        String token = mBluetoothVIew.getToken();
        String stamp = String.valueOf(System.currentTimeMillis());
        // encyStr is the token followed by the millisecond stamp, so "ab" and "123" give "ab123";
        // getBlueKey builds it the same way.
        String encyStr = token + stamp;
        mBluetoothBiz.updateBlueKeyType(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                // Completion only logs; success or failure has already been decided in onNext or
                // onError.
                Log.d("BluetoothService", "callback to server done");
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mBluetoothVIew.callbackFailed();
            }

            @Override
            public void onNext(Integer resp) {
                // Only code 2 counts as success; every other Integer, including -1, calls
                // callbackFailed.
                switch (resp) {
                    case 2:
                        mBluetoothVIew.callbackSuccess();
                        break;

                    default:
                        mBluetoothVIew.callbackFailed();
                }
            }
        }, token, stamp, encyStr, blueKeyType);
    }

    public void getBlueKey() {
        String token = mBluetoothVIew.getToken();
        String stamp = String.valueOf(System.currentTimeMillis());
        String encyStr = token + stamp;
        mBluetoothBiz.getBlueKey(new Subscriber<HttpResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mBluetoothVIew.getBlueKeyFailed();
            }

            @Override
            public void onNext(HttpResult httpResult) {
                // Here resp is matched as a string. "2" succeeds and passes the reply's id to the
                // view as the key; any other value calls getBlueKeyFailed.
                switch (httpResult.getResp()) {
                    case "2":
                        mBluetoothVIew.getBlueKeySuccess(httpResult.getId());
                        break;

                    default:
                        mBluetoothVIew.getBlueKeyFailed();
                }
            }
        }, token, stamp, encyStr);
    }
}
