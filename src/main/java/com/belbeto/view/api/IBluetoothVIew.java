/*
 * View contract for finding and bonding devices: exposes a BluetoothAdapter and token, brackets
 * work with find and progress hooks, and receives found devices, a blueKey or failure callbacks.
 */
package com.belbeto.view.api;

import android.bluetooth.BluetoothAdapter;

import com.belbeto.entity.BluetoothDevice;

import java.util.List;

public interface IBluetoothVIew {
    void beginFind();
    void endFind();
    void showProgressDialog();
    void hideProgressDialog();
    void showProgress();
    void hideProgress();
    void findDeviceSuccess(List<BluetoothDevice> devices);
    void findDeviceFailed();
    void bondFailed();
    void callbackFailed();
    void callbackSuccess();
    BluetoothAdapter getBluetoothAdapter();
    void cancelBondFailed();
    void cancelBondSuccess();
    String getToken();
    void getBlueKeySuccess(String blueKey);
    void getBlueKeyFailed();
}
