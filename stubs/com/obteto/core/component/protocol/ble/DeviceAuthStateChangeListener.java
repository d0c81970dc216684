// Stand-in for the Pmpd SDK's authorization listener (the maker's SDK, served nowhere).
package com.obteto.core.component.protocol.ble;

public interface DeviceAuthStateChangeListener {
    void onDeviceAuthStateChange(boolean authorized);
}
