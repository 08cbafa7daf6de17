/*
 * Immutable event carrying a single on/off flag, fixed at construction.
 */
package com.belbeto.event;

public class AutoUnlockEvent {

    private boolean toggle;

    public AutoUnlockEvent(boolean toggle) {
        this.toggle = toggle;
    }

    public boolean getToggle() {
        return toggle;
    }
}
