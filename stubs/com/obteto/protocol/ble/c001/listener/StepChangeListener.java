// Stand-in for the Pmpd SDK's step listener (the maker's SDK, served nowhere).
package com.obteto.protocol.ble.c001.listener;

public interface StepChangeListener {
    void onStepChange(int steps);
}
