/*
 * Immutable event carrying a single on/off flag, fixed at construction.
 */
package com.belbeto.event;

public class UseBluetoothEvent {

    private boolean toggle;

    public UseBluetoothEvent(boolean toggle) {
        this.toggle = toggle;
    }

    public boolean getToggle() {
        return toggle;
    }
}
