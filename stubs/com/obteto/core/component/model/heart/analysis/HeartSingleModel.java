// Stand-in for the Pmpd SDK's one-day heart-rate analysis (the maker's SDK, served nowhere).
package com.obteto.core.component.model.heart.analysis;

public class HeartSingleModel {
    public final String date;
    public final int min;
    public final int avg;
    public final int max;

    public HeartSingleModel(String date, int min, int avg, int max) {
        this.date = date;
        this.min = min;
        this.avg = avg;
        this.max = max;
    }
}
