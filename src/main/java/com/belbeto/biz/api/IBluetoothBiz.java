/*
 * Declares a Bluetooth device search, answered through BluetoothBiz.OnScanDeviceListener rather
 * than a subscriber, and server calls for the blue key, its type, car door results, car info and
 * BBMD data; those calls take token, stamp and encyStr and report either a raw HttpResult or an
 * Integer.
 */
package com.belbeto.biz.api;

import android.bluetooth.BluetoothAdapter;

import com.belbeto.biz.impl.BluetoothBiz;
import com.belbeto.entity.HttpResult;

import rx.Subscriber;

public interface IBluetoothBiz {
    void findDevice(BluetoothBiz.OnScanDeviceListener listener, BluetoothAdapter adapter);

    void getBlueKey(Subscriber<HttpResult> subscriber, String token, String stamp, String encyStr);

    void updateBlueKeyType(Subscriber<Integer> subscriber, String token, String stamp,
                           String encyStr, String blueKeyType);

    void saveCarDoorResults(Subscriber<Integer> subscriber, String token, String stamp,
                            String encyStr, String data);

    void saveCarInfo(Subscriber<Integer> subscriber, String token, String stamp,
                     String encyStr, String mileage, String flash);

    void getBBMD(Subscriber<HttpResult> subscriber, String token, String stamp, String encyStr);
}
