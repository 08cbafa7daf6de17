/*
 * Immutable event carrying one integer rssi value, fixed at construction.
 */
package com.belbeto.event;

/**
 * 自己设置rssi
 */
public class RssiSetEvent {

    private int rssi;

    public RssiSetEvent(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }

}
