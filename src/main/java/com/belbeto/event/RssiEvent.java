/*
 * Immutable event carrying one integer rssi value, fixed at construction.
 */
package com.belbeto.event;

/**
 * 使用服务器设置的rssi
 */
public class RssiEvent {

    private int rssi;

    public RssiEvent(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }

}
