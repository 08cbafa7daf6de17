/*
 * Finds nearby Bluetooth LE devices and exchanges the car's Bluetooth key and state with the
 * server. findDevice scans for a fixed timeout into the shared mDevices list, then drops repeated
 * addresses and devices whose name lacks "XMZB", sorts the rest by signal strength and hands them
 * to a listener. The server methods each fetch the DES key through DesKeyManager, encrypt token
 * and encyStr, and subscribe the caller's subscriber to a NetService request run on the io
 * scheduler and observed on the main thread. getBlueKey and updateBlueKeyType first look up the
 * VIN through VehicleFrameNoManager and send it encrypted.
 */
package com.belbeto.biz.impl;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.belbeto.biz.api.IBluetoothBiz;
import com.belbeto.biz.api.NetService.NetService;
import com.belbeto.entity.BluetoothDevice;
import com.belbeto.entity.HttpResult;
import com.belbeto.tools.ApiException;
import com.belbeto.tools.ConstantContainer;
import com.belbeto.tools.DesUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BluetoothBiz implements IBluetoothBiz {
    /**
     * Replaced on every findDevice call and filled by mleScanCallback; removeDuplicate later edits
     * this same list in place.
     */
    private List<BluetoothDevice> mDevices;
    /**
     * Created without a Looper argument, so the scan timeout runs on the thread that constructed
     * this BluetoothBiz.
     */
    private Handler mHandler = new Handler();
    /**
     * Adds one entry for each scan result received, so the same device can appear many times with
     * different rssi values; nothing is filtered here.
     */
    private BluetoothAdapter.LeScanCallback mleScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(android.bluetooth.BluetoothDevice device, int rssi, byte[] scanRecord) {
            BluetoothDevice bluetoothDevice = new BluetoothDevice();
            bluetoothDevice.setRssi(rssi);
            bluetoothDevice.setDevice(device);
            mDevices.add(bluetoothDevice);
        }
    };
    private NetService mNetService = RetrofitManager.getInstance().getService();

    @Override
    public void findDevice(final OnScanDeviceListener listener, final BluetoothAdapter adapter) {
        // A fresh list for each scan keeps results from an earlier scan out of this one.
        mDevices = new ArrayList<>();
        adapter.startLeScan(mleScanCallback);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.stopLeScan(mleScanCallback);
                // This counts raw sightings before filtering, so a scan that saw only devices
                // without "XMZB" in their name still goes to onScanSuccess, with an empty list.
                if (mDevices.size() != 0) {
                    // Filtering and sorting run on a new thread, so onScanSuccess is called off
                    // the Handler's thread, while onScanFailed below is called on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onScanSuccess(removeDuplicate(mDevices));
                        }
                    }).start();
                } else {
                    listener.onScanFailed();
                }
            }
        }, ConstantContainer.SCAN_DEVICE_TIMEOUT);
    }

    @Override
    public void getBlueKey(final Subscriber<HttpResult> subscriber, final String token,
                           final String stamp, final String encyStr) {
        // If the key cannot be fetched, DesKeyManager sends the error to subscriber and none of
        // the steps below run.
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(final String desKey) {
                final String desToken = DesUtil.encrypt(token, desKey);
                final String desEncyStr = DesUtil.encrypt(encyStr, desKey);
                // The VIN lookup receives the already encrypted token and encyStr, and the VIN it
                // returns is encrypted here with the same key before being sent.
                VehicleFrameNoManager.getVehicleFrameNo(new VehicleFrameNoManager.OnVehicleFrameNoListener() {
                    @Override
                    public void onVehicleFrameNoGet(String VehicleFrameNo) {
                        String desVin = DesUtil.encrypt(VehicleFrameNo, desKey);

                        // The raw HttpResult is passed on unmapped, unlike the methods that reduce
                        // it to resp.
                        mNetService.getBlueKey(desToken, stamp, desEncyStr, desVin)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(subscriber);
                    }

                    @Override
                    public void onVehicleFrameNoGetFailed() {
                        // A failed VIN lookup ends the request with an ApiException on the
                        // subscriber, and no network call is made.
                        subscriber.onError(new ApiException("没有拿到车架号"));
                    }
                }, desToken, stamp, desEncyStr);
            }
        });
    }

    @Override
    public void updateBlueKeyType(final Subscriber<Integer> subscriber, final String token,
                                  final String stamp, final String encyStr, final String blueKeyType) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(final String desKey) {
                final String desToken = DesUtil.encrypt(token, desKey);
                final String desEncyStr = DesUtil.encrypt(encyStr, desKey);
                VehicleFrameNoManager.getVehicleFrameNo(new VehicleFrameNoManager.OnVehicleFrameNoListener() {
                    @Override
                    public void onVehicleFrameNoGet(String VehicleFrameNo) {
                        String desVin = DesUtil.encrypt(VehicleFrameNo, desKey);
                        // blueKeyType is sent as given, without encryption.
                        mNetService.updateBlueKeyType(desToken, stamp, desEncyStr, desVin, blueKeyType)
                                .map(new Func1<HttpResult, Integer>() {
                                    @Override
                                    public Integer call(HttpResult httpResult) {
                                        return new Integer(httpResult.getResp());
                                    }
                                }).subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(subscriber);
                    }

                    @Override
                    public void onVehicleFrameNoGetFailed() {
                        subscriber.onError(new ApiException("没有拿到车架号"));
                    }
                }, desToken, stamp, desEncyStr);
            }
        });
    }

    @Override
    public void saveCarDoorResults(final Subscriber<Integer> subscriber, final String token,
                                   final String stamp, final String encyStr, final String data) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                final String desToken = DesUtil.encrypt(token, desKey);
                final String desEncyStr = DesUtil.encrypt(encyStr, desKey);
                // data is sent unencrypted; only token and encyStr pass through DesUtil.
                mNetService.saveCarDoorResults(desToken, stamp, desEncyStr, data)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult httpResult) {
                                return new Integer(httpResult.getResp());
                            }
                        }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
            }
        });
    }

    @Override
    public void saveCarInfo(final Subscriber<Integer> subscriber, final String token,
                            final String stamp, final String encyStr, final String mileage,
                            final String flash) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(String desKey) {
                final String desToken = DesUtil.encrypt(token, desKey);
                final String desEncyStr = DesUtil.encrypt(encyStr, desKey);
                // mileage and flash are sent unencrypted.
                mNetService.saveCarInfo(desToken, stamp, desEncyStr, mileage, flash)
                        .map(new Func1<HttpResult, Integer>() {
                            @Override
                            public Integer call(HttpResult httpResult) {
                                return new Integer(httpResult.getResp());
                            }
                        }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
            }
        });
    }

    @Override
    public void getBBMD(final Subscriber<HttpResult> subscriber, final String token, final String stamp, final String encyStr) {
        DesKeyManager.getDesKey(subscriber, new DesKeyManager.OnDesKeyListener() {
            @Override
            public void onDesKeyGet(final String desKey) {
                final String desToken = DesUtil.encrypt(token, desKey);
                final String desEncyStr = DesUtil.encrypt(encyStr, desKey);
                // The order of unsubscribeOn and subscribeOn does not change where the request
                // runs; it still starts on the io scheduler like the other methods.
                mNetService.getBBMD(desToken, stamp, desEncyStr)
                        .unsubscribeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
            }
        });
    }

    /**
     * 去除重复的设备
     */
    private List<BluetoothDevice> removeDuplicate(List<BluetoothDevice> result) {
        // Walks the list with two indexes and removes entries in place. For each i, j starts at i,
        // so element i itself is checked for its name, while the address comparison applies only
        // to later entries (j > i). Example: [A "XMZB1" -60, B "phone" -50, A "XMZB1" -70] becomes
        // [A -60]: B is dropped for its name and the second A for repeating A's address. The first
        // sighting of an address is the one kept, whatever its rssi.
        for (int i = 0; i < result.size(); i++) {
            for (int j = i; j < result.size(); j++) {
                // && binds tighter than ||, so the two name checks apply to every j, including j
                // == i.
                if (j > i && result.get(i).getDevice().getAddress().contentEquals(result.get(j).getDevice().getAddress())
                        || result.get(j).getDevice().getName() == null
                        || !result.get(j).getDevice().getName().contains("XMZB")) {
                    //如果当前设备蓝牙地址相同或者蓝牙名称为空或者名称不包含XMZB
                    result.remove(j);
                    // Stepping back after a removal makes the next pass look at the element that
                    // slid into index j; when j == i, element i is then the one that replaced the
                    // removed entry.
                    j--;
                }
            }
        }
        return sort(result);
    }

    /**
     * 将设备按照信号强度从大到小排列
     */
    private List<BluetoothDevice> sort(List<BluetoothDevice> result) {
        // Bubble sort in place, descending by rssi: pass i moves the weakest remaining entry to
        // index size - i - 1, and later passes stop short of it through z. Example: rssi [-80,
        // -50, -65] becomes [-50, -80, -65] and then [-50, -65, -80] within the first pass. Equal
        // rssi values are never swapped, so their order is kept.
        for (int i = 0; i < result.size(); i++) {
            BluetoothDevice tempDevice;
            int z = result.size() - i - 1;
            for (int j = 0; j < z; j++) {
                if (result.get(j).getRssi() < result.get(j + 1).getRssi()) {
                    tempDevice = result.get(j);
                    result.set(j, result.get(j + 1));
                    result.set(j + 1, tempDevice);
                }
            }
        }
        return result;
    }


    /**
     * onScanSuccess runs on a background thread and may receive an empty list, while onScanFailed
     * runs on the Handler's thread and means no scan result arrived at all.
     */
    public interface OnScanDeviceListener {
        void onScanSuccess(List<BluetoothDevice> result);

        void onScanFailed();

    }
}
