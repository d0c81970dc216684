// Stand-in for the Pmpd SDK's entry point (the maker's SDK, served nowhere).
package com.obteto.sdk;

import com.obteto.protocol.ble.BleSyncProtocolComponent;

public class PmpdComponent {

    public static BleSyncProtocolComponent getService() {
        return BleSyncProtocolComponent.getInstance();
    }
}
