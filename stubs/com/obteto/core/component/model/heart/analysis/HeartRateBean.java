// Stand-in for the Pmpd SDK's heart-rate record (the maker's SDK, served nowhere).
package com.obteto.core.component.model.heart.analysis;

public class HeartRateBean {
    /** epoch seconds */
    public final long time;
    public final int value;

    public HeartRateBean(long time, int value) {
        this.time = time;
        this.value = value;
    }
}
