/*
 * Immutable event carrying one integer status, fixed at construction.
 */
package com.belbeto.event;

public class RebootServiceEvent {

    private int status;

    public RebootServiceEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
