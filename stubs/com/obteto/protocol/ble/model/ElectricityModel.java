// Stand-in for the Pmpd SDK's battery answer, read by Gson (the maker's SDK, served nowhere).
package com.obteto.protocol.ble.model;

public class ElectricityModel {
    private int value;

    public int getValue() {
        return value;
    }
}
