/*
 * Immutable event carrying one on/off flag, fixed at construction.
 */
package com.belbeto.event;

public class UseKeyEvent {

    private boolean toggle;

    public UseKeyEvent(boolean toggle) {
        this.toggle = toggle;
    }

    public boolean getToggle() {
        return toggle;
    }
}
