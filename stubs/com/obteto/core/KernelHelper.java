// Stand-in for the Pmpd SDK's kernel entry point (the maker's SDK, served nowhere).
package com.obteto.core;

import com.obteto.protocol.ble.BleSyncProtocolComponent;

public class KernelHelper {
    private static final KernelHelper INSTANCE = new KernelHelper();

    public static KernelHelper getInstance() {
        return INSTANCE;
    }

    public BleSyncProtocolComponent getBleProtocolComponentService() {
        return BleSyncProtocolComponent.getInstance();
    }
}
