/*
 * Immutable event carrying one on/off flag, fixed at construction.
 */
package com.belbeto.event;

public class AutoLockEvent {

    private boolean toggle;

    public AutoLockEvent(boolean toggle) {
        this.toggle = toggle;
    }

    public boolean getToggle() {
        return toggle;
    }
}
