/*
 * Pairs an Android Bluetooth device with the RSSI signal strength seen when it was scanned. The
 * field uses the fully qualified android type because this class has the same simple name.
 */
package com.belbeto.entity;

/**
 * 扫描到的蓝牙设备及其信号强度
 */
public class BluetoothDevice {
    private android.bluetooth.BluetoothDevice device;
    private int rssi;

    public android.bluetooth.BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(android.bluetooth.BluetoothDevice device) {
        this.device = device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
