/*
 * Immutable event carrying one on/off flag, fixed at construction.
 */
package com.belbeto.event;

public class CarSoundEvent {

    private boolean toggle;

    public CarSoundEvent(boolean toggle) {
        this.toggle = toggle;
    }

    public boolean getToggle() {
        return toggle;
    }
}
